package com.milara.fragment.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 3: a new user's description step leads to mobile verification; a wrong code is refused, the right one moves on. */
@RunWith(RobolectricTestRunner.class)
public class OtpVerificationTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void wrongCodeRefusedRightCodeStoresMobileAndMovesOn() throws Exception {
        final LoginActivity activity = SignInSupport.googleSignIn("g-new-ravi", "Ravi");
        SignInSupport.current(activity).getView().findViewById(R.id.userdesc_submit).performClick();
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof VerificationFragment);

        View verify = SignInSupport.current(activity).getView();
        ((EditText) verify.findViewById(R.id.phonenumber)).setText("9810000003");
        verify.findViewById(R.id.verifyph).performClick();
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof OtpFragment);

        OtpFragment otpFragment = (OtpFragment) SignInSupport.current(activity);
        String code = otpFragment.getArguments().getString("DATA_OTP");
        EditText otp = (EditText) otpFragment.getView().findViewById(R.id.otp);
        otp.setText("000000".equals(code) ? "111111" : "000000");
        otpFragment.getView().findViewById(R.id.otp_verifycode).performClick();
        TestSupport.waitFor(() -> true);
        PreferenceManager prefs = SignInSupport.prefs();
        assertSame(otpFragment, SignInSupport.current(activity));
        assertEquals("LOGINSTATE_FIRSTLOGIN", prefs.getString("USER_LOGINSTATE"));
        assertNull(prefs.getString("USER_MOBILE"));

        otp.setText(code);
        otpFragment.getView().findViewById(R.id.otp_verifycode).performClick();
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof UserDescriptionFragment);
        assertEquals("Details added successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("LOGINSTATE_NONAME", prefs.getString("USER_LOGINSTATE"));
        assertEquals("9810000003", prefs.getString("USER_MOBILE"));
        assertEquals("9810000003", SignInSupport.serverUser("g-new-ravi").get("userMobile").getAsString());
    }
}
