/*
 * Shows a paged, pull-to-refresh list of questions fetched from the server with Volley. Each
 * subclass starts a load in populateData by building a QstnFeedRequest and passing it to
 * populateFeedList. That method adds the user id, category ids and active group ids from saved
 * preferences, keeps the request in mQstnFeedRequest and calls loadFeedsTask. Scrolling near the
 * end reuses the kept request for later pages. Each response appends Feed items to the adapter,
 * mList and mLoadedQstnIdList, and the collected ids go out with the next request.
 * mReachedLastPage and preLoadLastItem gate paging, and removeStopper resets both.
 */
package com.milara.fragment.feeds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milara.MilaraApplication;
import com.milara.R;
import com.milara.activity.MainActivity;
import com.milara.adapter.FeedsAdapter;
import com.milara.dto.CategoryMain;
import com.milara.dto.ListResponse;
import com.milara.dto.QstnFeedRequest;
import com.milara.dto.QstnFeedResponse;
import com.milara.dto.UserGroupDetails;
import com.milara.dto.WebResponseWrapper;
import com.milara.fragment.categories.Category;
import com.milara.fragment.question.QuestionFragment;
import com.milara.utils.AppConstants;
import com.milara.utils.LocationUtils;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class FeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = FeedFragment.class.getSimpleName();
    RecyclerView mFeedsRecyclerView;
    View mView;
    SpinKitView loadingView;
    SwipeRefreshLayout mFeedsRefreshLayout;
    LinearLayoutManager mLayoutManager;
    protected FeedsAdapter mAdapter;
    /**
     * Set from the server's isLastPage on each parsed response; while true, neither the scroll
     * listener nor populateFeedList sends a request.
     */
    private boolean mReachedLastPage = false;
    List<Feed> mList = new ArrayList<>();
    /**
     * Question ids of every item appended from a response, attached to later requests once
     * non-empty; only FULL_REFRESH clears it.
     */
    List<Integer> mLoadedQstnIdList = new ArrayList<>();
    /**
     * Guards the check-and-set of preLoadLastItem so one position cannot trigger two page loads.
     */
    final Object mutex = new Object();
    /**
     * Position that already triggered a page load, so repeated scroll events at the same spot send
     * a single request; -1 means none yet.
     */
    int preLoadLastItem = -1;
    QstnFeedRequest mQstnFeedRequest;
    PreferenceManager preferenceManager;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feeds, null, false);
        mReachedLastPage = false;
        preferenceManager = new PreferenceManager(getContext());

        // Hidden until a response or error shows there is nothing to list.
        view.findViewById(R.id.feed_empty).setVisibility(View.GONE);
        loadingView = (SpinKitView) view.findViewById(R.id.feed_loading);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setIndeterminate(true);

        mFeedsRecyclerView = (RecyclerView) view.findViewById(R.id.feed_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFeedsRecyclerView.setLayoutManager(mLayoutManager);
        // Loads the next page once the list is scrolled down to its last item
        mFeedsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list.
                if (dy > 0) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mAdapter.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    // This is one past the last visible index: with first visible 10 and 5
                    // children, lastItem is 15, which matches when the adapter holds 16 items,
                    // i.e. one item is still below the screen.
                    int lastItem = pastVisiblesItems + visibleItemCount;
                    if (lastItem == totalItemCount - 1) {
                        synchronized (mutex) {
                            if (!mReachedLastPage && preLoadLastItem != lastItem) {
                                preLoadLastItem = lastItem;
                                // Pages of 3 are requested with the request kept by the last
                                // populateFeedList call.
                                loadFeedsTask(UrlConstants.URL_GETQUESTIONFEED, 3,mQstnFeedRequest);
                            }
                        }
                    }
                }
            }
        });
        mFeedsRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.feed_refresh);
        mFeedsRefreshLayout.setOnRefreshListener(this);
        // getActivity() is only used while the fragment is attached.
        if(isAdded())
        mFeedsRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.app_color_accent));
        this.mView = view;
        // The first load is left to the subclass.
        populateData();
        return view;
    }

    @Override
    public void onRefresh() {
        // The swipe gesture reloads without clearing what is already shown.
        updateFeeds("UPDATE_FEED");
    }

    /**
     * UPDATE_FEED reloads and appends; TUTORIAL_FEED reloads only when location is off;
     * FULL_REFRESH empties the adapter and both lists before reloading. Any other string only
     * hides the empty view.
     */
    public void updateFeeds(String updateMode) {
        mView.findViewById(R.id.feed_empty).setVisibility(View.GONE);
        switch (updateMode) {
            case "UPDATE_FEED":
                populateData();
                break;
            case "TUTORIAL_FEED":{
                if (!LocationUtils.isLocationEnabled(getActivity())) {
                    Toast.makeText(getActivity(), "Please enable location", Toast.LENGTH_SHORT).show();
                    loadingView.setVisibility(View.GONE);
                    populateData();
                }
                break;
            }
            case "FULL_REFRESH":
                if (this.mAdapter != null)
                    mAdapter.clearView();
                loadingView.setVisibility(View.VISIBLE);
                mLoadedQstnIdList.clear();
                mList.clear();
                populateData();
                break;
        }
    }

    abstract public void populateData();

    /**
     * Re-enables paging; subclasses call it before starting a fresh load.
     */
    public void removeStopper() {
        mReachedLastPage = false;
        preLoadLastItem = -1;
    }

    public class FeedOnItemClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // NO_POSITION is returned for a view not bound to an adapter item, so such clicks are
            // ignored.
            int itemPosition = mFeedsRecyclerView.getChildAdapterPosition(v);
            if (itemPosition != RecyclerView.NO_POSITION) {
                Feed feed = mAdapter.mFeedList.get(itemPosition);
                expandFeed(feed);
            }
        }
    }

    protected void populateFeedList(QstnFeedRequest feedRequest) {
        feedRequest.setUserId(preferenceManager.getInt("USER_ID"));
        mQstnFeedRequest = feedRequest;
        Type catgListType = new TypeToken<ArrayList<CategoryMain>>(){}.getType();
        // Categories are stored as JSON; when none are saved or the list is empty, a single
        // DEFAULT category with id 0 is sent.
        List<CategoryMain> userCatgList = AppConstants.getGson().fromJson(preferenceManager.getString("USER_CATG_LIST"),catgListType);
        Category defaultCategory = new Category(0, "DEFAULT", null, true);
        defaultCategory.setCategoryId(0);
        defaultCategory.setCatgName("DEFAULT");
        CategoryMain defaultCatgMain = new CategoryMain(defaultCategory);

        if (userCatgList == null || userCatgList.isEmpty()) {
            if(userCatgList == null)
                userCatgList = new ArrayList<>();
            userCatgList.add(defaultCatgMain);
        }
        List<Integer> catgIdList = new ArrayList<>();
        for (CategoryMain userCatg : userCatgList) {
            catgIdList.add(userCatg.getCategoryId());
        }

        Type grpListType = new TypeToken<ArrayList<UserGroupDetails>>(){}.getType();
        // Groups get the same fallback: a DEFAULT group with id 0 and status ACTIVE.
        List<UserGroupDetails> userGroupList = (new Gson()).fromJson(preferenceManager.getString(
                "USER_GROUP_DETAILS"),grpListType);
        UserGroupDetails defaultGroup = new UserGroupDetails();
        defaultGroup.setGroupAdminUserI(0);
        defaultGroup.setGroupId(0);
        defaultGroup.setGroupName("DEFAULT");
        defaultGroup.setGrpInviterUserI(0);
        defaultGroup.setGrpMemberStat("ACTIVE");
        if (userGroupList == null || userGroupList.isEmpty()) {
            userGroupList = new ArrayList<>();
            userGroupList.add(defaultGroup);
        }
        List<Integer> grpIdList = new ArrayList<>();
        for (UserGroupDetails userGroup : userGroupList) {
            // Only ACTIVE memberships are sent, so a user whose groups are all inactive sends an
            // empty group id list.
            if("ACTIVE".equals(userGroup.getGrpMemberStat()))
                grpIdList.add(userGroup.getGroupId());
        }

        feedRequest.setCatgIdList(catgIdList);
        feedRequest.setGrpIdList(grpIdList);
        // No request once the server has reported the last page; removeStopper must run first to
        // load again.
        if (!mReachedLastPage)
            loadFeedsTask(UrlConstants.URL_GETQUESTIONFEED, 3,feedRequest);
    }

    public void loadFeedsTask(String url, int limit, QstnFeedRequest feedRequest) {
        // Loaded ids are attached only after at least one item has arrived.
        if(!mLoadedQstnIdList.isEmpty()){
            feedRequest.setLoadedQstnIdList(mLoadedQstnIdList);
        }
        try {
            feedRequest.setLimit(limit);
            // The last-page flag stays cleared until the response says otherwise.
            mReachedLastPage = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole request object becomes the JSON body of the POST.
        String params = AppConstants.getGson().toJson(feedRequest);
        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Type responseType = new TypeToken<WebResponseWrapper<ListResponse<QstnFeedResponse>>>(){}.getType();
                        WebResponseWrapper<ListResponse<QstnFeedResponse>> webResponse = AppConstants.getGson().fromJson(response,responseType);
                        ListResponse<QstnFeedResponse> serviceResponse = webResponse.getResponse();
                        // The adapter is created on the first response, so it may still be null
                        // before that.
                        if (mAdapter == null) {
                            mAdapter = new FeedsAdapter(getActivity(), new ArrayList<Feed>(), new FeedOnItemClick());
                            mFeedsRecyclerView.setAdapter(mAdapter);
                        }
                        loadingView.setVisibility(View.GONE);
                        if (serviceResponse != null) {
                            // A response without a body leaves the last-page flag false.
                            mReachedLastPage = serviceResponse.isLastPage();
                        }

                        // The empty view shows only when nothing is listed and nothing arrived; a
                        // page with no items on a non-empty list just changes nothing.
                        if ((mAdapter == null || mAdapter.getItemCount() == 0) &&
                                (serviceResponse == null || serviceResponse.getList().isEmpty())) {
                            mView.findViewById(R.id.feed_empty).setVisibility(View.VISIBLE);
                            mFeedsRefreshLayout.setRefreshing(false);
                        } else {
                            mView.findViewById(R.id.feed_empty).setVisibility(View.GONE);
                            // A missing body falls into this branch when items are already shown,
                            // and is treated as an empty page.
                            List<QstnFeedResponse> responseList = serviceResponse == null ? new ArrayList<QstnFeedResponse>() : serviceResponse.getList();
                            for(QstnFeedResponse p : responseList) {
                                Feed feed = new Feed(p);
                                // Items append at the end, keeping server order after earlier
                                // pages.
                                mAdapter.addItem(feed,mAdapter.getItemCount());
                                mList.add(feed);
                                mLoadedQstnIdList.add(feed.getQuestionId());
                            }
                            mAdapter.notifyDataSetChanged();
                            if (mFeedsRefreshLayout != null && mFeedsRefreshLayout.isRefreshing()) {
                                mFeedsRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        if(isAdded())
                            Toast.makeText(getContext(), "Unable to get feeds..", Toast.LENGTH_SHORT).show();
                        try {
                            if (mFeedsRefreshLayout != null && mFeedsRefreshLayout.isRefreshing()) {
                                mFeedsRefreshLayout.setRefreshing(false);
                            }
                            loadingView.setVisibility(View.GONE);
                            // After a failure the empty view shows only if no items are already
                            // listed.
                            if( mAdapter == null || mAdapter.getItemCount()==0) {
                                mView.findViewById(R.id.feed_empty).setVisibility(View.VISIBLE);
                            }else{
                                mView.findViewById(R.id.feed_empty).setVisibility(View.GONE);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                },
                params);
        int socketTimeout = 30000;//30 seconds
        // Volley retries up to 3 times and enlarges the timeout by 1.5 times its current value
        // each time, so 30 s then 75 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
        strRequest.setRetryPolicy(policy);
        // Caching is off so each page is fetched from the server.
        strRequest.setShouldCache(false);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Opens the question screen in fragment_container; the host activity must be a MainActivity.
     */
    public void expandFeed(Feed feed) {
        Fragment qstnFragment = QuestionFragment.newInstance(feed);
        ((MainActivity) getActivity()).changeFragment(R.id.fragment_container, qstnFragment);
    }
}
