/*
 * Robolectric tests of the two push services. The first test runs GcmIntentService with key
 * "register" and listens for the local "registrationComplete" broadcast. It checks that the token
 * carried there is the same one stored in the preferences and on the server user. The second test
 * hands GcmPushReceiverService a push with a question location and a mobile number. It then
 * follows each way the push leads on: the "pushNotification" broadcast, the started
 * EmergencyResponseActivity, and the notification that opens MainActivity. The route and dial
 * intents are checked against the device's last known fix and the pushed values.
 */
package com.milara.gcm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.milara.R;
import com.milara.SignInSupport;
import com.milara.TestSupport;
import com.milara.activity.EmergencyResponseActivity;
import com.milara.activity.MainActivity;
import com.milara.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The push token reaches the server; an emergency push shows the way to help. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyPushTest {

    @Test
    public void registerPostsTheTokenToTheServer() throws Exception {
        TestSupport.startBackend();
        // serverUser is used here only for the user's id. Storing it as USER_ID tells the service
        // which server user the token belongs to.
        int userId = SignInSupport.serverUser("g-push-1").get("userId").getAsInt();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager preferenceManager = new PreferenceManager(app);
        preferenceManager.putInt("USER_ID", userId);
        final List<String> tokens = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokens.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));

        Intent register = new Intent(app, GcmIntentService.class).putExtra("key", "register");
        // Robolectric's handleIntent calls the service's onHandleIntent directly, with the
        // register intent built above.
        Robolectric.buildIntentService(GcmIntentService.class, register).create().handleIntent();
        TestSupport.waitFor(() -> !tokens.isEmpty());
        assertNotNull(tokens.get(0));
        assertEquals(tokens.get(0), preferenceManager.getString("USER_GCM_ID"));
        // The same token must appear in all three places: the broadcast, the preferences and the
        // server record.
        assertEquals(tokens.get(0), SignInSupport.serverUser("g-push-1").get("userGcmId").getAsString());
    }

    @Test
    public void emergencyPushOpensTheWayToHelp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This last known fix at 12.5, 77.25 becomes the starting point of the route checked
        // below.
        TestSupport.lastKnownLocation(12.5, 77.25);
        final List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("pushNotification"));

        Intent push = new Intent();
        push.putExtra("from", "/topics/global");
        // The push carries its numbers as strings, as push data extras are.
        push.putExtra("qstnLocLat", "12.75");
        push.putExtra("qstnLocLong", "77.5");
        push.putExtra("userMobile", "9000000002");
        // The push is delivered as a start command with flags 0 and start id 1.
        Robolectric.buildService(GcmPushReceiverService.class, push).create().startCommand(0, 1);
        // Running the main looper delivers the local broadcast before it is counted.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, broadcasts.size());

        Intent response = shadowOf(app).getNextStartedActivity();
        assertEquals(EmergencyResponseActivity.class.getName(), response.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a service
        // rather than from an activity.
        assertTrue((response.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The PendingIntent shadow gives back the intent the notification will open.
        Intent opensMain = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opensMain.getComponent().getClassName());
        // The push values travel to MainActivity as a bundle under INTENT_GCM_DATA.
        assertEquals("9000000002", opensMain.getBundleExtra("INTENT_GCM_DATA").getString("userMobile"));

        EmergencyResponseActivity activity = Robolectric.buildActivity(EmergencyResponseActivity.class, response)
                .setup().get();
        // The mobile view is absent until the user taps the response button, so the map details
        // appear only after responding.
        assertTrue(activity.findViewById(R.id.map_user_mobile) == null);
        activity.findViewById(R.id.emergency_response).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("9000000002", ((TextView) activity.findViewById(R.id.map_user_mobile)).getText().toString());

        activity.findViewById(R.id.map_route).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route starts at the device's fix 12.5,77.25 and ends at the question's pushed
        // location 12.75,77.5.
        assertEquals("http://www.google.com/maps/dir/12.5,77.25/12.75,77.5", route.getDataString());
        activity.findViewById(R.id.map_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the pushed number filled in, without placing the call.
        assertEquals("tel:9000000002", dial.getDataString());

        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back from the response screen starts MainActivity and finishes this activity.
        assertTrue(activity.isFinishing());

        // The notification opens the main screen on the same way to help.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opensMain).setup().get();
        assertEquals("9000000002", ((TextView) main.findViewById(R.id.map_user_mobile)).getText().toString());
    }
}
