package com.milara.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.milara.R;
import com.milara.TestSupport;
import com.milara.activity.MainActivity;
import com.milara.fragment.feedback.FeedbackFragment;
import com.milara.fragment.feeds.FeedContainerFragment;
import com.milara.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 12-14, opened from the main screen's drawer: Me's activity list, feedback, refer a friend. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    private int me;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        me = user();
        PreferenceManager prefs = new PreferenceManager(RuntimeEnvironment.getApplication());
        prefs.putInt("USER_ID", me);
        prefs.putString("USER_NAME", "Asha");
        prefs.putString("USER_LOGINSTATE", "LOGINSTATE_REGISTERED");
    }

    @Test
    public void meListsWhatTheUserPostedPageByPage() throws Exception {
        int other = user();
        for (int i = 1; i <= 11; i++)
            ask(me, "My question " + i);
        int theirs = ask(other, "Their question");
        post("/reply/postReply", "{\"replyUserI\":" + me + ",\"qstnI\":" + theirs + ",\"replyContent\":\"My answer\"}");

        open(R.id.drawer_me);
        TestSupport.waitFor(() -> "11".equals(text(activity.findViewById(R.id.me_questionscount))));
        assertEquals("1", text(activity.findViewById(R.id.me_repliescount)));
        RecyclerView list = activity.findViewById(R.id.me_feedslist);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertRow(list, 0, "REPLY", "Their question", "My answer");
        assertRow(list, 1, "QUESTION", "My question 11", "");

        for (int i = 0; i < 300 && list.getAdapter().getItemCount() == 10; i++) {
            list.scrollBy(0, 10);
            TestSupport.waitFor(() -> true);
        }
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        TestSupport.waitFor(() -> true);
        assertRow(list, 10, "QUESTION", "My question 2", "");
        assertRow(list, 11, "QUESTION", "My question 1", "");
        assertEquals(View.GONE, activity.findViewById(R.id.no_activity).getVisibility());
    }

    @Test
    public void feedbackPostsAndCloses() {
        open(R.id.drawer_feedback);
        ((EditText) activity.findViewById(R.id.feedback_edittxt)).setText("Works well at night too");
        activity.findViewById(R.id.feedback_submitbutton).performClick();
        TestSupport.waitFor(() -> top() instanceof FeedContainerFragment);
        assertEquals("Thanks for the feedback!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        open(R.id.drawer_feedback);
        View submit = activity.findViewById(R.id.feedback_submitbutton);
        submit.performClick();
        assertEquals("Please give a feedback..", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertTrue(top() instanceof FeedbackFragment);
        assertEquals("Please give a feedback..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referOpensMailChooserWithTheTypedAddress() {
        open(R.id.drawer_refer);
        EditText email = activity.findViewById(R.id.et_friend_email);
        email.setText("friend@example.com");
        activity.findViewById(R.id.btn_refer).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"friend@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("your friend Asha"));
        assertEquals("", email.getText().toString());
    }

    // ---- helpers ---------------------------------------------------------------------------

    private void open(int drawerItem) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.drawer_navigation)).getMenu().performIdentifierAction(drawerItem, 0);
        TestSupport.waitFor(() -> true);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void assertRow(RecyclerView list, int position, String type, String question, String content) {
        View row = list.getLayoutManager().findViewByPosition(position);
        assertEquals(type, text(row.findViewById(R.id.ua_typeimpl)));
        assertEquals(question, text(row.findViewById(R.id.ua_question)));
        assertEquals(content, text(row.findViewById(R.id.ua_content)));
    }

    private static int user() throws Exception {
        return post("/user/getUser", "{\"googleId\":\"scr-" + System.nanoTime() + "\"}").getAsJsonObject().get("userId").getAsInt();
    }

    private static int ask(int poster, String question) throws Exception {
        return post("/question/addQuestion", "{\"posterI\":" + poster + ",\"question\":\"" + question
                + "\",\"qstnLocLat\":-1.3,\"qstnLocLong\":36.8,\"categoryId\":0,\"qstnStat\":200}").getAsInt();
    }

    private static JsonElement post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("milara.server") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().get("response");
        }
    }
}
