/*
 * Lets a user pick categories during login and saves the choice on the server and in preferences.
 * onCreateView starts loadCategoriesTask, which fetches every category and stores the raw list
 * under ALL_CATG_LIST, the list the ask form builds its spinner from. It then fills the expandable
 * list with every category except id 0. The submit button sends the adapter's selection to
 * postCategoriesTask, which puts category 0 first. On success the posted list is saved under
 * USER_CATG_LIST and LoginActivity moves on to LOGINSTATE_NOLOCN.
 */
package com.milara.fragment.categories;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.milara.activity.LoginActivity;
import com.milara.adapter.CategoriesAdapter;
import com.milara.dto.CategoryMain;
import com.milara.dto.UserCatg;
import com.milara.dto.WebResponseWrapper;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoriesFragment extends Fragment {

    private String TAG = CategoriesFragment.class.getSimpleName();
    ExpandableListView catgListView;
    PreferenceManager preferenceManager;
    CategoriesAdapter mAdapter;
    Button submitCatgButton;
    List<Category> mCategoriesList;
    LoginActivity mActivity;
    /**
     * A single Gson instance is used to write both preference lists.
     */
    Gson gson = AppConstants.getGson();
    private Tracker mTracker;

    public static CategoriesFragment newInstance() {
        Bundle args = new Bundle();
        CategoriesFragment fragment = new CategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MilaraApplication application = (MilaraApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen: " + TAG);
        mTracker.setScreenName("Screen~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, null, false);

        catgListView = (ExpandableListView) view.findViewById(R.id.categories_list);
        preferenceManager = new PreferenceManager(getContext());
        // An empty placeholder, so mAdapter is non-null if submit is pressed before loading
        // finishes. It is not attached to the list, and a successful load replaces it.
        mAdapter = new CategoriesAdapter(getActivity(), new ArrayList<Category>());
        loadCategoriesTask(UrlConstants.URL_GETALLCATEGORIES);

        // Returning true consumes the click, so the default toggle never runs and a tapped group
        // only expands, never collapses.
        catgListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
                catgListView.expandGroup(groupPosition);
                return true;
            }
        });

        submitCatgButton = (Button) view.findViewById(R.id.categories_submit);
        submitCatgButton.setEnabled(true);
        submitCatgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button stays disabled after a successful post. Only the error callback
                // re-enables it, and only while the fragment is added.
                submitCatgButton.setEnabled(false);
                List<CategoryMain> selectedcatg = mAdapter.getmSelectedCategories();
                postCategoriesTask(UrlConstants.URL_UPDATEUSERCATG, selectedcatg);

            }
        });

        return view;
    }


    boolean isActivityAttached = false;
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        isActivityAttached = true;
        // The cast means this fragment can only be hosted by LoginActivity; moveOn is called on it
        // after a successful post.
        mActivity = (LoginActivity)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isActivityAttached = false;
    }

    /**
     * This list is reused across submits and cleared at the start of each post.
     */
    List<UserCatg> userCatgList = new ArrayList<>();

    /**
     * Builds one user-category pair per id, with category 0 first. For example, user 7 selecting
     * ids 3 and 5 gives (7,0), (7,3), (7,5).
     */
    public void postCategoriesTask(String url, List<CategoryMain> categoryMainList) {
        int userId = preferenceManager.getInt("USER_ID");
        userCatgList.clear();
        UserCatg userCatgTemp = new UserCatg();
        userCatgTemp.setUserI(userId);
        userCatgTemp.setCatgI(0);
        userCatgList.add(userCatgTemp);
        for (CategoryMain catmain : categoryMainList) {
            int catgId = catmain.getCategoryId();

            UserCatg temp = new UserCatg();
            temp.setUserI(userId);
            temp.setCatgI(catgId);
            userCatgList.add(temp);
        }
        // stored as posted: category 0 along with the selection
        CategoryMain defaultCatg = new CategoryMain();
        defaultCatg.setCategoryId(0);
        // The selection is copied so the adapter's list is left unchanged. The default is inserted
        // at index 0 so the stored order matches the posted order, e.g. [3,5] becomes [0,3,5].
        List<CategoryMain> postedCatgList = new ArrayList<>(categoryMainList);
        postedCatgList.add(0, defaultCatg);

        // The body is serialized here, so later changes to userCatgList do not alter this request.
        String params = AppConstants.getGson().toJson(userCatgList);

        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Type responseType = new TypeToken<WebResponseWrapper<Integer>>() {
                        }.getType();
                        WebResponseWrapper<Integer> webResponse = AppConstants.getGson().fromJson(response, responseType);
                        int returnVal = webResponse.getResponse();

                        // The posted list is saved before the isAdded check, so it is stored even
                        // if the fragment is already gone when the response arrives.
                        preferenceManager.putString("USER_CATG_LIST", gson.toJson(postedCatgList));

                        if(isAdded()) {
                            // The login state is written to preferences first, then LoginActivity
                            // is told to move on to the same state.
                            preferenceManager.putString("USER_LOGINSTATE", "LOGINSTATE_NOLOCN");

                            Toast.makeText(getActivity(), "Categories updated!!", Toast.LENGTH_SHORT).show();
                            mActivity.moveOn("LOGINSTATE_NOLOCN");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        if(isAdded()) {
                            Toast.makeText(getActivity(), "Update failed!! Try again..", Toast.LENGTH_SHORT).show();
                            submitCatgButton.setEnabled(true);
                        }
                    }
                },
                params
        );

        int socketTimeout = 30000;
        // Volley grows the timeout by 1.5 times itself after each failed attempt, giving 30000,
        // 75000, 187500 and 468750 ms over up to four attempts. The POST can therefore reach the
        // server more than once.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
        strRequest.setRetryPolicy(policy);
        strRequest.setShouldCache(false);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * A GET with no body. Its result also feeds ALL_CATG_LIST, which AskFragment reads.
     */
    public void loadCategoriesTask(String url) {

        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Type responseType = new TypeToken<WebResponseWrapper<List<CategoryMain>>>() {
                        }.getType();
                        WebResponseWrapper<List<CategoryMain>> webResponse = AppConstants.getGson().fromJson(response, responseType);
                        List<Category> categoryList = new ArrayList<Category>();
                        List<CategoryMain> catgMainList = webResponse.getResponse();
                        // The unfiltered list is stored, including category 0, so ask-form spinner
                        // positions follow the server's order.
                        preferenceManager.putString("ALL_CATG_LIST", gson.toJson(catgMainList));

                        for (CategoryMain catg : catgMainList) {
                            // Category 0 is hidden from selection because postCategoriesTask
                            // always adds it on its own.
                            if(catg.getCategoryId() != 0) {
                                // The pipe is escaped because split takes a regex, where a bare |
                                // means alternation. For example, "a|b" gives ["a","b"].
                                categoryList.add(
                                        new Category(catg.getCategoryId(),
                                                catg.getCatgName(),
                                                Arrays.asList(catg.getCatgExample().split("\\|")),
                                                false)
                                );
                            }
                        }
                        mCategoriesList = categoryList;
                        // mCategoriesList is set even when detached, but the adapter is only
                        // rebuilt and attached while the fragment is added.
                        if (isAdded()) {
                            mAdapter = new CategoriesAdapter(getContext(), categoryList);
                            catgListView.setAdapter(mAdapter);
                        }

                        // A successful load sends a Category/Posted analytics event; a failed load
                        // sends Category/Failed.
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
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Category")
                                .setAction("Failed")
                                .build());

                        if (isAdded()) {
                            Toast.makeText(getContext(), "Unable to get categories..",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        int socketTimeout = 30000;
        // Same timeout and backoff as the post. Caching is not turned off here, unlike in
        // postCategoriesTask.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
        strRequest.setRetryPolicy(policy);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }
}
