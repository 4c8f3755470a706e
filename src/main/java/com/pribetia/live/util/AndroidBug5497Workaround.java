/*
 * assistActivity hooks a global layout listener on the first child of the activity's content view.
 * On each layout the listener compares the bottom of the visible window frame with the last one
 * seen and resizes that child when it has changed.
 */
package com.pribetia.live.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps the content above the soft keyboard in full-screen / translucent-status windows, where
 * adjustResize does not work: the content's height follows the visible part of the window.
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    /**
     * Starts at 0, so the first layout with a visible frame always sets the height.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        // When the content has no child, nothing is hooked.
        if (childOfContent != null) {
            childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            int fullHeight = childOfContent.getRootView().getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
            // Example: root 2000 and visible bottom 1200 gives 800 > 500, so the child gets 1200;
            // a bottom of 1900 gives 100, so it gets 2000.
            lp.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : fullHeight;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
