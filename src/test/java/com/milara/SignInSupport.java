/*
 * Drives the app's Google sign-in under Robolectric and seeds users directly on the backend
 * replacement through TestSupport.post. googleSignIn builds LoginActivity, clicks the Google
 * button and checks the intent that click started. It then answers that intent with a
 * GoogleSignInAccount and idles the main looper until the social-login screen has been replaced.
 * arrangeUser and serverUser both start from /user/getUser, which turns a Google id into the
 * backend's user record. arrangeUser then posts mobile, name and categories for that userId, in
 * that order. The backend must already be running, because post builds its URL from the
 * milara.server property.
 */
package com.milara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.milara.activity.LoginActivity;
import com.milara.fragment.sociallogin.SocialLoginFragment;
import com.milara.utils.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** Sign-in steps for the login-flow tests: the app's Google sign-in, and users that an earlier session left on the backend. */
public final class SignInSupport {

    /**
     * Only static helpers; no instances.
     */
    private SignInSupport() {
    }

    public static PreferenceManager prefs() {
        // Builds a new manager over the Robolectric application on each call.
        return new PreferenceManager(RuntimeEnvironment.getApplication());
    }

    public static Fragment current(FragmentActivity activity) {
        // Returns whatever fragment fills R.id.fragment_container, or null when there is none;
        // tests poll this to see the screen change.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens LoginActivity, taps Google sign-in and answers it with this account, as the Play services host would. */
    public static LoginActivity googleSignIn(String googleId, String displayName) {
        // setup() takes the activity through create, start and resume, so the Google button is
        // laid out and clickable.
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_gbutton).performClick();
        // Takes the intent the click started; the action check fails the test if the click
        // launched anything else.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                new GoogleSignInAccount(googleId, googleId + "@example.com", displayName)));
        // Sign-in finishes asynchronously; waitFor keeps idling the looper until another screen
        // replaces SocialLoginFragment, and fails after 10 s.
        TestSupport.waitFor(() -> !(current(activity) instanceof SocialLoginFragment));
        return activity;
    }

    /** A user with a verified mobile, and a name and categories when given (category 0 is always sent, as the app does). */
    public static int arrangeUser(String googleId, String mobile, String name, int... catgIds) throws IOException {
        JsonObject user = new JsonObject();
        user.addProperty("googleId", googleId);
        user.addProperty("email", googleId + "@example.com");
        // Only userId is kept from the record; the later posts all refer to the user by it.
        int userId = TestSupport.post("/user/getUser", user.toString()).getAsJsonObject().get("userId").getAsInt();
        JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        body.addProperty("userMobile", mobile);
        // The OTP request goes before posting the number, and both calls send the same body of
        // userId and userMobile.
        TestSupport.post("/otp/getOtp", body.toString());
        TestSupport.post("/otp/postMobileNo", body.toString());
        // A null name skips the description post entirely.
        if (name != null) {
            // The body is reused, so postUserDesc receives userId, userMobile and userName
            // together.
            body.addProperty("userName", name);
            TestSupport.post("/user/postUserDesc", body.toString());
        }
        // With no catgIds nothing is posted, not even category 0.
        if (catgIds.length > 0) {
            JsonArray rows = new JsonArray();
            // catgIds {2, 3} gives rows for 0, 2 and 3, each one {"userI": userId, "catgI": id}.
            for (int catgId : concat(0, catgIds)) {
                JsonObject row = new JsonObject();
                row.addProperty("userI", userId);
                row.addProperty("catgI", catgId);
                rows.add(row);
            }
            TestSupport.post("/user/postCategories", rows.toString());
        }
        return userId;
    }

    /** The backend's own record of a user, as sign-in answers it. */
    public static JsonObject serverUser(String googleId) throws IOException {
        JsonObject user = new JsonObject();
        user.addProperty("googleId", googleId);
        // Sends only googleId, without the email arrangeUser adds, and returns the whole
        // "response" object.
        return TestSupport.post("/user/getUser", user.toString()).getAsJsonObject();
    }

    /**
     * Returns a new array one longer than rest, with first at index 0; an empty rest gives
     * {first}.
     */
    private static int[] concat(int first, int[] rest) {
        int[] all = new int[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }
}
