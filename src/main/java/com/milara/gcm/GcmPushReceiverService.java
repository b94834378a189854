/*
 * Turns an incoming push into user-facing alerts when it describes an emergency, and forwards
 * every push to in-app listeners. A push counts as an emergency only if both coordinate strings
 * are present. In that case a copy of its data, with the device position added when one is known,
 * goes both to an activity started at once and to a notification that can reopen the app later.
 * The local broadcast always carries the unmodified push data.
 */
package com.milara.gcm;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.maps.model.LatLng;
import com.milara.R;
import com.milara.activity.EmergencyResponseActivity;
import com.milara.activity.MainActivity;
import com.milara.utils.LocationUtils;

/**
 * Receives the pushes. An emergency push (one carrying qstnLocLat and qstnLocLong) becomes the
 * INTENT_GCM_DATA bundle: it opens EmergencyResponseActivity and posts a notification that opens
 * MainActivity with it. Every push is broadcast locally as "pushNotification".
 */
public class GcmPushReceiverService extends GcmListenerService {

    private static final String TAG = GcmPushReceiverService.class.getSimpleName();
    private static final String CHANNEL_ID = "emergency";
    private static final int NOTIFICATION_ID = 100;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "onMessageReceived: from " + from + " " + data);
        if (data.getString("qstnLocLat") != null && data.getString("qstnLocLong") != null) {
            // Copying keeps the added position out of data, which is still sent unchanged in the
            // local broadcast below.
            Bundle gcmData = new Bundle(data);
            LatLng currentLatLng = getCurrentLatLng();
            // When no position is found the key is simply left out. It uses the same key name that
            // MapFragment reads as its current location.
            if (currentLatLng != null)
                gcmData.putParcelable("DATA_CURRENT_LATLNG", currentLatLng);

            Intent responseIntent = new Intent(this, EmergencyResponseActivity.class);
            responseIntent.putExtra("INTENT_GCM_DATA", gcmData);
            // A service has no activity task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(responseIntent);

            showNotification(gcmData);
        }
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtras(data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }

    /**
     * The newest last known location of the enabled providers, else the last one LocationUtils
     * got; null when there is none.
     */
    private LatLng getCurrentLatLng() {
        Location location = null;
        // Without either location permission the providers are skipped and only the LocationUtils
        // fallback is tried.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                // A newer fix from any enabled provider wins. The strict comparison keeps the
                // earlier provider's fix when timestamps are equal.
                if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime()))
                    location = lastKnown;
            }
        }
        if (location == null)
            location = LocationUtils.mLastLocation;
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    private void showNotification(Bundle gcmData) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("INTENT_GCM_DATA", gcmData);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later push
        // replaces the extras of an earlier, still-shown notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification without a channel is not shown. Creating an
            // already existing channel again does not reset its settings.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.emergency_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_icon)
                .setContentTitle(getString(R.string.emergency_push_title))
                .setContentText(getString(R.string.emergency_push_text, gcmData.getString("userMobile")))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        // Because NOTIFICATION_ID is fixed, each new emergency replaces the previous notification
        // rather than stacking.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
