/*
 * Reuses its parent's name and description form and, once the description is posted, swaps the
 * settings list back into fragment_container.
 */
package com.milara.fragment.settings;

import android.os.Bundle;

import com.milara.R;
import com.milara.activity.MainActivity;
import com.milara.fragment.UserDescriptionFragment;

/**
 * Name and description, opened from SettingsFragment; after saving, the settings list is shown
 * again.
 */
public class UserDescSettingsFragment extends UserDescriptionFragment {

    public static UserDescSettingsFragment newInstance(String calledFrom) {
        Bundle args = new Bundle();
        UserDescSettingsFragment fragment = new UserDescSettingsFragment();
        args.putString("FRAGMENT_CALLED_FROM", calledFrom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Casts the host to MainActivity, so this fragment must only be shown inside that activity.
     */
    @Override
    protected void onUserDescPosted() {
        ((MainActivity) getActivity()).changeFragment(R.id.fragment_container, SettingsFragment.newInstance());
    }
}
