/*
 * Covers the categories step of sign-in against the test backend. The first test compares the list
 * with the full catalogue stored under ALL_CATG_LIST, toggles checkboxes and submits. It then
 * checks that login state, USER_CATG_LIST and the server record all hold id 0 plus the one group
 * left picked. The other tests cut the network with pointAtClosedPort: one checks that a failed
 * submit can be retried, the other that categories answered after the step is gone cause no crash
 * and no toast.
 */
package com.milara.fragment.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.milara.R;
import com.milara.SignInSupport;
import com.milara.TestSupport;
import com.milara.activity.LoginActivity;
import com.milara.dto.CategoryMain;
import com.milara.fragment.LocationFragment;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A returning user without categories picks two, unpicks one and submits; location comes next. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void pickAndUnpickArePostedAndStoredAsCategories() throws Exception {
        SignInSupport.arrangeUser("g-kabir", "9810000005", "Kabir");
        final LoginActivity activity = SignInSupport.googleSignIn("g-kabir", "Kabir");
        CategoriesFragment fragment = (CategoriesFragment) SignInSupport.current(activity);
        final ExpandableListView list = (ExpandableListView) fragment.getView().findViewById(R.id.categories_list);
        // The adapter is only set once the categories have loaded.
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
        final PreferenceManager prefs = SignInSupport.prefs();
        // The catalogue is saved to preferences separately, so the test waits for it as well as
        // for the adapter.
        TestSupport.waitFor(() -> prefs.getString("ALL_CATG_LIST") != null);

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<CategoryMain> all = AppConstants.getGson().fromJson(prefs.getString("ALL_CATG_LIST"),
                new TypeToken<List<CategoryMain>>() { }.getType());
        // One catalogue entry is hidden, so the list has one group fewer.
        assertEquals(all.size() - 1, adapter.getGroupCount()); // the DEFAULT category is not shown
        // Groups 0 and 1 are picked, then group 1 is unpicked, leaving only group 0. Below, group
        // 0 is matched with all.get(1), so the hidden entry is first in the catalogue and the
        // groups are shifted by one.
        checkbox(adapter, list, 0).performClick();
        checkbox(adapter, list, 1).performClick();
        // A second click on the same row toggles it off. checkbox() builds a fresh row each time,
        // so the click goes through the adapter's listener with its current state.
        checkbox(adapter, list, 1).performClick(); // unpick
        fragment.getView().findViewById(R.id.categories_submit).performClick();
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof LocationFragment);

        int picked = all.get(1).getCategoryId();
        assertEquals("LOGINSTATE_NOLOCN", prefs.getString("USER_LOGINSTATE"));
        List<CategoryMain> stored = AppConstants.getGson().fromJson(prefs.getString("USER_CATG_LIST"),
                new TypeToken<List<CategoryMain>>() { }.getType());
        List<Integer> storedIds = new ArrayList<>();
        for (CategoryMain catg : stored) {
            storedIds.add(catg.getCategoryId());
        }
        // Id 0 comes first even though it was never shown, then the one id left picked.
        assertEquals(Arrays.asList(0, picked), storedIds); // stored as posted, DEFAULT included
        List<Integer> onServer = new ArrayList<>();
        for (JsonElement catg : SignInSupport.serverUser("g-kabir").getAsJsonArray("userCatg")) {
            onServer.add(catg.getAsJsonObject().get("categoryId").getAsInt());
        }
        assertEquals(Arrays.asList(0, picked), onServer);
    }

    @Test
    public void failedSubmitCanBeRetried() throws Exception {
        SignInSupport.arrangeUser("g-isha", "9810000015", "Isha");
        final LoginActivity activity = SignInSupport.googleSignIn("g-isha", "Isha");
        CategoriesFragment fragment = (CategoriesFragment) SignInSupport.current(activity);
        final ExpandableListView list = (ExpandableListView) fragment.getView().findViewById(R.id.categories_list);
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
        checkbox(list.getExpandableListAdapter(), list, 0).performClick();

        // With the backend unreachable, the submit must fail with the retry toast.
        TestSupport.pointAtClosedPort();
        final View submit = fragment.getView().findViewById(R.id.categories_submit);
        submit.performClick();
        TestSupport.waitFor(() -> "Update failed!! Try again..".equals(ShadowToast.getTextOfLatestToast()));
        // The button is enabled again after the failure, so a second submit is possible.
        assertTrue(submit.isEnabled());
        // The backend is back, so the same button now reaches the location step.
        TestSupport.startBackend();
        submit.performClick();
        TestSupport.waitFor(() -> SignInSupport.current(activity) instanceof LocationFragment);
    }

    @Test
    public void categoriesArrivingAfterTheStepIsLeftDoNotCrash() throws Exception {
        // No sign-in is needed; the activity only provides the fragment container.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first pass runs with the server unreachable, so the failure comes back after the
        // step is gone.
        TestSupport.pointAtClosedPort();
        openAndLeave(activity);
        // Gives the failing request time to come back.
        TestSupport.idleFor(500);
        TestSupport.startBackend();
        // The second pass runs with the server up, so a successful answer also arrives after the
        // step is gone.
        openAndLeave(activity);
        // The catalogue still gets stored even though no categories fragment is showing.
        TestSupport.waitFor(() -> SignInSupport.prefs().getString("ALL_CATG_LIST") != null);
        // Neither late answer may show a toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Opens the categories step and leaves it at once, before its categories can be delivered on the main looper. */
    private static void openAndLeave(LoginActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // commitNow attaches and then replaces the fragment at once, before the looper can deliver
        // its categories.
        manager.beginTransaction().replace(R.id.fragment_container, CategoriesFragment.newInstance()).commitNow();
        manager.beginTransaction().replace(R.id.fragment_container, new Fragment()).commitNow();
    }

    /** The group row's checkbox as the list shows it; a tap toggles it and runs the adapter's listener. */
    private static CheckBox checkbox(ExpandableListAdapter adapter, ExpandableListView list, int group) {
        // With a null convertView, the adapter inflates a new row for the group; the checkbox is
        // read from that row.
        return (CheckBox) adapter.getGroupView(group, true, null, list).findViewById(R.id.catg_chckbox);
    }
}
