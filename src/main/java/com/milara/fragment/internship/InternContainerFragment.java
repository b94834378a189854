/*
 * Shows internship categories as a tabbed pager. onCreateView inflates the layout, attaches a
 * CollectionPagerAdapter to the ViewPager and then hands the pager to a PagerSlidingTabStrip,
 * which draws one tab per page from the adapter's titles. The adapter keys a map of title arrays
 * by an intern type string, and the array for its type sets both the page count and each tab's
 * label.
 */
package com.milara.fragment.internship;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.milara.R;
import com.milara.activity.MainActivity;

import java.util.HashMap;

public class InternContainerFragment extends android.support.v4.app.Fragment {


    private Fragment homeFragment;
    private Fragment groupFragment;
    private Fragment nearMeFragment;
    private String currentFragment;


    public InternContainerFragment() {
        super();
    }

    /**
     * The empty Bundle is attached so that getArguments returns a Bundle rather than null for any
     * code that later reads or adds arguments.
     */
    public static InternContainerFragment newInstance() {
        Bundle args = new Bundle();
        InternContainerFragment containerFragment = new InternContainerFragment();
        containerFragment.setArguments(args);
        return containerFragment;
    }



    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interncontainer, null, false);

        final MainActivity activity = (MainActivity) getActivity();


        final ViewPager pager = (ViewPager) view.findViewById(R.id.intern_pager);
        // The child fragment manager makes the pages nested fragments of this fragment, so their
        // lifecycle follows this fragment rather than the hosting activity.
        final CollectionPagerAdapter pagerAdapter = new CollectionPagerAdapter(getChildFragmentManager(), "");
        pager.setAdapter(pagerAdapter);

        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.intern_tabs);
        // This must come after setAdapter, because the tab strip reads the pager's adapter when it
        // is attached and throws if the pager has none.
        tabs.setViewPager(pager);


        return view;
    }


    /**
     * Maps each category key to its tab titles and serves the titles for the single key chosen at
     * construction.
     */
    public class CollectionPagerAdapter extends FragmentPagerAdapter {
        private String internType;
        private HashMap<String, String[]> titlesMap = new HashMap<>();

        /**
         * Keys are upper case and the lookups in getCount and getPageTitle match them exactly, so
         * "designing" finds no titles.
         */
        public CollectionPagerAdapter(FragmentManager fm, String internType) {
            super(fm);
            titlesMap.put("PROGRAMMING", new String[]{"Quality Analyst", "Frontend", "Backend"});
            titlesMap.put("DESIGNING", new String[]{"UI", "UX", "Visual Designer"});
            titlesMap.put("MARKETING", new String[]{"Marketing"});
            this.internType = internType;
        }

        @Override
        public Fragment getItem(int i) {
            return null;
        }

        @Override
        public int getCount() {
            // The page count is the length of the title array for internType. A key that is not in
            // the map gives no pages.
            return titlesMap.containsKey(internType) ? titlesMap.get(internType).length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Precondition: the type is a map key and position is below getCount. For example,
            // "DESIGNING" with position 2 gives "Visual Designer".
            return titlesMap.get(internType)[position];
        }
    }
}
