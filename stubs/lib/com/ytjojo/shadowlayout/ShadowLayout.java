/*
 * Stand-in for ShadowLayout (com.ytjojo.shadowlayout), which no registry serves: a FrameLayout
 * that lays out its child as the library does, without drawing the shadow.
 */
package com.ytjojo.shadowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {

    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
