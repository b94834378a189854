/*
 * Builds the signed-in user's profile page. onCreateView fills name, description, photo and a
 * summed karma from stored preferences, then starts two Volley requests: a GET for stats that
 * overwrites the counts, and paged POSTs for the activity feed. Feed pages are appended to a
 * RecyclerView whose adapter is created by the first successful response. A scroll listener
 * requests the next page of 10, and each request carries the question ids already loaded, split by
 * REPLY and QUESTION. The mutex, preLoadLastItem and mReachedLastPage fields together keep one
 * scroll position from sending the same page request twice.
 */
package com.milara.fragment.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.milara.MilaraApplication;
import com.milara.R;
import com.milara.adapter.UserActivityAdapter;
import com.milara.dto.ListResponse;
import com.milara.dto.UserActivity;
import com.milara.dto.UserActivityRequest;
import com.milara.dto.UserDetails;
import com.milara.dto.UserStatResponse;
import com.milara.dto.WebResponseWrapper;
import com.milara.utils.AppConstants;
import com.milara.utils.ImageUtil;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MeFragment extends Fragment {

    View mView;
    TextView mUserNameTextView;
    TextView mKarmaTextView;
    TextView mUserDescTextView;
    TextView mQstnCountTextView;
    TextView mReplyCountTextView;
    TextView mCatgCountTextView;
    CircularImageView mProfilePicImageView;
    RecyclerView mUserActivityRecyclerView;
    UserActivityRequest userActivityRequest;


    UserActivityAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    PreferenceManager preferenceManager;


    /**
     * Feed items in load order, appended by every successful page response.
     */
    List<UserActivity> mUserActivityList = new ArrayList<UserActivity>();
    /**
     * Question ids of loaded REPLY activities. They are attached to every later feed request once
     * the list is non-empty.
     */
    List<Integer> mLoadedReplyQstnIdList = new ArrayList<Integer>();
    List<Integer> mLoadedQstnQstnIdList = new ArrayList<Integer>();
    UserDetails userDetails = new UserDetails();
    final Object mutex = new Object();
    /**
     * Set from each response's isLastPage, and reset to false whenever a load starts.
     */
    boolean mReachedLastPage = false;
    SpinKitView activityLoader;
    /**
     * The lastItem value that last triggered a scroll load, with -1 meaning none yet. A repeat
     * scroll event at that same position sends nothing.
     */
    int preLoadLastItem = -1;

    private Tracker mTracker;


    private String TAG = MeFragment.class.getSimpleName();

    public MeFragment() {
        // Required empty public constructor
    }


    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onResume, so the tracker is already set when onResume sends the
        // screen view.
        MilaraApplication application = (MilaraApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen: " + TAG);
        // The screen is reported as "Screen~MeFragment" on every resume.
        mTracker.setScreenName("Screen~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, null, false);

        preferenceManager = new PreferenceManager(getActivity());

        int userKarma = preferenceManager.getInt("USER_KARMA");
        int mainUserKarma = preferenceManager.getInt("MainKarmaPoints");
        // The two stored values are added for display, so 12 and 30 show as 42. The stats response
        // later replaces this with the server's karma alone.
        int totalUserKarma = userKarma + mainUserKarma;

        String userName = preferenceManager.getString("USER_NAME");
        mUserNameTextView = (TextView) view.findViewById(R.id.me_username);
        mUserNameTextView.setText(userName);

        String userDesc = preferenceManager.getString("USER_DESC");
        mUserDescTextView = (TextView) view.findViewById(R.id.me_desc);
        mUserDescTextView.setText(userDesc);

        mQstnCountTextView = (TextView) view.findViewById(R.id.me_questionscount);
        mReplyCountTextView = (TextView) view.findViewById(R.id.me_repliescount);

        mKarmaTextView = (TextView) view.findViewById(R.id.me_karmacount);
        mKarmaTextView.setText(String.valueOf(totalUserKarma));

        mCatgCountTextView = (TextView) view.findViewById(R.id.me_categoriescount);
        mProfilePicImageView = (CircularImageView) view.findViewById(R.id.me_profilepic);


        String photo = preferenceManager.getString("userPhoto");
        // The bitmap is always set first; when no photo string is stored, the placeholder icon
        // below replaces it.
        mProfilePicImageView.setImageBitmap(ImageUtil.StringToBitMap(photo));

        if (photo == null) {
            mProfilePicImageView.setImageResource(R.drawable.ic_icon);
        }


        mUserActivityRecyclerView = (RecyclerView) view.findViewById(R.id.me_feedslist);
        mUserActivityRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load. lastItem is the index just past the
                // last visible row. For example, with 10 items, the first visible at 5 and 4
                // visible, lastItem is 9, which equals 10 - 1, so the next page is requested.
                if (dy > 0) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mAdapter.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    int lastItem = pastVisiblesItems + visibleItemCount;

                    if (lastItem == totalItemCount - 1) {
                        synchronized (mutex) {
                            // The check and the update of preLoadLastItem happen together under
                            // the mutex so that two scroll events cannot both pass the check.
                            if (!mReachedLastPage && preLoadLastItem != lastItem) {
                                preLoadLastItem = lastItem;
                                loadUserActivityTask(UrlConstants.URL_GETUSERACTIVITY, 10, userActivityRequest, mAdapter);
                            }
                        }
                    }
                }
            }
        });


        // The stats request runs independently of the feed, and its callback writes only the count
        // views.
        getUserStatTask(UrlConstants.URL_GETUSERSTAT);


        activityLoader = (SpinKitView) view.findViewById(R.id.reply_loading);
        // The loader stays visible until the first feed response or error hides it.
        activityLoader.setVisibility(View.VISIBLE);

        // This is set before any scrolling can occur, because the scroll listener reads
        // mLayoutManager.
        mLayoutManager =
                new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mUserActivityRecyclerView.setLayoutManager(mLayoutManager);

        int userId = preferenceManager.getInt("USER_ID");
        userActivityRequest = new UserActivityRequest();
        userActivityRequest.setUserI(userId);

        // The first load passes a null mAdapter, so the response callback creates the adapter and
        // attaches it to the list.
        loadUserActivityTask(UrlConstants.URL_GETUSERACTIVITY, 10, userActivityRequest, mAdapter);

        // Kept so that the response callbacks can find the no_activity view after this method
        // returns.
        this.mView = view;

        return view;
    }


    public void getUserStatTask(String url) {
        int userId = preferenceManager.getInt("USER_ID");
        // The user id is sent as a query parameter, so id 7 gives url + "?userId=7".
        url = url + "?userId=" + userId;

        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Type responseType = new TypeToken<WebResponseWrapper<UserStatResponse>>() {
                        }.getType();
                        WebResponseWrapper<UserStatResponse> webResponse = AppConstants.getGson().fromJson(response, responseType);
                        UserStatResponse userStatResponse = webResponse.getResponse();

                        Log.i(TAG,"userStatResponse"+userStatResponse);


                        int qstnCount = userStatResponse.getQstnCount();
                        mQstnCountTextView.setText(String.valueOf(qstnCount));

                        int replyCount = userStatResponse.getReplyCount();
                        mReplyCountTextView.setText(String.valueOf(replyCount));


                        int userKarma = userStatResponse.getKarma();
                        // This replaces the summed karma shown from preferences with the value the
                        // server returns.
                        mKarmaTextView.setText(String.valueOf(userKarma));

                        int catgCount = userStatResponse.getCatgCount();
                        mCatgCountTextView.setText(String.valueOf(catgCount));

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());

                // A Toast needs an activity, and getActivity can be null once the fragment is
                // detached.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Unable to get stats", Toast.LENGTH_SHORT).show();
                }
            }
        });
        int socketTimeout = 30000;
        // Volley's DefaultRetryPolicy grows the timeout by 1.5 times itself on each retry: 30000,
        // 75000, 187500, then 468750 ms, for up to four attempts.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
        strRequest.setRetryPolicy(policy);

        MilaraApplication.getInstance().addToRequestQueue(strRequest);

    }


    /**
     * Gathers the already-loaded question ids and the page size into the request, serialises it to
     * JSON as the POST body and queues it. The callbacks append the returned page or show the
     * empty state.
     */
    public void loadUserActivityTask(String url, int limit, final UserActivityRequest userActivityRequest, UserActivityAdapter adapter) {


        // Each id list is attached only once it has entries, so the first request leaves those
        // request fields untouched.
        if(!mLoadedQstnQstnIdList.isEmpty()){
            userActivityRequest.setLoadedQstnQstnIdList(mLoadedQstnQstnIdList);
        }

        if(!mLoadedReplyQstnIdList.isEmpty()){
            userActivityRequest.setLoadedReplyQstnIdList(mLoadedReplyQstnIdList);
        }

        userActivityRequest.setLimit(limit);


        // The scroll listener passes mAdapter back in, so this changes the adapter only on the
        // first call, where it is null.
        this.mAdapter = adapter;
        this.mReachedLastPage = false;
        String params = AppConstants.getGson().toJson(userActivityRequest);
        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The anonymous TypeToken subclass keeps the full generic type, which Gson
                        // needs to build the nested wrapper and list.
                        Type responseType = new TypeToken<WebResponseWrapper<ListResponse<UserActivity>>>() {
                        }.getType();
                        WebResponseWrapper<ListResponse<UserActivity>> webResponse = AppConstants.getGson().fromJson(response, responseType);
                        ListResponse<UserActivity> serviceResponse = webResponse.getResponse();

                        activityLoader.setVisibility(View.GONE);
                        // This if must come first
                        if (mAdapter == null) {
                            // The adapter starts empty and is created only here, so the list has
                            // no adapter until a response arrives.
                            mAdapter = new UserActivityAdapter(getActivity(), new ArrayList<UserActivity>(), null);
                            mUserActivityRecyclerView.setAdapter(mAdapter);
                        }

                        mReachedLastPage = serviceResponse.isLastPage();
                        // A null list is treated as empty, so the loop below is safe.
                        List<UserActivity> repliesResponse = serviceResponse.getList() == null ? new ArrayList<UserActivity>() : serviceResponse.getList();
                        mReachedLastPage = serviceResponse.isLastPage();

                        // The empty state appears only when nothing has been shown so far and this
                        // page is also empty. An empty later page goes to the else branch and
                        // appends nothing.
                        if ((mAdapter == null || mAdapter.getItemCount() == 0)
                                && (serviceResponse.getList() == null || serviceResponse.getList().isEmpty())) {

                            mView.findViewById(R.id.no_activity).setVisibility(View.VISIBLE);
                            mUserActivityRecyclerView.setVisibility(View.GONE);
                        } else {
                            mView.findViewById(R.id.no_activity).setVisibility(View.GONE);
                            for (UserActivity p : repliesResponse) {
                                mAdapter.addItem(p, mAdapter.getItemCount() - 1);
                                // Add user activity to Array List
                                mUserActivityList.add(p);
                                // Remember which questions were already loaded, per activity type
                                if ("REPLY".equals(p.getTableName())) {
                                    // Activities with any other table name go into
                                    // mUserActivityList but into neither id list.
                                    mLoadedReplyQstnIdList.add(p.getQuestionId());
                                } else if ("QUESTION".equals(p.getTableName())) {
                                    mLoadedQstnQstnIdList.add(p.getQuestionId());
                                }
                            }

                            // A single full refresh after the loop redraws every item appended by
                            // this page.
                            mAdapter.notifyDataSetChanged();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());

                if (isAdded()) {
                    Toast.makeText(getActivity(), "Unable to load user activity..", Toast.LENGTH_SHORT).show();
                }

                activityLoader.setVisibility(View.GONE);
                // After an error the empty view is shown only when no items have been loaded;
                // otherwise the items already loaded stay visible.
                if (mAdapter == null || mAdapter.getItemCount() == 0) {
                    mView.findViewById(R.id.no_activity).setVisibility(View.VISIBLE);
                } else {
                    mView.findViewById(R.id.no_activity).setVisibility(View.GONE);
                }
            }
        }, params);
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
        strRequest.setRetryPolicy(policy);
        // Each page is fetched fresh from the network and is never served from Volley's cache.
        strRequest.setShouldCache(false);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }


}
