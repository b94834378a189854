/*
 * Loads questions near the device's current position. For a first-login user, or when location is
 * off, it instead shows four fixed tutorial items built locally without any request. Otherwise
 * LocationUtils finds the current location and reports it through locnHandler, which builds the
 * request and hands it to populateFeedList, so the network load begins only after that message
 * arrives.
 */
package com.milara.fragment.feeds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.milara.activity.MainActivity;
import com.milara.adapter.FeedsAdapter;
import com.milara.dto.QstnFeedRequest;
import com.milara.dto.QstnFeedResponse;
import com.milara.utils.LocationUtils;

import java.util.ArrayList;
import java.util.Date;

public class NearmeFeedFragment extends FeedFragment {


    public static NearmeFeedFragment newInstance() {
        Bundle args = new Bundle();
        NearmeFeedFragment fragment = new NearmeFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The no-argument Handler runs messages on the looper of the thread that creates the fragment;
     * it reads the address, latitude and longitude from the message bundle.
     */
    Handler locnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle locnData = msg.getData();
            String address = locnData.getString("DATA_ADDRESS");
            double locnLat = locnData.getDouble("DATA_LATITUDE");
            double locnLong = locnData.getDouble("DATA_LONGITUDE");
            QstnFeedRequest feedRequest = new QstnFeedRequest();
            feedRequest.setQstnLocName(address);
            feedRequest.setQstnLocLat(locnLat);
            feedRequest.setQstnLocLong(locnLong);
            populateFeedList(feedRequest);
        }
    };


    @Override
    public void populateData() {
        // First login skips both removeStopper and the location lookup.
        if( "LOGINSTATE_FIRSTLOGIN".equals( preferenceManager.getString("USER_LOGINSTATE"))){
            loadTutorialFeed();
        }else{
            removeStopper();
            MainActivity activity = (MainActivity) getActivity();
            // With location off, a toast is shown and the tutorial items are listed in place of a
            // feed.
            if (!LocationUtils.isLocationEnabled(getActivity())) {
                Toast.makeText(getActivity(), "Please enable location", Toast.LENGTH_SHORT).show();
                loadingView.setVisibility(View.GONE);
                loadTutorialFeed();
            }else {
                new LocationUtils(activity).handleCurrentLocation(locnHandler);
            }
        }
    }

    /**
     * The items use negative question ids and go only into the adapter, not mList or
     * mLoadedQstnIdList, so they never appear among the loaded ids sent to the server; only
     * FULL_REFRESH clears them.
     */
    private void loadTutorialFeed(){
        String userName = preferenceManager.getString("USER_NAME");
        QstnFeedResponse tutorialResponse = new QstnFeedResponse();
        tutorialResponse.setQuestionId(-1);
        // The greeting includes the saved user name.
        tutorialResponse.setQuestion("Hello "+userName+" this is a nearme feed. Click me");
        tutorialResponse.setPosterI(-1);
        tutorialResponse.setUserName("bot");
        tutorialResponse.setCreated(new Date());
        tutorialResponse.setDistance(0.0f);
        tutorialResponse.setQstnLocName("location");
        tutorialResponse.setQstnEmergency(202);
        tutorialResponse.setReplyCnt(0);
        QstnFeedResponse tutorialResponse1 = new QstnFeedResponse();
        tutorialResponse1.setQuestionId(-2);
        tutorialResponse1.setQuestion("Best hospital around here for Neuro surgery");
        tutorialResponse1.setPosterI(-2);
        tutorialResponse1.setUserName("Arun Mehta");
        tutorialResponse1.setCreated(new Date());
        tutorialResponse1.setDistance(0.0f);
        tutorialResponse1.setQstnLocName("location");
        tutorialResponse1.setQstnEmergency(202);
        tutorialResponse1.setReplyCnt(3);
        QstnFeedResponse tutorialResponse2 = new QstnFeedResponse();
        tutorialResponse2.setQuestionId(-2);
        tutorialResponse2.setQuestion("Know any good mechanic here ??");
        tutorialResponse2.setPosterI(-2);
        tutorialResponse2.setUserName("Priya Desai");
        tutorialResponse2.setCreated(new Date());
        tutorialResponse2.setDistance(0.0f);
        tutorialResponse2.setQstnLocName("Sanjaynagar,bangalore");
        tutorialResponse2.setQstnEmergency(202);
        tutorialResponse2.setReplyCnt(0);
        QstnFeedResponse tutorialResponse3 = new QstnFeedResponse();
        tutorialResponse3.setQuestionId(-2);
        tutorialResponse3.setQuestion("Good homemade tiffin service in this area");
        tutorialResponse3.setPosterI(-2);
        tutorialResponse3.setUserName("Priya Desai");
        tutorialResponse3.setCreated(new Date());
        tutorialResponse3.setDistance(0.0f);
        tutorialResponse3.setQstnLocName("Sanjaynagar,bangalore");
        tutorialResponse3.setQstnEmergency(202);
        tutorialResponse3.setReplyCnt(0);

        // No response may have arrived yet, so the adapter is created here if needed.
        if (mAdapter == null) {
            mAdapter = new FeedsAdapter(getActivity(), new ArrayList<Feed>(), new FeedOnItemClick());
            mFeedsRecyclerView.setAdapter(mAdapter);
        }
        loadingView.setVisibility(View.GONE);
        mAdapter.addItem(new Feed(tutorialResponse), mAdapter.getItemCount());
        mAdapter.addItem(new Feed(tutorialResponse1), mAdapter.getItemCount());
        mAdapter.addItem(new Feed(tutorialResponse2), mAdapter.getItemCount());
        mAdapter.addItem(new Feed(tutorialResponse3), mAdapter.getItemCount());
        mAdapter.notifyDataSetChanged();
        // No network response will stop the refresh spinner on this path, so it is stopped here.
        if (mFeedsRefreshLayout != null && mFeedsRefreshLayout.isRefreshing()) {
            mFeedsRefreshLayout.setRefreshing(false);
        }
        loadingView.setVisibility(View.GONE);
    }

}
