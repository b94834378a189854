/*
 * Shows the settings menu. Three rows open the description, category and location settings
 * screens, each created with the "SETTINGS" tag and swapped into fragment_container through
 * MainActivity.changeFragment.
 */
package com.milara.fragment.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milara.R;
import com.milara.activity.MainActivity;

public class SettingsFragment extends Fragment {

    MainActivity mActivity;
    RelativeLayout mLocnContainerView;
    RelativeLayout mCatgContainerView;
    RelativeLayout mUserDescContainerView;

    /**
     * The arguments bundle is left empty; nothing in this class reads it.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onAttach and cleared in onDetach; each row's click handler does nothing while
     * detached, so mActivity is never used then.
     */
    boolean isActivityAttached = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isActivityAttached = true;
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isActivityAttached = false;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, null, false);

        mUserDescContainerView= (RelativeLayout) view.findViewById(R.id.settings_desccont);
        mCatgContainerView= (RelativeLayout) view.findViewById(R.id.settings_categoriescont);
        mLocnContainerView= (RelativeLayout) view.findViewById(R.id.settings_locationcont);

        mUserDescContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityAttached) {
                    UserDescSettingsFragment userDescFragment = UserDescSettingsFragment.newInstance("SETTINGS");
                    mActivity.changeFragment(R.id.fragment_container, userDescFragment);
                }
            }
        });

        mCatgContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityAttached) {
                    CategorySettingsFragment categoriesFragment = CategorySettingsFragment.newInstance("SETTINGS");
                    mActivity.changeFragment(R.id.fragment_container, categoriesFragment);
                }
            }
        });

        mLocnContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityAttached) {
                    // The "SETTINGS" tag makes LocationSettingsFragment show the saved home
                    // location and request a feed refresh after posting, rather than switching to
                    // the feed.
                    LocationSettingsFragment locationFragment = LocationSettingsFragment.newInstance("SETTINGS");
                    mActivity.changeFragment(R.id.fragment_container, locationFragment);
                }
            }
        });


        return view;
    }
}
