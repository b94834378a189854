/*
 * Robolectric tests of LocationUtils.handleCurrentLocation and the FetchAddressIntentService it
 * starts. The first test follows one request to its end. After the main looper runs, the test
 * takes the started service intent and runs it by hand against a geocoder that returns a fixed
 * address. The Handler passed in must then receive the fix's latitude and longitude and the joined
 * address lines. The second test calls handleCurrentLocation twice on one LocationUtils. It checks
 * that the second call starts the service with a position simulated after that call.
 */
package com.milara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.milara.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    @Test
    public void currentLocationAndItsAddressReachTheHandler() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.lastKnownLocation(12.9716, 77.5946);

        // A one-element array lets the anonymous Handler store its result, since locals captured
        // by an inner class must be effectively final.
        final Bundle[] received = new Bundle[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received[0] = msg.getData();
            }
        };
        new LocationUtils(app).handleCurrentLocation(handler);
        // the client connects later on the main looper, then the address lookup is started
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), started.getComponent().getClassName());

        FetchAddressIntentService service =
                Robolectric.buildIntentService(FetchAddressIntentService.class, started).create().get();
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 MG Road");
        address.setAddressLine(1, "Bengaluru");
        // The service's geocoder is shadowed before onHandleIntent runs, so the lookup answers
        // with this address.
        shadowOf(service.geocoder).setFromLocation(Collections.singletonList(address));
        // onHandleIntent is called directly with the intent LocationUtils started, so its location
        // extra is what gets looked up.
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(received[0]);
        assertEquals(12.9716, received[0].getDouble("DATA_LATITUDE"), 1e-9);
        assertEquals(77.5946, received[0].getDouble("DATA_LONGITUDE"), 1e-9);
        // The address lines are joined with ", ": "12 MG Road" and "Bengaluru" give "12 MG Road,
        // Bengaluru".
        assertEquals("12 MG Road, Bengaluru", received[0].getString("DATA_ADDRESS"));
    }

    @Test
    public void callOnAConnectedClientTakesTheNextFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = TestSupport.lastKnownLocation(12.9716, 77.5946);
        LocationUtils utils = new LocationUtils(app);
        // A null handler is passed because this test only looks at the service intents that get
        // started.
        utils.handleCurrentLocation(null);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the first intent off the queue, so the next call sees only
        // the intent from the second request.
        assertNotNull(shadowOf(app).getNextStartedService());

        utils.handleCurrentLocation(null);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(13.0358);
        moved.setLongitude(77.597);
        // The simulated fix has latitude 13.0358, not the last known 12.9716, so the check below
        // tells the new fix apart from the old one.
        shadowOf(manager).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        Location sent = started.getParcelableExtra("com.milara.utils.LOCATION_DATA_EXTRA");
        assertEquals(13.0358, sent.getLatitude(), 1e-9);
    }
}
