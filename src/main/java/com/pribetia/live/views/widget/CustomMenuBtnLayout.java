/*
 * Fills this LinearLayout with one 28 dp image per CustomMenuButton, each with the model's icon
 * and click listener, and hands the created view back to its model. setCustomMenuButtons stores
 * the list and posts the build to the view's message queue, so the build runs after the current
 * work.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.pribetia.live.model.CustomMenuButton;

import java.util.ArrayList;
import java.util.List;

public class CustomMenuBtnLayout extends LinearLayout {
    private Context mContext;
    private List<CustomMenuButton> customMenuButtons;

    public CustomMenuBtnLayout(Context context) {
        super(context);
        mContext = context;
    }

    public CustomMenuBtnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomMenuBtnLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public CustomMenuBtnLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * The constructors don't call this, so the list stays null until this or the setter runs; the
     * builder skips a null or empty list.
     */
    public void initView() {
        customMenuButtons = new ArrayList<>();
    }

    private void initCustomRightTopMenu() {
        if (customMenuButtons != null && customMenuButtons.size() > 0) {
            for (int i = 0; i < customMenuButtons.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(customMenuButtons.get(i).getResId());
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setOnClickListener(customMenuButtons.get(i).getClickListener());
                LayoutParams layoutParams = new LayoutParams(SizeUtils.dp2px(28), SizeUtils.dp2px(28));
                // Each image is inserted at index i with a 12 dp right margin. Repeated builds add
                // to the views already present rather than replacing them.
                layoutParams.rightMargin = SizeUtils.dp2px(12);
                customMenuButtons.get(i).setButton(imageView);
                addView(imageView, i, layoutParams);
            }
        }
    }

    public void setCustomMenuButtons(List<CustomMenuButton> customMenuButtons) {
        this.customMenuButtons = customMenuButtons;
        post(this::initCustomRightTopMenu);
    }

    public void clearCustomMenuButtons() {
        // Only empties the list, which is the caller's own list object; image views already added
        // remain.
        if(this.customMenuButtons != null) {
            this.customMenuButtons.clear();
        }
    }
}
