package com.pribetia.life.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The tab page's search bar. While the page holds the tabs fixed (setFixed(true)), the bar takes
 * every touch itself, so its children don't react.
 */
public class ClickLinearLayout extends LinearLayout {
    private boolean fixed;

    public ClickLinearLayout(Context context) {
        super(context);
    }

    public ClickLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return fixed || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return fixed || super.onTouchEvent(ev);
    }
}
