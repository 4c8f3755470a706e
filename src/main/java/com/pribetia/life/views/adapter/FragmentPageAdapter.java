/*
 * Serves a list of BaseFragment pages to a pager: getItem returns the fragment stored at a
 * position, and the page count follows the list's size. The list is held by reference, not copied.
 */
package com.pribetia.life.views.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pribetia.life.views.fragment.BaseFragment;

import java.util.List;

/** The pages of a tab pager, one fragment each. */
public class FragmentPageAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments;

    public FragmentPageAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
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
