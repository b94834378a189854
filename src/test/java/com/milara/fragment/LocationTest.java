/*
 * Takes a user whose sign-in lands on the location step through searching for a place, picking it
 * and sending it. The Places geocoder shadow is given one address, so the autocomplete offers
 * exactly one suggestion. Picking it enables send. Sending registers the user, stores the place in
 * preferences and on the server, and starts the trusted-contacts activity.
 */
package com.milara.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.google.android.gms.location.places.Places;
import com.milara.R;
import com.milara.SignInSupport;
import com.milara.TestSupport;
import com.milara.activity.LoginActivity;
import com.milara.activity.TrustedContacts;
import com.milara.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Locale;

/** A user without a home location searches a place, sends it, is registered and goes on to trusted contacts. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void placeSearchEnablesSendAndSendRegisters() throws Exception {
        SignInSupport.arrangeUser("g-lata", "9810000006", "Lata", 2);
        final LoginActivity activity = SignInSupport.googleSignIn("g-lata", "Lata");
        LocationFragment fragment = (LocationFragment) SignInSupport.current(activity);
        final Button send = (Button) fragment.getView().findViewById(R.id.location_button);
        // Send stays disabled until a place has been picked.
        assertFalse(send.isEnabled());

        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Indiranagar");
        address.setAddressLine(1, "Bengaluru");
        address.setLatitude(12.9719);
        address.setLongitude(77.6412);
        // Every geocoder lookup now answers with this one address, whatever is typed. Its two
        // lines are expected to be joined as "Indiranagar, Bengaluru".
        shadowOf(Places.getGeocoder(activity)).setFromLocation(Collections.singletonList(address));
        final AutoCompleteTextView search =
                (AutoCompleteTextView) fragment.getView().findViewById(R.id.autoCompleteTextView);
        search.setText("Indira");
        // Suggestions are filled later, so the test waits until the adapter holds the single
        // address.
        TestSupport.waitFor(() -> search.getAdapter().getCount() == 1);
        // The listener is called with null parent and view, so the fragment must handle a pick
        // from the position alone.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestSupport.waitFor(send::isEnabled);

        send.performClick();
        // A one-slot array lets the lambda keep the intent it sees. getNextStartedActivity removes
        // the intent it returns, so it must be captured in the same call that checks it.
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(TrustedContacts.class.getName(), next[0].getComponent().getClassName());
        PreferenceManager prefs = SignInSupport.prefs();
        assertEquals("LOGINSTATE_REGISTERED", prefs.getString("USER_LOGINSTATE"));
        assertEquals("Indiranagar, Bengaluru", prefs.getString("USER_LOC_NAME"));
        // The latitude is stored as a float and compared within 1e-4.
        assertEquals(12.9719f, prefs.getFloat("USER_LOC_LAT"), 1e-4f);
        // The server's copy of the user carries the same joined place name.
        assertEquals("Indiranagar, Bengaluru", SignInSupport.serverUser("g-lata").get("userLocName").getAsString());
    }
}
