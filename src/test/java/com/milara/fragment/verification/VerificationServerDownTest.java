/*
 * Robolectric tests of VerificationFragment and OtpFragment after TestSupport.pointAtClosedPort
 * has pointed requests at a port where no server listens. The first test checks three things while
 * a request is out and after it fails: the verify button is disabled, then enabled again, the
 * failure's toast appears, and the step stays in place. The second test leaves both steps before
 * their failures come back and expects no toast at all. The @After method starts the backend
 * again, so later tests are not left with the closed port.
 */
package com.milara.fragment.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;

import com.milara.R;
import com.milara.TestSupport;
import com.milara.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** With no server listening, the mobile step shows the request's own error and lets the user try again. */
@RunWith(RobolectricTestRunner.class)
public class VerificationServerDownTest {

    @After
    public void pointBackAtBackend() {
        TestSupport.startBackend();
    }

    @Test
    public void unreachableServerShowsErrorAndReenablesButton() throws Exception {
        TestSupport.pointAtClosedPort();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.replaceFragment(R.id.fragment_container, VerificationFragment.newInstance());
        // Running the main looper finishes the fragment replacement, so the phone field exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.phonenumber)).setText("9876543210");
        final Button verify = (Button) activity.findViewById(R.id.verifyph);
        verify.performClick();
        // The button is disabled within the click itself, before any answer can come back.
        assertFalse(verify.isEnabled());

        TestSupport.waitFor(() -> verify.isEnabled());
        // The failure's message is shown as it is: "Unable to send request".
        assertEquals("Unable to send request", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof VerificationFragment);
    }

    @Test
    public void failuresArrivingAfterTheStepsAreLeftDoNotCrash() throws Exception {
        TestSupport.pointAtClosedPort();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        show(activity, VerificationFragment.newInstance());
        ((EditText) activity.findViewById(R.id.phonenumber)).setText("9876543210");
        final Button verify = (Button) activity.findViewById(R.id.verifyph);
        verify.performClick();
        show(activity, OtpFragment.newInstance("123456", "9876543210"));
        // The resend request also goes to the closed port and fails.
        activity.findViewById(R.id.otp_resendcode).performClick();
        show(activity, new Fragment());

        // The button of the removed fragment is still enabled again once its request fails, so
        // this waits for that failure.
        TestSupport.waitFor(() -> verify.isEnabled());
        // The extra idle time lets the resend failure arrive too. A toast count of zero then shows
        // that neither late failure reached the screen.
        TestSupport.idleFor(500);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Replaces the step at once, before any answer can be delivered on the main looper. */
    private static void show(LoginActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }
}
