/*
 * Shows two feed tabs, near-me and home, in a ViewPager linked to a TabLayout, and sends an
 * analytics screen view each time the selected page changes. The adapter's getItem serves
 * fragments from mFragmentList by position, and its page count comes from the titles array. The
 * two must therefore be kept in the same order: near-me first, then home. A floating button, shown
 * for logged-in users, opens AskFragment with the title of the visible tab. currentFragment is
 * written both when a page is selected and when the adapter creates a page.
 */
package com.milara.fragment.feeds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.milara.MilaraApplication;
import com.milara.R;
import com.milara.activity.MainActivity;
import com.milara.fragment.ask.AskFragment;

import java.util.ArrayList;
import java.util.List;

public class FeedContainerFragment extends Fragment {

    private static final String TAG = FeedContainerFragment.class.getSimpleName();
    /**
     * Filled through CollectionPagerAdapter.addFragment; an item's index is its tab position.
     */
    public final List<FeedFragment> mFragmentList = new ArrayList<>();


    FrameLayout mFeedContainer;
    FloatingActionButton addQstnButton;
    ViewPager pager;
    TabLayout tabLayout;

    /**
     * Holds the label of the latest page selected or created, used for the tracker's screen name.
     */
    private String currentFragment;

    private Tracker mTracker;

    public static FeedContainerFragment newInstance() {
        Bundle args = new Bundle();
        FeedContainerFragment fragment = new FeedContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment to be attached already, and the application class to be
        // MilaraApplication.
        MilaraApplication application = (MilaraApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feedcontainer, null, false);

        final MainActivity activity = (MainActivity) getActivity();

        mFeedContainer = (FrameLayout) view.findViewById(R.id.feed_container_layout);

        addQstnButton = (FloatingActionButton) view.findViewById(R.id.qstn_addqstn);
        addQstnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFeed(v);
            }
        });

        // When not logged in, the button keeps the visibility the layout gives it.
        if (activity.isLoggedin()) {
            addQstnButton.setVisibility(View.VISIBLE);
        }

        pager = (ViewPager) view.findViewById(R.id.pager);

        CollectionPagerAdapter adapter = new CollectionPagerAdapter(getChildFragmentManager());

        adapter.addFragment(NearmeFeedFragment.newInstance());
        adapter.addFragment(HomeFeedFragment.newInstance());

        pager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both alive, so switching tabs does not recreate
        // them.
        pager.setOffscreenPageLimit(2);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Builds the tabs from the adapter's page titles; this has to come before setupTabIcons,
        // which looks tabs up by index.
        tabLayout.setupWithViewPager(pager);

        setupTabIcons();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Positions other than 0 and 1 leave currentFragment unchanged.
                switch (position) {
                    case 0: {
                        currentFragment  = "NEARME";
                        break;
                    }

                    case 1: {
                        currentFragment = "HOMEFEED";
                        break;
                    }
                }

                Log.i(TAG, "Setting screen: " + currentFragment);
                // The screen name becomes, for example, "Screen~HOMEFEED".
                mTracker.setScreenName("Screen~" + currentFragment);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }


    public class CollectionPagerAdapter extends FragmentPagerAdapter {

        /**
         * Gives both the tab labels and the page count; its order must match mFragmentList.
         */
        private String[] titles = {"NEARME", "HOMEFEED"};

        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    currentFragment  = "NEARME";
                    fragment = mFragmentList.get(position);
                    break;
                case 1:
                    currentFragment  = "HOMEFEED";
                    fragment = mFragmentList.get(position);
                    break;
                case 2:
                    fragment = mFragmentList.get(position);
                    break;
                default:
                    currentFragment  = "NEARME";
                    fragment = mFragmentList.get(0);
                    break;
            }
            return fragment;
        }

        /**
         * The order of calls decides tab order, so it has to follow the titles array.
         */
        public void addFragment(FeedFragment fragment){
            mFragmentList.add(fragment);
        }

        @Override
        public int getCount() {
            // Two pages, matching the two fragments added in onCreateView.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

    private void setupTabIcons() {
        // Index 0 is near-me and index 1 is home, following the adapter's order.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_nearme);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_homelocation);

    }


    public void addFeed(View v) {
        MainActivity activity = (MainActivity) getActivity();
        // The argument is the visible tab's title. For example, "HOMEFEED" is passed when the
        // second tab is showing.
        AskFragment askFragment = AskFragment.newInstance(pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        activity.changeFragment(R.id.fragment_container, askFragment);
    }
}
