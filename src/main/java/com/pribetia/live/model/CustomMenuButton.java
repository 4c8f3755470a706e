/*
 * Pairs an image resource id with a click listener for a menu button, and can also hold an
 * ImageView that is set later.
 */
package com.pribetia.live.model;

import android.view.View;
import android.widget.ImageView;

public class CustomMenuButton {
    private int resId;
    private View.OnClickListener clickListener;

    /**
     * Not set by the constructor; it stays null until setButton is called.
     */
    private ImageView button;

    public CustomMenuButton(int resId, View.OnClickListener clickListener) {
        this.resId = resId;
        this.clickListener = clickListener;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ImageView getButton() {
        return button;
    }

    public void setButton(ImageView button) {
        this.button = button;
    }
}
