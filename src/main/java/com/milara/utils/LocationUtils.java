/*
 * Obtains one device location through the Play services fused location API and reports it to a
 * caller-supplied Handler. handleCurrentLocation builds and connects the client on its first call.
 * Once permission is held, onConnected uses the last known location or requests updates, and
 * onLocationChanged keeps the first fix and disconnects. checkAddressRequested then either starts
 * FetchAddressIntentService with a result receiver, whose callback sends latitude, longitude and
 * address, or sends only the longitude. The static mLastLocation carries the fix between these
 * steps and across instances.
 */
package com.milara.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationUtils implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = LocationUtils.class.getSimpleName();

    Context mContext;
    /**
     * Because this is static and public, every instance and any other class see the same most
     * recent fix, and the message-sending steps read it here rather than taking a parameter.
     */
    public static Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;
    private ConnectionResult mConnectionResult;
    /**
     * Starts true, so the address-lookup path is taken unless something sets this to false.
     */
    boolean mAddressRequested = true;
    private AddressResultReceiver mResultReceiver;
    /**
     * Replaced on each handleCurrentLocation call; messages go to it only when it is non-null.
     */
    Handler locnHandler;

    public LocationUtils(Context context) {
        mContext = context;
    }

    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // If the setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF,
                // so the method reports location as disabled.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, "isLocationEnabled: ", e);
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before KITKAT the setting is a list of allowed providers, and a null or empty string
            // means none are on.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public void handleCurrentLocation(Handler handler) {
        locnHandler = handler;

        // On the first call the client is only built and connected; the location work continues
        // asynchronously in onConnected.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext, this, this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        } else if (mGoogleApiClient.isConnected()) {
            // Give up if neither location permission is granted
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // A later call on a connected client requests fresh updates, which arrive in
            // onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, new LocationRequest(), this);
            return;
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    private void checkAddressRequested() {
        if (mAddressRequested) {
            startIntentService();
        } else {
            //send longitude to message handler
            Message locnMessage = new Message();
            Bundle locnData = new Bundle();
            // Only longitude is sent on this path. Both callers make sure mLastLocation is
            // non-null before getting here.
            locnData.putDouble("DATA_LONGITUDE", mLastLocation.getLongitude());
            locnMessage.setData(locnData);
            if (locnHandler != null)
                locnHandler.sendMessage(locnMessage);
        }
    }

    protected void startIntentService() {
        Intent intent = new Intent(mContext, FetchAddressIntentService.class);
        // With a null Handler, onReceiveResult runs on whatever thread the service sends from, not
        // the main thread.
        mResultReceiver = new AddressResultReceiver(null);
        intent.putExtra("com.milara.utils.RECEIVER", mResultReceiver);
        intent.putExtra("com.milara.utils.LOCATION_DATA_EXTRA", mLastLocation);
        mContext.startService(intent);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Clears any failure recorded by onConnectionFailed now that a connection exists.
        mConnectionResult = null;
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // This may return null when no recent fix exists; updates are then requested and the
            // flow resumes in onLocationChanged.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null)
                checkAddressRequested();
            else
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, new LocationRequest(), this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

        mLastLocation = location;
        // one fix is enough: disconnecting ends the updates
        mGoogleApiClient.disconnect();
        checkAddressRequested();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mConnectionResult = connectionResult;
    }

    @SuppressLint("ParcelCreator")
    class AddressResultReceiver extends ResultReceiver {

        String address = "myLocation";

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // The service's address replaces the default value; resultData must be non-null or
            // this line throws.
            address = resultData.getString("com.milara.utils.RESULT_DATA_KEY");

            //send lat/long to message handler
            Message locnMessage = new Message();
            Bundle locnData = new Bundle();
            // On an emulator, the fixed coordinates below are sent instead of mLastLocation, while
            // the address still comes from the service.
            if (AppConstants.isEmulator()) {
                // fixed coordinates when running on an emulator
                locnData.putDouble("DATA_LATITUDE", 13.054951);
                locnData.putDouble("DATA_LONGITUDE", 77.588821);
            } else {
                locnData.putDouble("DATA_LATITUDE", mLastLocation.getLatitude());
                locnData.putDouble("DATA_LONGITUDE", mLastLocation.getLongitude());
            }
            locnData.putString("DATA_ADDRESS", address);
            locnMessage.setData(locnData);
            if (locnHandler != null)
                locnHandler.sendMessage(locnMessage);

            // resultCode affects only logging; the message is sent whatever the code.
            if (resultCode == 0) {
                Log.d(TAG, "Address Found");
            }
        }
    }
}
