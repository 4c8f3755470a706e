/*
 * Scales an image view's height to keep the drawable's aspect ratio at the width the parent
 * offers.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 根据图片宽度占比跳转进行等比例缩放
 */
public class MyMeasureImageView extends AppCompatImageView {

    public MyMeasureImageView(Context context) {
        super(context);
    }

    public MyMeasureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Height is width times intrinsic height over intrinsic width, rounded up: a 300 px
            // width with a 400x200 drawable gives 150. The measure spec mode is not checked.
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
