/*
 * Drives EmergencyActivity under Robolectric with location and SMS permissions granted, a last
 * known GPS fix and a user name and mobile in preferences. The Geocoder shadow answers every
 * lookup with one fixed address line. FetchAddressIntentService, run by hand, therefore yields a
 * known address. One test lets the 5 s countdown run out and parses the text message body as JSON.
 * The other two stop the countdown at 2 s, one with the cancel button and one with the back key.
 * They then advance the clock well past 5 s and check that no message was sent.
 */
package com.milara.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milara.R;
import com.milara.TestSupport;
import com.milara.utils.FetchAddressIntentService;
import com.milara.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The long-press SOS screen counts down 5 s and sends one text with the current location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmergencyActivityTest.FedGeocoder.class)
public class EmergencyActivityTest {

    /** The device's geocoder, fed with one address for any point. */
    @Implements(Geocoder.class)
    public static class FedGeocoder {
        /**
         * Reporting a geocoder as present lets the lookup reach getFromLocation instead of giving
         * up.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The address echoes the queried point, so the lookup result carries the coordinates
            // set in setUp.
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "12 Lake Road, Bengaluru");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    /**
     * Set fresh in setUp for each test.
     */
    private Application app;
    /**
     * Shadow of the default SmsManager; getLastSentTextMessageParams on it shows what the activity
     * sent.
     */
    private ShadowSmsManager sms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so no permission request interrupts the countdown.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SEND_SMS);
        // The latitude and longitude that the first test later expects to find in the message
        // body.
        TestSupport.lastKnownLocation(12.9716, 77.5946);
        PreferenceManager preferenceManager = new PreferenceManager(app);
        preferenceManager.putString("USER_NAME", "Asha Rao");
        preferenceManager.putString("USER_MOBILE", "9000000001");
        // Cleared so that a null from getLastSentTextMessageParams means nothing was sent in this
        // test.
        sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
    }

    @Test
    public void countdownEndSendsTheLocationText() {
        EmergencyActivity activity = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        // The location client answers on the main looper and starts the address lookup, which
        // the test runs as the host would.
        shadowOf(getMainLooper()).idle();
        // The next started service must be the address lookup; handleIntent then runs it on the
        // test thread, as the host would.
        Intent lookup = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), lookup.getComponent().getClassName());
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().handleIntent();
        // 3 s into the 5 s countdown nothing is sent yet; the next 3 s, 6 s in total, pass the
        // end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(sms.getLastSentTextMessageParams());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        // Destination and body prefix are compared with fixed expected strings.
        assertEquals("05550100000", sent.getDestinationAddress());
        assertTrue(sent.getText(), sent.getText().startsWith("XNK9Q {"));
        // substring(6) drops the 5-character prefix and its space, leaving the JSON object that
        // the startsWith check saw beginning with "{".
        JsonObject emergency = JsonParser.parseString(sent.getText().substring(6)).getAsJsonObject();
        assertEquals("Asha Rao", emergency.get("userName").getAsString());
        assertEquals("9000000001", emergency.get("userMobile").getAsString());
        assertEquals("12 Lake Road, Bengaluru", emergency.get("address").getAsString());
        assertEquals(12.9716, emergency.get("latitude").getAsDouble(), 1e-9);
        assertEquals(77.5946, emergency.get("longitude").getAsDouble(), 1e-9);
        // The time field is only required to lie within 60 s of the test's clock.
        assertTrue(Math.abs(System.currentTimeMillis() - emergency.get("time").getAsLong()) < 60000);
        // Once the message is out, the countdown text and the cancel button's label both change.
        assertEquals("SOS SENT", ((TextView) activity.findViewById(R.id.countdown)).getText().toString());
        assertEquals("BACK", ((Button) activity.findViewById(R.id.emergency_cancel)).getText().toString());
    }

    @Test
    public void cancelBeforeTheEndSendsNothing() {
        EmergencyActivity activity = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Cancelling at 2 s finishes the activity at once.
        activity.findViewById(R.id.emergency_cancel).performClick();
        assertTrue(activity.isFinishing());
        // 6 more seconds take the clock past the point where the countdown would have ended.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void backKeyBeforeTheEndSendsNothing() {
        ActivityController<EmergencyActivity> controller = Robolectric.buildActivity(EmergencyActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // The finishing activity is taken through pause, stop and destroy before the clock is run
        // on.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(sms.getLastSentTextMessageParams());
    }
}
