package com.milara.fragment.categories;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 5: a returning user without categories picks two, unpicks one and submits; location comes next. */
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
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
        final PreferenceManager prefs = SignInSupport.prefs();
        TestSupport.waitFor(() -> prefs.getString("ALL_CATG_LIST") != null);

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<CategoryMain> all = AppConstants.getGson().fromJson(prefs.getString("ALL_CATG_LIST"),
                new TypeToken<List<CategoryMain>>() { }.getType());
        assertEquals(all.size() - 1, adapter.getGroupCount()); // the DEFAULT category is not shown
        checkbox(adapter, list, 0).performClick();
        checkbox(adapter, list, 1).performClick();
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
        assertEquals(Arrays.asList(0, picked), storedIds); // stored as posted, DEFAULT included
        List<Integer> onServer = new ArrayList<>();
        for (JsonElement catg : SignInSupport.serverUser("g-kabir").getAsJsonArray("userCatg")) {
            onServer.add(catg.getAsJsonObject().get("categoryId").getAsInt());
        }
        assertEquals(Arrays.asList(0, picked), onServer);
    }

    /** The group row's checkbox as the list shows it; a tap toggles it and runs the adapter's listener. */
    private static CheckBox checkbox(ExpandableListAdapter adapter, ExpandableListView list, int group) {
        return (CheckBox) adapter.getGroupView(group, true, null, list).findViewById(R.id.catg_chckbox);
    }
}
