/*
 * Robolectric tests of the mobile-number step that follows a new user's sign-in. The first test
 * walks from the description step through VerificationFragment to OtpFragment. There it enters a
 * code sure to differ from the one the fragment holds, and only then the right one. The second
 * test places OtpFragment directly with commitNow. It counts the receivers registered for the
 * SMS_RECEIVED action: one while the step is shown, none after it is replaced, and none after a
 * matching code is submitted twice.
 */
package com.milara.fragment.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.milara.R;
import com.milara.SignInSupport;
import com.milara.TestSupport;
import com.milara.activity.LoginActivity;
import com.milara.fragment.UserDescriptionFragment;
import com.milara.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A new user's description step leads to mobile verification; a wrong code is refused, the right one moves on. */
@RunWith(RobolectricTestRunner.class)
public class OtpVerificationTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void wrongCodeRefusedRightCodeStoresMobileAndMovesOn() throws Exception {
        final LoginActivity activity = SignInSupport.googleSignIn("g-new-ravi", "Ravi");
        // The name field comes prefilled from sign-in, so submitting right away moves on to the
        // verification step.
        SignInSupport.current(activity).getView().findViewById(R.id.userdesc_submit).performClick();
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof VerificationFragment);

        View verify = SignInSupport.current(activity).getView();
        ((EditText) verify.findViewById(R.id.phonenumber)).setText("9810000003");
        verify.findViewById(R.id.verifyph).performClick();
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof OtpFragment);

        OtpFragment otpFragment = (OtpFragment) SignInSupport.current(activity);
        // The code the server answered with is carried in the fragment's DATA_OTP argument, so the
        // test reads it there instead of receiving an SMS.
        String code = otpFragment.getArguments().getString("DATA_OTP");
        EditText otp = (EditText) otpFragment.getView().findViewById(R.id.otp);
        // This picks a code that cannot match: "111111" when the real code is "000000", otherwise
        // "000000". For example, a real code of "482913" gives "000000".
        otp.setText("000000".equals(code) ? "111111" : "000000");
        otpFragment.getView().findViewById(R.id.otp_verifycode).performClick();
        // An always-true condition gives whatever the click started a chance to run, without
        // waiting for any particular state.
        TestSupport.waitFor(() -> true);
        PreferenceManager prefs = SignInSupport.prefs();
        // After the refused code the same OtpFragment instance must still be showing, not a new
        // one.
        assertSame(otpFragment, SignInSupport.current(activity));
        assertEquals("LOGINSTATE_FIRSTLOGIN", prefs.getString("USER_LOGINSTATE"));
        // A refused code stores no mobile number.
        assertNull(prefs.getString("USER_MOBILE"));

        otp.setText(code);
        otpFragment.getView().findViewById(R.id.otp_verifycode).performClick();
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof UserDescriptionFragment);
        assertEquals("Details added successfully!", ShadowToast.getTextOfLatestToast());
        // A matching code moves the state from LOGINSTATE_FIRSTLOGIN to LOGINSTATE_NONAME and
        // reopens the description step.
        assertEquals("LOGINSTATE_NONAME", prefs.getString("USER_LOGINSTATE"));
        assertEquals("9810000003", prefs.getString("USER_MOBILE"));
        assertEquals("9810000003", SignInSupport.serverUser("g-new-ravi").get("userMobile").getAsString());
    }

    @Test
    public void smsListenerIsReleasedWhenTheStepIsLeftAndOnlyOnceOnARepeatedMatch() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show(activity, OtpFragment.newInstance("123456", "9876543210"));
        assertEquals(1, smsReceivers());
        show(activity, new Fragment());
        assertEquals(0, smsReceivers());

        show(activity, OtpFragment.newInstance("123456", "9876543210"));
        ((EditText) activity.findViewById(R.id.otp)).setText("123456");
        activity.findViewById(R.id.otp_verifycode).performClick();
        // A second click with the same matching code must leave no receiver registered and must
        // raise nothing.
        activity.findViewById(R.id.otp_verifycode).performClick();
        assertEquals(0, smsReceivers());
    }

    /**
     * commitNow puts the fragment's views into the activity before the next line, which is why the
     * test can find them with activity.findViewById.
     */
    private static void show(LoginActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }

    /**
     * This counts the receivers the application shadow holds for an SMS_RECEIVED intent.
     */
    private static int smsReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")).size();
    }
}
