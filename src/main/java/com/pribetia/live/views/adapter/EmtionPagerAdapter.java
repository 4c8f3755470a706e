/*
 * Pages a fixed list of prebuilt GridViews in a ViewPager. Each page object is the GridView
 * itself: it is added on instantiate and removed on destroy, so isViewFromObject is an identity
 * check. The page count is the held list's current size.
 */
package com.pribetia.live.views.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * @表情adapter
 */

public class EmtionPagerAdapter extends PagerAdapter {
    private List<GridView> list_views;

    public EmtionPagerAdapter(List<GridView> list_views) {
        this.list_views = list_views;
    }

    @Override
    public int getCount() {
        return list_views.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(list_views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(list_views.get(position));
        return list_views.get(position);
    }

}
