// Stand-in for Google Play services' maps LatLngBounds: the real one comes with the Play services client,
// which forwards to the Play services app these machines lack. A rectangle given by two corners.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Unlike Play services, accepts a northeast corner south of southwest without throwing.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
