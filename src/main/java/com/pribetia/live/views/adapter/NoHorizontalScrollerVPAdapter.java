/*
 * Serves a fixed list of fragments to the pager by position.
 */
package com.pribetia.live.views.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of a NoHorizontalScrollerViewPager, one fragment each.
 */
public class NoHorizontalScrollerVPAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public NoHorizontalScrollerVPAdapter(FragmentManager fm, List<Fragment> fragments) {
        // With this behaviour only the page on screen reaches RESUMED and the others stop at
        // STARTED, so onResume marks the page the user sees.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
