/*
 * Robolectric tests of signing in with the Google button of LoginActivity. The first test lets
 * SignInSupport.googleSignIn do the sign-in, then compares the stored session with the server's
 * record for the same Google id and waits for the category list. The second test delivers the
 * sign-in result by hand and destroys the activity at once. It then checks that the server's
 * answer is still stored as a session.
 */
package com.milara.fragment.sociallogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.reflect.TypeToken;
import com.milara.R;
import com.milara.SignInSupport;
import com.milara.TestSupport;
import com.milara.activity.LoginActivity;
import com.milara.dto.CategoryMain;
import com.milara.fragment.UserDescriptionFragment;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A new Google user is signed in, the session is stored and the description step opens. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void newGoogleUserGetsSessionAndDescriptionStep() throws Exception {
        LoginActivity activity = SignInSupport.googleSignIn("g-new-asha", "Asha Rao");

        assertTrue(SignInSupport.current(activity) instanceof UserDescriptionFragment);
        final PreferenceManager prefs = SignInSupport.prefs();
        // USER_ID must be the id the server gave "g-new-asha", which ties the session to that
        // server user.
        assertEquals(SignInSupport.serverUser("g-new-asha").get("userId").getAsInt(), prefs.getInt("USER_ID"));
        // Only the id and the name are passed in, yet the expected address is the Google id
        // followed by @example.com.
        assertEquals("g-new-asha@example.com", prefs.getString("USER_EMAIL"));
        // A first login is what routes the user to the description step checked above.
        assertEquals("LOGINSTATE_FIRSTLOGIN", prefs.getString("USER_LOGINSTATE"));
        assertEquals("Asha Rao", prefs.getString("USER_NAME"));
        EditText name = (EditText) SignInSupport.current(activity).getView().findViewById(R.id.userdesc_name);
        // The name field is prefilled with the account's display name.
        assertEquals("Asha Rao", name.getText().toString());

        // every signed-in user gets the full category list that AskFragment reads
        TestSupport.waitFor(() -> prefs.getString("ALL_CATG_LIST") != null);
        List<CategoryMain> all = AppConstants.getGson().fromJson(prefs.getString("ALL_CATG_LIST"),
                new TypeToken<List<CategoryMain>>() { }.getType());
        // More than one entry is required, so the list must hold more than a single category.
        assertTrue(all.size() > 1);
    }

    @Test
    public void signInAnsweredAfterTheScreenIsClosedKeepsTheSessionWithoutCrashing() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        activity.findViewById(R.id.login_gbutton).performClick();
        // The click started the sign-in activity. Its result is handed back as RESULT_OK with the
        // account under the extra "googleSignInAccount".
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", new GoogleSignInAccount("g-new-veer", "veer@example.com", "Veer")));
        // The activity is torn down right away, so the server's answer can only arrive after the
        // screen is gone.
        controller.pause().stop().destroy();

        final PreferenceManager prefs = SignInSupport.prefs();
        // A USER_ID of 0 is taken to mean that nothing has been stored yet.
        TestSupport.waitFor(() -> prefs.getInt("USER_ID") != 0);
        assertEquals("LOGINSTATE_FIRSTLOGIN", prefs.getString("USER_LOGINSTATE"));
    }
}
