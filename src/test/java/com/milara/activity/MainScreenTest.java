/*
 * Runs MainActivity end to end against the backend replacement. seedUser creates a fresh backend
 * user and writes a signed-in session, categories and home location into preferences. addQuestion
 * posts questions straight to the backend for that user, and launch builds the activity and lets
 * its first work run. The app starts address lookups; lookUpAddresses runs each one with a fed
 * shadow geocoder, and the feed tabs load only after that. feeds and questions read the rows a
 * feed tab's FeedsAdapter holds. waitFor polling keeps the main looper and the network answers
 * moving. setUp grants location permissions and enables GPS for every test.
 */
package com.milara.activity;

import static com.milara.SignInSupport.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.milara.R;
import com.milara.TestSupport;
import com.milara.adapter.FeedsAdapter;
import com.milara.fragment.LocationFragment;
import com.milara.fragment.ReferFriendFragment;
import com.milara.fragment.ask.AskFragment;
import com.milara.fragment.feedback.FeedbackFragment;
import com.milara.fragment.feeds.Feed;
import com.milara.fragment.feeds.FeedContainerFragment;
import com.milara.fragment.feeds.FeedFragment;
import com.milara.fragment.internship.InternContainerFragment;
import com.milara.fragment.me.MeFragment;
import com.milara.fragment.settings.SettingsFragment;
import com.milara.utils.FetchAddressIntentService;
import com.milara.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Through MainActivity: login redirect, first run, drawer, near-me/home feeds, ask. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set once per test in setUp, together with prefs.
     */
    private Application app;
    private PreferenceManager prefs;
    /**
     * Written by seedUser and used by addQuestion as the poster, so seedUser must run before any
     * addQuestion.
     */
    private int userId;

    @Before
    public void setUp() {
        // startBackend also points milara.server back at the running backend, whatever an earlier
        // test set it to.
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceManager(app);
        // Permissions plus an enabled GPS provider let the feeds ask for a location without
        // prompts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void withoutLoginStateMainSendsToLogin() {
        // No login state has been written, so MainActivity finishes at once and starts
        // LoginActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunShowsOverlayThenCongratsAndTutorialFeed() throws Exception {
        seedUser(0, 0);
        prefs.putString("USER_LOGINSTATE", "LOGINSTATE_FIRSTLOGIN");
        MainActivity activity = launch();
        View overlay = activity.findViewById(R.id.overlay_layout), top = activity.findViewById(R.id.top_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ((ViewPager) activity.findViewById(R.id.overlayPager)).setCurrentItem(2);
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButton3)).isChecked());

        // Skip hides the overlay as INVISIBLE, not GONE, and reveals the top layout; clicking that
        // layout opens the congrats dialog through the framework FragmentManager.
        activity.findViewById(R.id.tv_skip).performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("congrats dialog") != null);
        assertEquals(View.INVISIBLE, top.getVisibility());
        DialogFragment congrats = (DialogFragment) activity.getFragmentManager().findFragmentByTag("congrats dialog");
        assertTrue(congrats.getDialog().isShowing());
        congrats.getDialog().findViewById(R.id.btn_congrats_ok).performClick();
        // After OK, the dialog is either gone or no longer showing.
        TestSupport.waitFor(() -> congrats.getDialog() == null || !congrats.getDialog().isShowing());

        // first login: the near-me tab shows the tutorial rows, no location asked
        assertTrue(questions(feed(activity, 0)).get(0).startsWith("Hello Tester this is a nearme feed"));
        // A second launch with the same preferences no longer shows the overlay.
        assertEquals(View.INVISIBLE, launch().findViewById(R.id.overlay_layout).getVisibility());
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        seedUser(0, 0);
        MainActivity activity = launch();
        NavigationView drawer = activity.findViewById(R.id.drawer_navigation);
        FragmentManager fm = activity.getSupportFragmentManager();
        int[] items = {R.id.drawer_me, R.id.drawer_settings, R.id.drawer_feedback, R.id.drawer_refer, R.id.drawer_feeds};
        Class<?>[] screens = {MeFragment.class, SettingsFragment.class, FeedbackFragment.class,
                ReferFriendFragment.class, FeedContainerFragment.class};
        // Items 0–3 each push one back-stack entry and set the title to the item's own title. Item
        // 4 (feeds) leaves the back stack empty with the title "Milara". For example, i=1 expects
        // SettingsFragment, one entry and the drawer_settings title.
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            // Idles once so the fragment transaction commits before the checks.
            TestSupport.waitFor(() -> true);
            assertEquals(screens[i], fm.findFragmentById(R.id.fragment_container).getClass());
            assertEquals(i < 4 ? 1 : 0, fm.getBackStackEntryCount());
            assertEquals(i < 4 ? drawer.getMenu().findItem(items[i]).getTitle().toString() : "Milara",
                    activity.getTitle().toString());
        }
    }

    @Test
    public void feedsShowNearMeAndHomeQuestionsOfTheUsersCategories() throws Exception {
        // Home is at 41,-30 and the device at 43,-30. Pharmacy (category 2, emergency 200) is near
        // the device, tiffin (category 3) is outside the user's categories, and plumber (category
        // 0) is at home. Each tab therefore ends with one row.
        seedUser(41, -30);
        addQuestion("Pharmacy open now?", 43, -30, 2, 200);
        addQuestion("Good tiffin service?", 43, -30, 3, 202);
        addQuestion("Plumber near home?", 41, -30, 0, 202);
        TestSupport.lastKnownLocation(43, -30);
        MainActivity activity = launch();
        lookUpAddresses("Near Street");
        FeedFragment nearme = feed(activity, 0), home = feed(activity, 1);
        TestSupport.waitFor(() -> questions(nearme).size() == 1 && questions(home).size() == 1);
        assertEquals("Pharmacy open now?", questions(nearme).get(0));   // Food is not among the user's categories
        assertEquals("Plumber near home?", questions(home).get(0));
        // the emergency row pulses
        View row = ((RecyclerView) nearme.getView().findViewById(R.id.feed_list)).getChildAt(0);
        // The first row's tag holds its animator; an infinitely repeating backgroundColor
        // animation is the pulse.
        android.animation.ObjectAnimator pulse = (android.animation.ObjectAnimator) row.getTag();
        assertEquals("backgroundColor", pulse.getPropertyName());
        assertEquals(android.animation.ValueAnimator.INFINITE, shadowOf(pulse).getActualRepeatCount());

        // a new home location reloads the home tab once the feeds are back on top
        addQuestion("Bakery near new home?", 45, -30, 2, 202);
        // Only the latitude changes, moving home from 41,-30 to 45,-30, where the bakery question
        // is and the plumber question no longer is. The home tab therefore ends with exactly one
        // row.
        prefs.putFloat("USER_LOC_LAT", 45);
        // The refresh request is set before leaving the feeds; the reload happens when back
        // returns from Settings.
        activity.setFeedRefreshRequest("LOCATION_REFRESH");
        ((NavigationView) activity.findViewById(R.id.drawer_navigation)).getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        TestSupport.waitFor(() -> current(activity) instanceof SettingsFragment);
        activity.onBackPressed();
        TestSupport.waitFor(() -> questions(home).contains("Bakery near new home?"));
        assertEquals(1, questions(home).size());
    }

    @Test
    public void askPostsQuestionAtChosenPlaceThatShowsInFeed() throws Exception {
        seedUser(0, 0);
        // Seeds ALL_CATG_LIST with the backend's own category list, fetched by GET because json is
        // null.
        prefs.putString("ALL_CATG_LIST", TestSupport.post("/category/getAllCategories", null).toString());
        TestSupport.lastKnownLocation(47, -30);
        MainActivity activity = launch();
        lookUpAddresses("Near Street");
        FeedFragment nearme = feed(activity, 0);
        // At 47,-30 there are no questions yet, so the near-me load ends on the empty view.
        TestSupport.waitFor(() -> nearme.getView().findViewById(R.id.feed_empty).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.qstn_addqstn).performClick();
        TestSupport.waitFor(() -> current(activity) instanceof AskFragment);
        AskFragment ask = (AskFragment) current(activity);
        // AskFragment starts its own address lookup; running it with "Ask Street" fills the
        // location field.
        lookUpAddresses("Ask Street");
        TextView location = activity.findViewById(R.id.autoCompleteLocation);
        TestSupport.waitFor(() -> "Ask Street".equals(location.getText().toString()));

        location.performClick();
        // Clicking the field shows LocationFragment as a dialog, tagged "AskFragment" in the ask
        // screen's fragment manager.
        TestSupport.waitFor(() -> ask.getFragmentManager().findFragmentByTag("AskFragment") != null);
        LocationFragment dialog = (LocationFragment) ask.getFragmentManager().findFragmentByTag("AskFragment");
        assertTrue(dialog.getShowsDialog());
        // what the dialog hands back for a chosen place
        Intent place = new Intent().putExtra("DATA_ADDRESS", "Chosen Place")
                .putExtra("DATA_LATITUDE", 47.01).putExtra("DATA_LONGITUDE", -30.0);
        // Calls the target's onActivityResult with the dialog's request code, result code 1 and
        // the place extras.
        dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), 1, place);
        dialog.dismiss();
        assertEquals("Chosen Place", location.getText().toString());

        ((EditText) activity.findViewById(R.id.ask_question)).setText("Anyone near the lake?");
        // The emergency toggle fixes the category at SAFETY and disables the spinner.
        activity.findViewById(R.id.ask_emergency).performClick();
        Spinner category = activity.findViewById(R.id.ask_category);
        assertEquals("SAFETY", category.getSelectedItem());
        assertFalse(category.isEnabled());
        activity.findViewById(R.id.ask_send).performClick();
        // A successful send goes back to the feed container.
        TestSupport.waitFor(() -> current(activity) instanceof FeedContainerFragment);

        // A refresh starts a new address lookup, which has to be run before the feed reloads.
        nearme.onRefresh();   // pull to refresh
        lookUpAddresses("Near Street");
        TestSupport.waitFor(() -> questions(nearme).contains("Anyone near the lake?"));
        Feed posted = feeds(nearme).get(questions(nearme).indexOf("Anyone near the lake?"));
        // The posted row reports the place in lower case, and 200 as its emergency value.
        assertEquals("chosen place", posted.getLocation());
        assertEquals(200, posted.getEmergency());
    }

    @Test
    public void askFromFirstTabWithoutPlaceLetsTheUserTryAgain() throws Exception {
        seedUser(0, 0);
        prefs.putString("ALL_CATG_LIST", TestSupport.post("/category/getAllCategories", null).toString());
        MainActivity activity = launch();
        activity.findViewById(R.id.qstn_addqstn).performClick();
        TestSupport.waitFor(() -> current(activity) instanceof AskFragment);
        // Opened from tab 0 the ask screen is in NEARME mode; no lookup has run, so it has no
        // place yet.
        assertEquals("NEARME", current(activity).getArguments().getString("FEED_MODE"));

        activity.findViewById(R.id.ask_send).performClick();   // the place is not known yet
        assertEquals("Try putting the location again..", ShadowToast.getTextOfLatestToast());
        // After the failed send the controls stay enabled and the progress bar stays hidden, so
        // the user can try again.
        assertTrue(activity.findViewById(R.id.ask_send).isEnabled());
        assertTrue(activity.findViewById(R.id.ask_question).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.qstnsend_progress).getVisibility());
    }

    @Test
    public void internshipScreenOpensWithoutPages() throws Exception {
        seedUser(0, 0);
        MainActivity activity = launch();
        // Opens the internship screen directly through changeFragment; its pager adapter reports
        // zero pages.
        activity.changeFragment(R.id.fragment_container, InternContainerFragment.newInstance());
        TestSupport.waitFor(() -> current(activity) instanceof InternContainerFragment);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.intern_pager)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void feedPagingSendsLoadedIdsAndStopsAtLastPage() throws Exception {
        seedUser(0, 0);
        for (int i = 1; i <= 4; i++)
            addQuestion("Paged question " + i, 49, -30, 0, 202);
        TestSupport.lastKnownLocation(49, -30);
        MainActivity activity = launch();
        lookUpAddresses("Near Street");
        FeedFragment nearme = feed(activity, 0);
        // The first page holds 3 of the 4 questions.
        TestSupport.waitFor(() -> questions(nearme).size() == 3);
        RecyclerView list = nearme.getView().findViewById(R.id.feed_list);

        // A 10 px scroll brings the last row into reach and loads the 4th question. The HashSet
        // size of 4 shows that no row came back twice.
        list.scrollBy(0, 10);   // the last row comes into reach: the next page is asked for
        TestSupport.waitFor(() -> questions(nearme).size() == 4);
        assertEquals(4, new java.util.HashSet<>(questions(nearme)).size());

        // the last page came: no more requests, so a newer question is not fetched by scrolling
        addQuestion("Paged question 5", 49, -30, 0, 202);
        // Forty 10 px scrolls, idling after each one.
        scrollDown(list);
        // The sleep gives any request that was sent time to be answered, and the idle then
        // delivers it; the count must still be 4.
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        assertEquals(4, questions(nearme).size());
    }

    // ---- helpers ---------------------------------------------------------------------------

    private MainActivity launch() {
        // Idles once after setup so work posted during launch runs before the test goes on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    private static FeedFragment feed(MainActivity activity, int tab) {
        // Finds the FeedContainerFragment among the activity's fragments and returns tab 0
        // (near-me) or 1 (home); it throws AssertionError when the feeds are not showing.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof FeedContainerFragment)
                return ((FeedContainerFragment) f).mFragmentList.get(tab);
        throw new AssertionError("no feeds");
    }

    private static List<Feed> feeds(FeedFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.feed_list);
        // Returns an empty list while no adapter is set yet, so polling size checks see 0.
        // Otherwise it returns the adapter's own list.
        return list.getAdapter() == null ? new ArrayList<Feed>() : ((FeedsAdapter) list.getAdapter()).mFeedList;
    }

    private static List<String> questions(FeedFragment fragment) {
        List<String> texts = new ArrayList<>();
        for (Feed feed : feeds(fragment))
            texts.add(feed.getQuestion());
        return texts;
    }

    private static void scrollDown(RecyclerView list) {
        for (int i = 0; i < 40; i++) {
            list.scrollBy(0, 10);
            TestSupport.waitFor(() -> true);
        }
    }

    /** Runs the address lookups the app started, as the host runs a started IntentService. */
    private void lookUpAddresses(String addressLine) {
        // An array so the lambda can set it; waitFor repeats until at least one lookup has run.
        boolean[] ran = {false};
        TestSupport.waitFor(() -> {
            Intent started;
            // Each pass drains every started service, skipping the ones that are not address
            // lookups.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (!FetchAddressIntentService.class.getName().equals(started.getComponent().getClassName()))
                    continue;
                IntentServiceController<FetchAddressIntentService> service =
                        Robolectric.buildIntentService(FetchAddressIntentService.class, started).create();
                Address address = new Address(Locale.US);
                address.setAddressLine(0, addressLine);
                // Reads the service's private geocoder field and feeds its shadow before
                // handleIntent, so the lookup answers with addressLine.
                Geocoder geocoder = ReflectionHelpers.getField(service.get(), "geocoder");
                shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
                service.handleIntent();
                ran[0] = true;
            }
            return ran[0];
        });
    }

    /**
     * The user has categories 0 (DEFAULT) and 2 (Health), a home named Home Street, and home
     * coordinates from the arguments.
     */
    private void seedUser(float homeLat, float homeLong) throws Exception {
        userId = TestSupport.newUser();
        TestSupport.signedIn(userId, "Tester");
        prefs.putString("USER_CATG_LIST", "[{\"categoryId\":0,\"catgName\":\"DEFAULT\"},{\"categoryId\":2,\"catgName\":\"Health\"}]");
        prefs.putString("USER_LOC_NAME", "Home Street");
        prefs.putFloat("USER_LOC_LAT", homeLat);
        prefs.putFloat("USER_LOC_LONG", homeLong);
    }

    private void addQuestion(String question, double lat, double lng, int catg, int emergency) throws Exception {
        // The question text goes into the JSON as is, so it must hold no character that needs
        // escaping. qstnStat is always 200, and emergency is passed through: the tests use 200 for
        // an emergency question and 202 otherwise.
        TestSupport.post("/question/addQuestion", "{\"posterI\":" + userId + ",\"question\":\"" + question + "\",\"qstnLocName\":\"x\""
                + ",\"qstnLocLat\":" + lat + ",\"qstnLocLong\":" + lng + ",\"categoryId\":" + catg
                + ",\"qstnStat\":200,\"qstnEmergency\":" + emergency + "}");
    }
}
