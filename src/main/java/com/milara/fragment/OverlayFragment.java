/*
 * Shows one of three emergency overlay layouts, chosen by the position that newInstance stores in
 * the arguments. onAttach keeps the host activity as an Overlay listener when the activity
 * implements that interface.
 */
package com.milara.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milara.R;
import com.milara.interfaces.Overlay;

/**
 * A fragment class for emergency help overlays
 */

public class OverlayFragment extends Fragment {
    public Overlay mListener;

    public OverlayFragment() {
    }

    public static OverlayFragment newInstance(int pos) {
        OverlayFragment myFragment = new OverlayFragment();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            // If the activity is not an Overlay, the cast throws, the exception is dropped, and
            // mListener stays null.
            mListener = (Overlay) activity;
        } catch(ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // -1 is the default when no position was stored; it, and any value other than 0, 1 or 2,
        // falls through to return null, which leaves the fragment without a view.
        int pos = getArguments().getInt("position", -1);

        if (pos == 0) {
            return inflater.inflate(R.layout.emergency_help_overlay_layout, container, false);
        } else if (pos == 1) {
            return inflater.inflate(R.layout.emergency_cowndown_overlay_layout, container, false);
        } else if (pos == 2) {
            return inflater.inflate(R.layout.emergency_route_overlay_layout, container, false);
        }
        return null;
    }
}
