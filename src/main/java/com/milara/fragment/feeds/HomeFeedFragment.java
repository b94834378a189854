/*
 * Loads questions around the location saved in preferences, not the device's live position.
 * populateData clears the paging stop, builds a request from the saved location name, latitude and
 * longitude, and hands it to populateFeedList.
 */
package com.milara.fragment.feeds;

import android.os.Bundle;

import com.milara.dto.QstnFeedRequest;
import com.milara.utils.PreferenceManager;

public class HomeFeedFragment extends FeedFragment{

    public static HomeFeedFragment newInstance() {
        Bundle args = new Bundle();
        HomeFeedFragment fragment = new HomeFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void populateData() {
        removeStopper();
        handleHomeLocation();
    }

    private void handleHomeLocation(){
        QstnFeedRequest feedRequest = new QstnFeedRequest();
        // Created here when onCreateView has not yet set it.
        if(preferenceManager == null)
            preferenceManager = new PreferenceManager(getContext());
        feedRequest.setQstnLocName(preferenceManager.getString("USER_LOC_NAME"));
        feedRequest.setQstnLocLat(preferenceManager.getFloat("USER_LOC_LAT"));
        feedRequest.setQstnLocLong(preferenceManager.getFloat("USER_LOC_LONG"));
        populateFeedList(feedRequest);
    }
}
