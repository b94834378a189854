/*
 * Signs in a user whose server record has a mobile number but no name, which lands on the
 * description step with login state LOGINSTATE_NONAME. A blank name must be refused. A real name
 * and description must then be posted, and the step moves on to categories. Preferences must then
 * hold the name, the description and LOGINSTATE_NOCATG, and the server record the same text.
 */
package com.milara.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.milara.R;
import com.milara.SignInSupport;
import com.milara.TestSupport;
import com.milara.activity.LoginActivity;
import com.milara.fragment.categories.CategoriesFragment;
import com.milara.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A user with a verified mobile but no name gives name and description, then goes on to categories. */
@RunWith(RobolectricTestRunner.class)
public class UserDescriptionTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void emptyNameRefusedThenNameAndDescriptionPostedAndStored() throws Exception {
        // A null name is what puts this user in the NONAME state.
        SignInSupport.arrangeUser("g-meera", "9810000004", null);
        final LoginActivity activity = SignInSupport.googleSignIn("g-meera", "Meera");
        UserDescriptionFragment fragment = (UserDescriptionFragment) SignInSupport.current(activity);
        PreferenceManager prefs = SignInSupport.prefs();
        assertEquals("LOGINSTATE_NONAME", prefs.getString("USER_LOGINSTATE"));

        View view = fragment.getView();
        EditText name = (EditText) view.findViewById(R.id.userdesc_name);
        // A whitespace-only name must count as empty.
        name.setText("  ");
        view.findViewById(R.id.userdesc_submit).performClick();
        // Lets pending work run, so a wrong step change would show up before the assertSame below.
        TestSupport.waitFor(() -> true);
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        // The very same fragment instance stays on screen after the refusal.
        assertSame(fragment, SignInSupport.current(activity));

        name.setText("Meera K");
        ((EditText) view.findViewById(R.id.userdesc_desc)).setText("Teacher, loves trekking");
        view.findViewById(R.id.userdesc_submit).performClick();
        // After the post succeeds, the categories step replaces this one.
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof CategoriesFragment);
        assertEquals("Meera K", prefs.getString("USER_NAME"));
        assertEquals("Teacher, loves trekking", prefs.getString("USER_DESC"));
        assertEquals("LOGINSTATE_NOCATG", prefs.getString("USER_LOGINSTATE"));
        // The server record must hold the posted name and description too.
        JsonObject server = SignInSupport.serverUser("g-meera");
        assertEquals("Meera K", server.get("userName").getAsString());
        assertEquals("Teacher, loves trekking", server.get("userDesc").getAsString());
    }
}
