/*
 * Tests the question screen inside MainActivity against the test backend. setUp creates two named
 * users and has the second post a question. The signed-in first user is given the question's
 * coordinates. Tests open the question either by tapping the first feed row or through open(),
 * which passes changeFragment a Feed built from the same question. They page through replies,
 * append a picked contact's number to a reply and post it, vote, refuse an empty reply, and
 * survive failures after leaving. replies() reads back what the server holds.
 */
package com.milara.fragment.question;

import static com.milara.SignInSupport.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.milara.R;
import com.milara.TestSupport;
import com.milara.activity.MainActivity;
import com.milara.adapter.RepliesAdapter;
import com.milara.fragment.feeds.Feed;
import com.milara.fragment.feeds.FeedContainerFragment;
import com.milara.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A question opened from a feed row, its paged replies, replying and voting. */
@RunWith(RobolectricTestRunner.class)
public class QuestionFragmentTest {

    /** The contacts provider answering the picked phone row, as the phone's contacts app would. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true marks the provider as ready to answer queries.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns the same single number, whatever the uri or arguments, so the picked
         * row's id does not affect the result.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"+15550100"});
            return c;
        }
        /**
         * Only queries are used here; type and writes return null or zero.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Server ids of the signed-in user, the poster and the question, set fresh in setUp.
     */
    private int me, other, question;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        me = user("Asha");
        other = user("Ravi");
        // The question's coordinates match the location stored for the signed-in user below.
        question = TestSupport.post("/question/addQuestion", "{\"posterI\":" + other + ",\"question\":\"Blood donors nearby?\","
                + "\"qstnLocName\":\"Cape\",\"qstnLocLat\":-33.9,\"qstnLocLong\":18.4,\"categoryId\":0,\"qstnStat\":200}").getAsInt();
        // The question is posted before signing in, under the other user, so the signed-in user is
        // replying to someone else's question.
        PreferenceManager prefs = TestSupport.signedIn(me, "Asha");
        prefs.putFloat("USER_LOC_LAT", -33.9f);
        prefs.putFloat("USER_LOC_LONG", 18.4f);
    }

    @Test
    public void questionOpensFromFeedRowWithPagedRepliesAndAReplyWithAContactPostsAndShows() throws Exception {
        // Eleven replies: one more than a first page of ten.
        for (int i = 1; i <= 11; i++)
            reply(other, "Reply " + i);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FeedContainerFragment feeds = (FeedContainerFragment) current(activity);
        // The feed at index 1 of the container's list is the one whose first row is tapped.
        RecyclerView homeFeed = feeds.mFragmentList.get(1).getView().findViewById(R.id.feed_list);
        // Rows arrive from the server, so the test waits for at least one before tapping.
        TestSupport.waitFor(() -> homeFeed.getChildCount() > 0);
        homeFeed.getChildAt(0).performClick();
        TestSupport.waitFor(() -> current(activity) instanceof QuestionFragment);
        View view = current(activity).getView();
        assertEquals("Blood donors nearby?", text(view, R.id.qstn_qstn));
        assertEquals("Ravi", text(view, R.id.qstn_user));
        // Before sending, the count is a bare number; after sending it is expected to read "12
        // replies".
        assertEquals("11", text(view, R.id.qstn_replycount));
        RecyclerView list = view.findViewById(R.id.qstn_reply_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Scrolls until the second page loads. The cap of 200 steps keeps a stuck loader from
        // hanging the test.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 10; i++) {
            list.scrollBy(0, 10);
            TestSupport.waitFor(() -> true);
        }
        // The second page holds the one remaining reply.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);

        // the picked contact's number goes at the end of the reply
        EditText box = view.findViewById(R.id.qstn_replybox);
        box.setText("Call my cousin ");
        // Registered before the tap, so the lookup on the returned uri reaches Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        view.findViewById(R.id.qstn_reply_addcontact).performClick();
        // The contact pick goes out as ACTION_GET_CONTENT.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The result is delivered as if the picker had returned a contacts data uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        // The number is appended after the existing text; the trailing space in the typed text is
        // what separates them.
        assertEquals("Call my cousin +15550100", box.getText().toString());

        view.findViewById(R.id.qstn_replysend).performClick();
        RepliesAdapter adapter = (RepliesAdapter) list.getAdapter();
        // The sent reply is added at the end of the list, position 11, growing it to twelve.
        TestSupport.waitFor(() -> adapter.getItemCount() == 12);
        assertEquals("Call my cousin +15550100", adapter.getItemAtPosition(11).getReplyContent());
        assertEquals("12 replies", text(view, R.id.qstn_replycount));
        // The reply goes to moderation, and the user is told so.
        assertEquals("Reply in moderation..", ShadowToast.getTextOfLatestToast());
        // The reply input area is hidden once the reply is sent.
        TestSupport.waitFor(() -> view.findViewById(R.id.qstn_replycontent).getVisibility() == View.GONE);
        // A limit of 50 returns all twelve stored replies in one call.
        JsonArray stored = replies().getAsJsonObject().getAsJsonArray("list");
        assertEquals(12, stored.size());
        // The check relies on replyContent being followed directly by replyUserI in the server's
        // JSON.
        assertTrue(stored.toString().contains("\"replyContent\":\"Call my cousin +15550100\",\"replyUserI\":" + me));
    }

    @Test
    public void voteFromUpToDownMovesTheCountByTwo() throws Exception {
        reply(other, "Ask at the hospital");
        RecyclerView list = open().findViewById(R.id.qstn_reply_list);
        // One reply gives exactly one row.
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // A new reply starts with a count of 0.
        assertEquals("0", text(row, R.id.reply_voteCount));

        row.findViewById(R.id.reply_upvote).performClick();
        // After the upvote, the count is 1, the up arrow is green and the down arrow black.
        TestSupport.waitFor(() -> "1".equals(text(list.getChildAt(0), R.id.reply_voteCount)));
        assertColours(list.getChildAt(0), "#7ED143", "#000000");

        // The row is looked up again, since the list may have rebound it after the first vote.
        list.getChildAt(0).findViewById(R.id.reply_downvote).performClick();
        // Going from up to down moves the count from 1 to -1: the one voter's vote is replaced,
        // not added.
        TestSupport.waitFor(() -> "-1".equals(text(list.getChildAt(0), R.id.reply_voteCount)));
        assertColours(list.getChildAt(0), "#000000", "#7ED143");
        String stored = replies().toString();
        // The server keeps the net count and the user's own vote, both -1.
        assertTrue(stored, stored.contains("\"replyUpvotes\":-1,\"isUserReplyUpvoted\":-1"));
    }

    @Test
    public void emptyReplyIsRefused() throws Exception {
        View view = open();
        // Waiting for the empty placeholder makes sure replies have loaded before sending.
        TestSupport.waitFor(() -> view.findViewById(R.id.reply_empty).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.qstn_replysend).performClick();
        assertEquals("Cant reply with silence...", ShadowToast.getTextOfLatestToast());
        // Both the send button and the reply box stay enabled after the refusal.
        assertTrue(view.findViewById(R.id.qstn_replysend).isEnabled());
        assertTrue(view.findViewById(R.id.qstn_replybox).isEnabled());
        // A real sleep followed by a looper pass lets any stray post reach the server before the
        // count is read.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertEquals(0, replies().getAsJsonObject().getAsJsonArray("list").size());
    }

    @Test
    public void repliesFailingAfterTheUserLeftDoNotCrash() throws Exception {
        // The server is unreachable before the activity is built, so loading the replies fails.
        TestSupport.pointAtClosedPort();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.changeFragment(R.id.fragment_container,
                QuestionFragment.newInstance(new Feed(question, "Ravi", "Blood donors nearby?", 202, 0, 0, "Cape")));
        // Runs the change now, so the question fragment is attached before back is pressed.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Leaves before the failure comes back, so the failure lands on a fragment that is no
        // longer shown.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Gives the failure time to come back.
        TestSupport.idleFor(500);
        // The test passes if nothing threw and the feed container is showing again.
        TestSupport.waitFor(() -> current(activity) instanceof FeedContainerFragment);
    }

    @Test
    public void replyShowsAfterRepliesFailedToLoad() throws Exception {
        TestSupport.pointAtClosedPort();   // no network while the question opens
        View view = open();
        // The empty placeholder shows after the failed load.
        TestSupport.waitFor(() -> view.findViewById(R.id.reply_empty).getVisibility() == View.VISIBLE);
        // The backend is back before sending, so the reply itself gets through.
        TestSupport.startBackend();
        ((EditText) view.findViewById(R.id.qstn_replybox)).setText("Try the clinic");
        view.findViewById(R.id.qstn_replysend).performClick();
        RecyclerView list = view.findViewById(R.id.qstn_reply_list);
        // After the failed load the adapter may not exist yet, so the test waits for it and for
        // its single item.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Try the clinic", ((RepliesAdapter) list.getAdapter()).getItemAtPosition(0).getReplyContent());
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Opens the question the way a feed row tap does. */
    private View open() {
        // A new activity per call, so each test starts from a fresh screen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Feed carries the id and texts of the question posted in setUp.
        activity.changeFragment(R.id.fragment_container,
                QuestionFragment.newInstance(new Feed(question, "Ravi", "Blood donors nearby?", 202, 0, 0, "Cape")));
        // The fragment change may not have run yet, so the test polls until it has.
        TestSupport.waitFor(() -> current(activity) instanceof QuestionFragment);
        return current(activity).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Each arrow must carry a SRC_ATOP colour filter of the given hex colour.
     */
    private static void assertColours(View row, String up, String down) {
        assertEquals(new PorterDuffColorFilter(Color.parseColor(up), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row.findViewById(R.id.reply_upvote)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.parseColor(down), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row.findViewById(R.id.reply_downvote)).getColorFilter());
    }

    private static int user(String name) throws Exception {
        // The name is posted too, since the question screen shows the poster's name.
        int id = TestSupport.newUser();
        TestSupport.post("/user/postUserDesc", "{\"userId\":" + id + ",\"userName\":\"" + name + "\"}");
        return id;
    }

    private void reply(int user, String text) throws Exception {
        // The text is placed into the JSON as is, so callers pass text without quotes or
        // backslashes.
        TestSupport.post("/reply/postReply", "{\"replyUserI\":" + user + ",\"qstnI\":" + question + ",\"replyContent\":\"" + text + "\"}");
    }

    private JsonElement replies() throws Exception {
        // Asked as the signed-in user, with a limit of 50, which covers every reply any test here
        // creates.
        return TestSupport.post("/reply/getQstnReplies", "{\"qstnI\":" + question + ",\"userI\":" + me + ",\"limit\":50}");
    }
}
