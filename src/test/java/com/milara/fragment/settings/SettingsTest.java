/*
 * Robolectric tests that drive MainActivity through the settings screens and check both the stored
 * preferences and the server's record of the user. Each test writes a signed-in session into the
 * preferences before the activity is built: the user id from SignInSupport.arrangeUser and the
 * login state LOGINSTATE_REGISTERED. Every view lookup goes through SignInSupport.current, so it
 * finds whichever fragment is showing at that moment. For that reason each screen change is
 * awaited with TestSupport.waitFor on the fragment's type before the next view is touched.
 */
package com.milara.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.LocationManager;
import android.support.v4.app.FragmentManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.milara.R;
import com.milara.SignInSupport;
import com.milara.TestSupport;
import com.milara.activity.MainActivity;
import com.milara.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

/** Settings: name and description are saved and the list comes back; home location opens with its current-position button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Runs before every test, because the screens under test send their requests to this
        // backend.
        TestSupport.startBackend();
    }

    @Test
    public void descriptionSavedThenLocationScreenFillsCurrentPlace() throws Exception {
        PreferenceManager prefs = SignInSupport.prefs();
        // The id that arrangeUser returns is stored as USER_ID, so the requests the screens make
        // name the same user that serverUser later reads back.
        prefs.putInt("USER_ID", SignInSupport.arrangeUser("g-nina", "9810000008", "Nina", 3));
        prefs.putString("USER_LOGINSTATE", "LOGINSTATE_REGISTERED");
        prefs.putString("USER_NAME", "Nina");
        // Seeded here so the location screen can be checked to open with this text as the home
        // location.
        prefs.putString("USER_LOC_NAME", "Koramangala, Bengaluru");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.changeFragment(R.id.fragment_container, SettingsFragment.newInstance());
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof SettingsFragment);

        SignInSupport.current(activity).getView().findViewById(R.id.settings_desccont).performClick();
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof UserDescSettingsFragment);
        EditText desc = (EditText) SignInSupport.current(activity).getView().findViewById(R.id.userdesc_desc);
        desc.setText("Nurse on night shifts");
        SignInSupport.current(activity).getView().findViewById(R.id.userdesc_submit).performClick();
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof SettingsFragment);
        // The description is checked twice, in the preferences and in the server's userDesc field,
        // so the submit must both store it locally and post it.
        assertEquals("Nurse on night shifts", prefs.getString("USER_DESC"));
        assertEquals("Nurse on night shifts", SignInSupport.serverUser("g-nina").get("userDesc").getAsString());

        SignInSupport.current(activity).getView().findViewById(R.id.settings_locationcont).performClick();
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof LocationSettingsFragment);
        LocationSettingsFragment location = (LocationSettingsFragment) SignInSupport.current(activity);
        assertEquals("Koramangala, Bengaluru",
                ((TextView) location.getView().findViewById(R.id.locn_homeLocnText)).getText().toString());

        // Granting fine location and enabling GPS with a last known fix gives the current-position
        // button a position to look up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(TestSupport.lastKnownLocation(12.9352, 77.6245)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "80 Feet Road");
        address.setAddressLine(1, "Koramangala");
        address.setAddressLine(2, "India");
        // The fragment's own mGeoCoder is shadowed, so the click below gets this canned address.
        shadowOf(location.mGeoCoder).setFromLocation(Collections.singletonList(address));

        // There is no waitFor between this click and the check, so the field must already be
        // filled when the click returns.
        location.getView().findViewById(R.id.location_currentlocn).performClick();
        assertEquals("Koramangala,India", ((AutoCompleteTextView) location.getView()
                .findViewById(R.id.autoCompleteTextView)).getText().toString());
    }

    @Test
    public void categoriesArrivingAfterBackAreKeptWithoutACrash() throws Exception {
        PreferenceManager prefs = SignInSupport.prefs();
        prefs.putInt("USER_ID", SignInSupport.arrangeUser("g-omar", "9810000009", "Omar", 3));
        prefs.putString("USER_LOGINSTATE", "LOGINSTATE_REGISTERED");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();

        // the categories load starts with the screen; Back is pressed before it answers
        activity.changeFragment(R.id.fragment_container, CategorySettingsFragment.newInstance("SETTINGS"));
        // Running the pending transaction now attaches the categories screen, so its load is under
        // way before Back is pressed.
        fragments.executePendingTransactions();
        activity.onBackPressed();
        // After this the screen has been removed from the fragment manager.
        fragments.executePendingTransactions();
        // The late answer must still store ALL_CATG_LIST even though its screen is gone. Any
        // exception it throws while being handled fails the test during this wait.
        TestSupport.waitFor(() -> prefs.getString("ALL_CATG_LIST") != null);
    }
}
