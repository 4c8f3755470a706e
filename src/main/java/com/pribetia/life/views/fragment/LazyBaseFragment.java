package com.pribetia.life.views.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * A page that loads its data once, the first time it is visible with its view made (the pager
 * tells visibility through setUserVisibleHint).
 */
public abstract class LazyBaseFragment extends BaseFragment {
    private boolean viewCreated;
    private boolean loaded;

    public abstract void lazyData();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        tryLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLoad();
    }

    private void tryLoad() {
        if (viewCreated && !loaded && getUserVisibleHint()) {
            loaded = true;
            lazyData();
        }
    }
}
