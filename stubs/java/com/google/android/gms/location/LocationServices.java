// Stand-in for Google Play services' LocationServices: the real one forwards to the Play services app,
// which these machines lack. Its FusedLocationApi hands the work to the platform LocationManager.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.Callable;

public final class LocationServices {

    public static final Api<Void> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // The stub answers even when the client is not connected, unlike Play services, which
            // throws IllegalStateException for an unconnected client; it also takes the newest of
            // the enabled providers' last fixes rather than a fused location.
            LocationManager manager = locationManager(client);
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            }
            return newest;
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            // Updates are registered even for an unconnected client, and the returned status is
            // always success; they stop only when a fix arrives after the client disconnects.
            final LocationManager manager = locationManager(client);
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider))
                    continue;
                manager.requestLocationUpdates(provider, request.getInterval(), 0f,
                        new android.location.LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                // updates end with the client's connection
                                if (!client.isConnected()) {
                                    manager.removeUpdates(this);
                                    return;
                                }
                                listener.onLocationChanged(location);
                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            @Override
                            public void onProviderEnabled(String provider) {
                            }

                            @Override
                            public void onProviderDisabled(String provider) {
                            }
                        }, looper);
            }
            return new PendingResult<>(new Callable<Status>() {
                @Override
                public Status call() {
                    return new Status(Status.SUCCESS_CODE);
                }
            });
        }
    };

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
    }
}
