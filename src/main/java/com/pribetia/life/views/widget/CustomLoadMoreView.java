package com.pribetia.life.views.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.pribetia.life.R;

/** The row a catalogue shows while more items load. */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.life_view_load_more;
    }
}
