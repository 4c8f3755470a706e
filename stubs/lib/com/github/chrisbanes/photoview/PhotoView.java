/*
 * Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview, not served): the zoomable image
 * view; here a plain ImageView that fits the picture in, as PhotoView shows it before a zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
