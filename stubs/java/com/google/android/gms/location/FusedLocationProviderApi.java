// Stand-in for Google Play services' FusedLocationProviderApi: the real one forwards to the Play
// services app, which these machines lack. LocationServices.FusedLocationApi implements it over the
// platform LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface FusedLocationProviderApi {

    /** The newest last known location of the enabled providers, or null. Needs a location permission. */
    Location getLastLocation(GoogleApiClient client);

    /**
     * Delivers the enabled providers' locations to the listener on the calling thread's looper (the main
     * looper if it has none) while the client stays connected. Needs a location permission.
     */
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                 LocationListener listener);
}
