/*
 * Checks the trusted-contacts screen against the test backend. An empty submit is refused with a
 * toast. Filled fields are posted, and a dialog tagged msg_alert_dialog appears showing a coloured
 * karma value. Both of the dialog's buttons end on the main screen; accept goes there through a
 * second dialog tagged karma_dialog. The user is created on the server and its id stored under
 * USER_ID before the activity is built.
 */
package com.milara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milara.R;
import com.milara.SignInSupport;
import com.milara.TestSupport;
import com.milara.dialog.KarmaDialog;
import com.milara.dialog.MsgAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Contacts are posted, then the help dialog: "don't" goes to main, accept shows karma, which goes to main. */
@RunWith(RobolectricTestRunner.class)
public class TrustedContactsTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void contactsPostedThenDialogLeadsToMainBothWays() throws Exception {
        // The user exists on the server and its id is in preferences before the activity is built,
        // so the screen starts with a signed-in user.
        SignInSupport.prefs().putInt("USER_ID", SignInSupport.arrangeUser("g-tara", "9810000007", "Tara", 1));
        final TrustedContacts activity = Robolectric.buildActivity(TrustedContacts.class).setup().get();
        activity.findViewById(R.id.contacts_submit).performClick();
        assertEquals("Please add at least one contact number", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.contact1)).setText("9822222222");
        ((EditText) activity.findViewById(R.id.contact3)).setText("9833333333");
        // Fields 1 and 3 are filled and field 2 is left empty, so a blank field between filled
        // ones must not block the post.
        activity.findViewById(R.id.contacts_submit).performClick();
        // The dialog only appears after the server answers, so the test polls for its tag instead
        // of checking at once.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("msg_alert_dialog") != null);
        assertEquals("Contacts saved!!", ShadowToast.getTextOfLatestToast());

        View dialog = ((MsgAlertDialog) activity.getSupportFragmentManager().findFragmentByTag("msg_alert_dialog")).getView();
        Spanned karma = (Spanned) ((TextView) dialog.findViewById(R.id.tv_karma_value)).getText();
        // Only the first ForegroundColorSpan is read. Its range must cover exactly "+10", so the
        // colour is on the number alone and not on any surrounding label.
        ForegroundColorSpan span = karma.getSpans(0, karma.length(), ForegroundColorSpan.class)[0];
        assertEquals("+10", karma.subSequence(karma.getSpanStart(span), karma.getSpanEnd(span)).toString());

        // The same dialog view is clicked again for accept below, so it must stay reachable after
        // "don't" has already started main.
        dialog.findViewById(R.id.tv_dont).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        dialog.findViewById(R.id.btn_accept).performClick();
        // The karma dialog is added later, so the test polls for its tag before casting it.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("karma_dialog") != null);
        KarmaDialog karmaDialog = (KarmaDialog) activity.getSupportFragmentManager().findFragmentByTag("karma_dialog");
        assertNotNull(karmaDialog.getView());
        // The karma dialog's start button must also end on the main screen.
        karmaDialog.getView().findViewById(R.id.btn_karma_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
