/*
 * Reads the last known fix once, in the constructor, and never refreshes it, so a caller wanting a
 * newer position must create a new instance. Callers should check canGetLocation before using the
 * coordinate getters, which return 0 when no fix was found. showSettingsAlert can then send the
 * user to the location settings.
 */
package com.milara.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * Takes the device's newest known position from the GPS and network providers when it is made.
 */
public class GPSTracker {

    private final Context mContext;
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    private void getLocation() {
        // Either permission is enough. With neither, location stays null and canGetLocation
        // returns false.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider))
                continue;
            Location known = locationManager.getLastKnownLocation(provider);
            // GPS is checked first, and the strict > keeps it on a timestamp tie. A newer network
            // fix replaces it.
            if (known != null && (location == null || known.getTime() > location.getTime()))
                location = known;
        }
    }

    /**
     * @return whether a position was found
     */
    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0 is also a valid latitude, so this value cannot show that a fix is missing; use
        // canGetLocation for that.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert() {
        // mContext must be able to show a dialog, which means an activity context.
        new AlertDialog.Builder(mContext)
                .setTitle("Location settings")
                .setMessage("Your location is not available. Do you want to turn on location in settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
