/*
 * Shows the category list fetched from the server, lets the user pick categories, and posts the
 * choice back for the signed-in user. The view is built first and immediately starts a GET that
 * fills an expandable list and caches every category in preferences. The submit button adds a
 * SettingsFragment on top and posts the selected categories. On success, the posted list is
 * cached, and either the main feed is asked to refresh or the login flow moves on to location
 * setup. Which of these happens depends on the mode passed to newInstance.
 */
package com.milara.fragment.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milara.MilaraApplication;
import com.milara.R;
import com.milara.activity.MainActivity;
import com.milara.adapter.CategoriesAdapter;
import com.milara.dto.CategoryMain;
import com.milara.dto.UserCatg;
import com.milara.dto.WebResponseWrapper;
import com.milara.fragment.LocationFragment;
import com.milara.fragment.categories.Category;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Must be hosted by MainActivity, because onAttach casts the activity to it and the POST callback
 * calls its methods.
 */
public class CategorySettingsFragment extends Fragment {

    MainActivity mActivity;
    private String TAG = CategorySettingsFragment.class.getSimpleName();
    List<Category> mCategoriesList;
    Button submitCatgButton;

    ExpandableListView catgListView;
    PreferenceManager preferenceManager;
    CategoriesAdapter mAdapter;
    Gson gson = AppConstants.getGson();
    private Tracker mTracker;

    /**
     * Set and cleared by onAttach and onDetach. The POST callback checks it before telling the
     * activity to refresh the feed.
     */
    boolean isActivityAttached = false;

    /**
     * Rows sent in the POST body. It is a field, so it lives as long as the fragment does.
     */
    List<UserCatg> userCatgList = new ArrayList<UserCatg>();

    /**
     * The mode is read back in the POST callback. Only the value "SETTINGS" leads to a feed
     * refresh; any other value sends the user on to the location screen.
     */
    public static CategorySettingsFragment newInstance(String mode) {

        Bundle args = new Bundle();
        CategorySettingsFragment fragment = new CategorySettingsFragment();
        args.putString("FRAGMENT_CALLED_FROM", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the tracker here means it exists before onResume and before any network
        // callback that sends an event.
        MilaraApplication application = (MilaraApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.i(TAG, "Setting screen: " + TAG);
        // The screen name is built from TAG, so it reads "Screen~CategorySettingsFragment".
        mTracker.setScreenName("Screen~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, null, false);

        catgListView = (ExpandableListView) view.findViewById(R.id.categories_list);

        preferenceManager = new PreferenceManager(getContext());

        // This empty adapter is not attached to the list. It keeps mAdapter non-null until the GET
        // response replaces it, so a submit before loading finishes reads selections from this
        // placeholder.
        mAdapter = new CategoriesAdapter(getActivity(), new ArrayList<Category>());
        loadCategoriesTask(UrlConstants.URL_GETALLCATEGORIES);

        catgListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
                // Returning true marks the click as handled, so a tapped group is only expanded
                // and never collapses.
                catgListView.expandGroup(position);
                return true;
            }
        });

        submitCatgButton = (Button) view.findViewById(R.id.categories_submit);
        submitCatgButton.setEnabled(true);
        submitCatgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled for the life of this view, so further taps cannot post
                // the selection again.
                submitCatgButton.setEnabled(false);
                SettingsFragment settingsFragment = new SettingsFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // add, not replace, places SettingsFragment over this one, so this fragment stays
                // added and its POST callbacks still pass isAdded.
                fragmentTransaction.add(R.id.fragment_container, settingsFragment);
                fragmentTransaction.commit();
                List<CategoryMain> selectedCategories = mAdapter.getmSelectedCategories();
                postCategoriesTask(UrlConstants.URL_UPDATEUSERCATG, selectedCategories);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        isActivityAttached = true;
        // A host that is not a MainActivity throws ClassCastException here.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isActivityAttached = false;
    }

    public void postCategoriesTask(String url, List<CategoryMain> categories) {

        // Nothing is null-checked on the POST path, so this relies on onCreateView having created
        // preferenceManager.
        int userId = preferenceManager.getInt("USER_ID");
        // category 0 is always sent along with the user's selection
        UserCatg defaultUserCatg = new UserCatg();
        defaultUserCatg.setUserI(userId);
        defaultUserCatg.setCatgI(0);
        userCatgList.add(defaultUserCatg);
        for (CategoryMain category : categories) {
            int catgId = category.getCategoryId();

            UserCatg userCatg = new UserCatg();
            userCatg.setUserI(userId);
            userCatg.setCatgI(catgId);
            userCatgList.add(userCatg);
        }
        // stored as posted: category 0 along with the selection
        CategoryMain defaultCatg = new CategoryMain();
        defaultCatg.setCategoryId(0);
        // Copying before the insert leaves the adapter's selection list untouched. For selected
        // ids 5 and 7 the stored list becomes 0, 5, 7.
        List<CategoryMain> postedCatgList = new ArrayList<>(categories);
        postedCatgList.add(0, defaultCatg);

        String params = AppConstants.getGson().toJson(userCatgList);

        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Type type = new TypeToken<WebResponseWrapper<Integer>>() {
                        }.getType();

                        WebResponseWrapper<Integer> webResponse = AppConstants.getGson().fromJson(response, type);
                        int catg_rows = webResponse.getResponse();

                        // The cache is written even when the fragment is no longer added, so the
                        // saved selection matches what was posted.
                        preferenceManager.putString("USER_CATG_LIST", gson.toJson(postedCatgList));


                        if (isAdded()) {
                            // The else branch runs for any mode other than "SETTINGS", and also
                            // when the activity has detached. It marks the login as lacking a
                            // location and swaps in LocationFragment.
                            if ("SETTINGS".equals(getArguments().get("FRAGMENT_CALLED_FROM"))
                                    && isActivityAttached) {
                                mActivity.setFeedRefreshRequest("CATEGORY_REFRESH");

                            } else {
                                preferenceManager.putString("USER_LOGINSTATE", "LOGINSTATE_NOLOCN");
                                LocationFragment locnFragment = LocationFragment.newInstance("LOGIN");
                                mActivity.replaceFragment(R.id.fragment_container, locnFragment);
                            }
                            Toast.makeText(getActivity(), "Categories updated!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "Update failed!! Try again..", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                params);

        int socketTimeout = 30000;// 30 seconds
        // Under Volley's DefaultRetryPolicy, each retry adds timeout times 1.5 to the timeout.
        // With three retries, that allows up to four attempts with timeouts of 30000, 75000,
        // 187500 and 468750 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                1.5F);
        strRequest.setRetryPolicy(policy);
        // Caching is turned off only for this POST; the GET in loadCategoriesTask keeps Volley's
        // default.
        strRequest.setShouldCache(false);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }


    public void loadCategoriesTask(String url) {

        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Type type = new TypeToken<WebResponseWrapper<List<CategoryMain>>>() {
                        }.getType();

                        WebResponseWrapper<List<CategoryMain>> webResponse = AppConstants.getGson().fromJson(response, type);

                        List<Category> categoryList = new ArrayList<Category>();
                        List<CategoryMain> catgMainList = webResponse.getResponse();
                        // The full server list is cached, including category 0, before that
                        // category is filtered out for display.
                        preferenceManager.putString("ALL_CATG_LIST", gson.toJson(catgMainList));

                        // category 0 is not shown; examples are separated by '|'
                        for (CategoryMain category : catgMainList) {
                            if (category.getCategoryId() == 0) {
                                continue;
                            } else {
                                // split takes a regex, so the bar is escaped to match a literal
                                // '|'. An example string "tea|coffee" becomes the two entries
                                // "tea" and "coffee", and every category starts unselected.
                                categoryList.add(new Category(category.getCategoryId(), category.getCatgName(), Arrays.asList(category.getCatgExample().split("\\|")), false));
                            }
                        }

                        // mCategoriesList is kept even when the view is gone. The adapter and list
                        // view are touched only while the fragment is added, since getContext and
                        // catgListView need a live host.
                        mCategoriesList = categoryList;
                        if (isAdded()) {
                            mAdapter = new CategoriesAdapter(getContext(), categoryList);
                            catgListView.setAdapter(mAdapter);
                        }

                        // This event is sent on every successful load, whether or not the fragment
                        // is still added.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Category")
                                .setAction("Posted")
                                .build());

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        // Failures are tracked under the same event category as successes, with
                        // the action "Failed".
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Category")
                                .setAction("Failed")
                                .build());
                        if (isAdded()) {
                            Toast.makeText(getContext(), "Unable to get categories..", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        // Same timeout and backoff as the POST, so a slow category fetch can also retry three
        // times before the error listener runs.
        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                1.5F);
        strRequest.setRetryPolicy(policy);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }

}
