package com.milara.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.milara.fragment.OverlayFragment;

/**
 * The three first-run overlay pages: help, countdown and route (OverlayFragment picks the layout
 * by position).
 */
public class OverlayPagerAdapter extends FragmentPagerAdapter {

    /**
     * OverlayFragment gets positions 0 to 2 only, so this must match the layouts it picks from.
     */
    private static final int PAGE_COUNT = 3;

    public OverlayPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only when the manager holds no fragment for the position
     * yet, so each page is built once.
     */
    @Override
    public Fragment getItem(int position) {
        return OverlayFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
