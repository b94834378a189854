/*
 * Reverse geocodes one Location per intent on the IntentService worker thread and reports back
 * through the ResultReceiver found in the intent. Every outcome, success or any failure, ends in
 * exactly one deliverResultToReceiver call, except a missing receiver, which is only logged. Both
 * extra keys and the result key are plain strings that the caller must use exactly as written.
 */
package com.milara.utils;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of the location it is started with and answers the caller's ResultReceiver:
 * 0 with the address lines, or 1 with the reason the lookup failed.
 */
public class FetchAddressIntentService extends IntentService {

    private static final String TAG = FetchAddressIntentService.class.getSimpleName();

    Geocoder geocoder;

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once per service instance, using the device's current locale for the address text.
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null)
            return;
        ResultReceiver receiver = intent.getParcelableExtra("com.milara.utils.RECEIVER");
        Location location = intent.getParcelableExtra("com.milara.utils.LOCATION_DATA_EXTRA");
        if (receiver == null) {
            Log.e(TAG, "No receiver to answer");
            return;
        }
        if (location == null) {
            deliverResultToReceiver(receiver, 1, "No location data provided");
            return;
        }

        List<Address> addresses = null;
        try {
            // Asks for at most one match. This call may block on the network, which is acceptable
            // on the worker thread.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            Log.e(TAG, "Service not available", e);
            deliverResultToReceiver(receiver, 1, "Service not available");
            return;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Invalid latitude or longitude used", e);
            deliverResultToReceiver(receiver, 1, "Invalid latitude or longitude used");
            return;
        }

        if (addresses == null || addresses.isEmpty()) {
            deliverResultToReceiver(receiver, 1, "No address found");
            return;
        }
        Address address = addresses.get(0);
        List<String> addressLines = new ArrayList<>();
        // getMaxAddressLineIndex is the last index, not a count, hence the <=. Example: index 1
        // yields two lines, joined as "line0, line1". It is -1 when there are no lines, which
        // gives an empty message with code 0.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            addressLines.add(address.getAddressLine(i));
        }
        Log.d(TAG, "Address found");
        deliverResultToReceiver(receiver, 0, TextUtils.join(", ", addressLines));
    }

    private void deliverResultToReceiver(ResultReceiver receiver, int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.milara.utils.RESULT_DATA_KEY", message);
        receiver.send(resultCode, bundle);
    }
}
