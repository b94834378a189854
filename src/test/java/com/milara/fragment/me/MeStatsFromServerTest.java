package com.milara.fragment.me;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.milara.R;
import com.milara.TestSupport;
import com.milara.activity.MainActivity;
import com.milara.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Me screen, end to end through the app's request path: the stats are what the server counted
 * for what the user posted (DEFAULT category not counted; karma is the net vote another user
 * left on the user's reply, moved from up to down).
 */
@RunWith(RobolectricTestRunner.class)
public class MeStatsFromServerTest {

    @Test
    public void meShowsCountsOfWhatTheUserPosted() throws Exception {
        TestSupport.startBackend();
        String run = String.valueOf(System.nanoTime());
        int me = call("/user/getUser", "{\"googleId\":\"me-" + run + "\",\"email\":\"me" + run + "@example.com\"}")
                .getAsJsonObject().get("userId").getAsInt();
        int other = call("/user/getUser", "{\"googleId\":\"other-" + run + "\",\"email\":\"o" + run + "@example.com\"}")
                .getAsJsonObject().get("userId").getAsInt();
        call("/user/postCategories", "[{\"userI\":" + me + ",\"catgI\":0},{\"userI\":" + me + ",\"catgI\":2},"
                + "{\"userI\":" + me + ",\"catgI\":3}]");
        String place = ",\"qstnLocName\":\"Hebbal\",\"qstnLocLat\":13.03,\"qstnLocLong\":77.59,\"qstnStat\":200,"
                + "\"qstnEmergency\":202,\"categoryId\":2}";
        call("/question/addQuestion", "{\"question\":\"Pharmacy open now?\",\"posterI\":" + me + place);
        call("/question/addQuestion", "{\"question\":\"Night doctor?\",\"posterI\":" + me + place);
        int othersQuestion = call("/question/addQuestion", "{\"question\":\"Good mechanic?\",\"posterI\":" + other + place)
                .getAsInt();
        int reply = call("/reply/postReply", "{\"replyUserI\":" + me + ",\"qstnI\":" + othersQuestion
                + ",\"replyContent\":\"Try the garage on 5th street\"}").getAsInt();
        call("/reply/postUpvote", "{\"userI\":" + other + ",\"replyI\":" + reply + ",\"isUserReplyUpvoted\":1}");
        call("/reply/postUpvote", "{\"userI\":" + other + ",\"replyI\":" + reply + ",\"isUserReplyUpvoted\":-1}");

        PreferenceManager preferenceManager = new PreferenceManager(RuntimeEnvironment.getApplication());
        preferenceManager.putInt("USER_ID", me);
        preferenceManager.putString("USER_NAME", "Asha");
        preferenceManager.putString("USER_LOGINSTATE", "LOGINSTATE_REGISTERED");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.drawer_navigation);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.drawer_me));

        TestSupport.waitFor(() -> activity.findViewById(R.id.me_questionscount) != null
                && "2".contentEquals(((TextView) activity.findViewById(R.id.me_questionscount)).getText()));
        assertEquals("1", ((TextView) activity.findViewById(R.id.me_repliescount)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.me_categoriescount)).getText().toString());
        assertEquals("-1", ((TextView) activity.findViewById(R.id.me_karmacount)).getText().toString());
    }

    /** Posts JSON straight to the backend replacement and returns the "response" part. */
    private static JsonElement call(String path, String json) throws IOException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(System.getProperty("milara.server") + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(json, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("response");
        }
    }
}
