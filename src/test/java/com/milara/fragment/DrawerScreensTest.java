/*
 * Exercises screens opened from the main activity's navigation drawer against the test backend,
 * with a freshly created user signed in before each test. Questions, replies, votes and categories
 * are seeded by posting straight to the server. open() then builds a new MainActivity and fires a
 * drawer item. Me must show the server's counters and page its activity list ten rows at a time.
 * Feedback must post, toast and return to the feed container, survive answers that arrive after
 * leaving, and refuse empty text. Refer must build a mail chooser addressed to the typed email.
 */
package com.milara.fragment;

import static org.junit.Assert.assertArrayEquals;
import static com.milara.SignInSupport.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milara.R;
import com.milara.TestSupport;
import com.milara.activity.MainActivity;
import com.milara.fragment.feedback.FeedbackFragment;
import com.milara.fragment.feeds.FeedContainerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Opened from the main screen's drawer: Me's stats and activity list, feedback, refer a friend. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Server id of the signed-in user, created anew in setUp for every test.
     */
    private int me;
    /**
     * Set by open(); each call replaces it with a newly built activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // A new server user per test keeps counts and lists from mixing between tests.
        me = TestSupport.newUser();
        TestSupport.signedIn(me, "Asha");
    }

    /** Me: the server's counts (DEFAULT category not counted; karma = net vote on the user's reply), then the list by pages. */
    @Test
    public void meListsWhatTheUserPostedPageByPage() throws Exception {
        // A second user posts a question, so one entry in Me is the signed-in user's reply to
        // someone else's question.
        int other = TestSupport.newUser();
        // Eleven questions plus one reply give twelve entries, two more than the first page of
        // ten.
        for (int i = 1; i <= 11; i++)
            ask(me, "My question " + i);
        int theirs = ask(other, "Their question");
        // The new reply's id comes back from the post and is used by the two votes below.
        int reply = TestSupport.post("/reply/postReply", "{\"replyUserI\":" + me + ",\"qstnI\":" + theirs + ",\"replyContent\":\"My answer\"}").getAsInt();
        // The same user upvotes and then downvotes. Summed votes would give 0; the expected karma
        // of -1 shows that the later vote replaces the earlier one.
        for (int vote : new int[]{1, -1})
            TestSupport.post("/reply/postUpvote", "{\"userI\":" + other + ",\"replyI\":" + reply + ",\"isUserReplyUpvoted\":" + vote + "}");
        // Three categories are posted, id 0 among them, but the count expected below is 2, so one
        // of them is left out of the count.
        TestSupport.post("/user/postCategories", "[{\"userI\":" + me + ",\"catgI\":0},{\"userI\":" + me + ",\"catgI\":2},{\"userI\":" + me + ",\"catgI\":3}]");

        open(R.id.drawer_me);
        // Polls until the server's counts have been bound; the other counters are checked once
        // this one has arrived.
        TestSupport.waitFor(() -> "11".equals(text(activity.findViewById(R.id.me_questionscount))));
        assertEquals("1", text(activity.findViewById(R.id.me_repliescount)));
        assertEquals("2", text(activity.findViewById(R.id.me_categoriescount)));
        assertEquals("-1", text(activity.findViewById(R.id.me_karmacount)));
        RecyclerView list = activity.findViewById(R.id.me_feedslist);
        // The first page holds ten of the twelve entries.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Entries are listed newest first: the reply, posted last, is row 0, followed by the
        // eleventh question.
        assertRow(list, 0, "REPLY", "Their question", "My answer");
        assertRow(list, 1, "QUESTION", "My question 11", "");

        // Scrolls in small steps until the adapter grows past ten, which triggers the next page.
        // The cap of 300 steps keeps a stuck loader from hanging the test.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() == 10; i++) {
            list.scrollBy(0, 10);
            // An always-true condition is used only to give queued work a turn between scrolls.
            TestSupport.waitFor(() -> true);
        }
        // The second page adds the last two entries.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        // findViewByPosition only finds rows that are laid out, so the list is scrolled to the end
        // before rows 10 and 11 are read.
        list.scrollToPosition(11);
        TestSupport.waitFor(() -> true);
        assertRow(list, 10, "QUESTION", "My question 2", "");
        assertRow(list, 11, "QUESTION", "My question 1", "");
        // The no-activity placeholder stays hidden while the list has rows.
        assertEquals(View.GONE, activity.findViewById(R.id.no_activity).getVisibility());
    }

    @Test
    public void feedbackPostsAndCloses() {
        open(R.id.drawer_feedback);
        ((EditText) activity.findViewById(R.id.feedback_edittxt)).setText("Works well at night too");
        activity.findViewById(R.id.feedback_submitbutton).performClick();
        // A successful post returns to the feed container and shows the thanks toast.
        TestSupport.waitFor(() -> current(activity) instanceof FeedContainerFragment);
        assertEquals("Thanks for the feedback!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackAnswerAfterLeavingTheScreenDoesNotCrash() throws Exception {
        for (String feedback : new String[]{"Works well", " "}) {   // the server takes the first, refuses the blank one
            open(R.id.drawer_feedback);
            ((EditText) activity.findViewById(R.id.feedback_edittxt)).setText(feedback);
            activity.findViewById(R.id.feedback_submitbutton).performClick();
            // Leaving before the server answers makes the answer land on a fragment that is no
            // longer shown. The test passes if nothing throws and the feed container is back.
            activity.onBackPressed();
            activity.getSupportFragmentManager().executePendingTransactions();
            // Gives the late answer time to arrive after the screen is gone.
            TestSupport.idleFor(500);
            TestSupport.waitFor(() -> current(activity) instanceof FeedContainerFragment);
        }
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        open(R.id.drawer_feedback);
        View submit = activity.findViewById(R.id.feedback_submitbutton);
        // Empty text must be refused locally, with a toast.
        submit.performClick();
        assertEquals("Please give a feedback..", ShadowToast.getTextOfLatestToast());
        // The button stays enabled, so the user can type and submit again.
        assertTrue(submit.isEnabled());
        // A real sleep followed by a looper pass lets any stray post complete. The screen must
        // still be feedback, and the latest toast must be unchanged.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertTrue(current(activity) instanceof FeedbackFragment);
        assertEquals("Please give a feedback..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referOpensMailChooserWithTheTypedAddress() {
        open(R.id.drawer_refer);
        EditText email = activity.findViewById(R.id.et_friend_email);
        email.setText("friend@example.com");
        // The mail goes out through a chooser that wraps the actual send intent.
        activity.findViewById(R.id.btn_refer).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent is read from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"friend@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body names the sender by the name signed in during setUp.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("your friend Asha"));
        // The email field is cleared once the chooser is started.
        assertEquals("", email.getText().toString());
    }

    // ---- helpers ---------------------------------------------------------------------------

    private void open(int drawerItem) {
        // A new activity per call, so the feedback loop's repeated opens never reuse a screen left
        // from an earlier pass.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.drawer_navigation)).getMenu().performIdentifierAction(drawerItem, 0);
        // Lets the drawer's fragment change run before the caller looks for views.
        TestSupport.waitFor(() -> true);
    }

    private static String text(View view) {
        // Callers must pass a TextView or a subclass; anything else fails the cast.
        return ((TextView) view).getText().toString();
    }

    private static void assertRow(RecyclerView list, int position, String type, String question, String content) {
        // Returns null for rows that are not laid out, so callers scroll to the position first.
        View row = list.getLayoutManager().findViewByPosition(position);
        assertEquals(type, text(row.findViewById(R.id.ua_typeimpl)));
        assertEquals(question, text(row.findViewById(R.id.ua_question)));
        assertEquals(content, text(row.findViewById(R.id.ua_content)));
    }

    private static int ask(int poster, String question) throws Exception {
        // The question text is placed into the JSON as is, so callers pass text without quotes or
        // backslashes. Returns the new question's id from the server's answer.
        return TestSupport.post("/question/addQuestion", "{\"posterI\":" + poster + ",\"question\":\"" + question
                + "\",\"qstnLocLat\":-1.3,\"qstnLocLong\":36.8,\"categoryId\":0,\"qstnStat\":200}").getAsInt();
    }
}
