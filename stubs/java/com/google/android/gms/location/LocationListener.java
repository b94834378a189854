// Stand-in for Google Play services' location LocationListener: the real one forwards to the Play
// services app, which these machines lack. Receives locations from FusedLocationApi.requestLocationUpdates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
