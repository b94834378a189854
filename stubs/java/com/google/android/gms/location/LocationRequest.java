// Stand-in for Google Play services' LocationRequest: the real one forwards to the Play services app,
// which these machines lack. Here it only carries the update interval (one hour).
package com.google.android.gms.location;

public final class LocationRequest {

    private final long interval = 60 * 60 * 1000L;

    public LocationRequest() {
    }

    public long getInterval() {
        return interval;
    }
}
