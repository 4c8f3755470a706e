package com.pribetia.basecomponent.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Moves a bar that is drawn under a translucent status bar down by the status bar's height. */
public class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Adds the status bar's height to the view's top padding (and to a fixed height). */
    public static void setPaddingSmart(Context context, View view) {
        if (view == null) {
            return;
        }
        int h = getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += h;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h, view.getPaddingRight(), view.getPaddingBottom());
    }
}
