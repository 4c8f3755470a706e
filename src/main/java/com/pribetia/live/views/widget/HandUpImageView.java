/*
 * Adds nothing to AppCompatImageView; its three constructors pass straight to the parent, so it
 * behaves as a plain image view that layouts can name.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The hand-up button's image. */
public class HandUpImageView extends AppCompatImageView {

    public HandUpImageView(Context context) {
        super(context);
    }

    public HandUpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandUpImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
