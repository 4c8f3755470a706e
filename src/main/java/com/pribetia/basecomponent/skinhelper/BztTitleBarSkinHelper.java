/*
 * Reads the title bar's colour and icon resource ids from XML attributes, with defaults, and
 * applies them to the bar. Only the ids are kept, so a later call to applySkin resolves the same
 * ids against the current resources again.
 */
package com.pribetia.basecomponent.skinhelper;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.pribetia.basecomponent.R;
import com.pribetia.basecomponent.widgets.BztTitleBar;

/**
 * The title bar's skinnable attributes: left/right text colours and the left, right and
 * right-text icons. loadFromAttributes keeps their resource ids; applySkin puts them on the bar.
 */
public class BztTitleBarSkinHelper {
    private final BztTitleBar view;
    private int leftColorRes;
    private int rightColorRes;
    private int leftIconRes;
    private int rightIconRes;
    private int rightTextIconRes;

    public BztTitleBarSkinHelper(BztTitleBar view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // With defStyleRes 0, values come only from attrs and from the style the defStyleAttr
        // theme attribute points to.
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.BztTitleBar, defStyleAttr, 0);
        // Text colours default to a shared colour and the left icon to a back icon. The two right
        // icons default to 0, meaning none.
        leftColorRes = a.getResourceId(R.styleable.BztTitleBar_bzt_tb_left_text_color, com.pribetia.studentres.R.color.studentres_color_city_text_1);
        rightColorRes = a.getResourceId(R.styleable.BztTitleBar_bzt_tb_right_text_color, com.pribetia.studentres.R.color.studentres_color_city_text_1);
        leftIconRes = a.getResourceId(R.styleable.BztTitleBar_bzt_tb_left_icon, R.drawable.base_icon_title_back);
        rightIconRes = a.getResourceId(R.styleable.BztTitleBar_bzt_tb_right_icon, 0);
        rightTextIconRes = a.getResourceId(R.styleable.BztTitleBar_bzt_tb_right_text_icon, 0);
        // Recycled before applying; the ids are plain ints, so nothing needs the TypedArray
        // afterwards.
        a.recycle();
        applySkin();
    }

    public void applySkin() {
        Resources res = view.getResources();
        // A zero id is skipped, so the bar keeps what it had. For example, without
        // bzt_tb_right_icon, no right icon is set.
        if (leftColorRes != 0) {
            view.setLeftColor(res.getColor(leftColorRes));
        }
        if (rightColorRes != 0) {
            view.setRightColor(res.getColor(rightColorRes));
        }
        if (leftIconRes != 0) {
            view.setLeftIcon(res.getDrawable(leftIconRes));
        }
        if (rightIconRes != 0) {
            view.setRightIcon(res.getDrawable(rightIconRes));
        }
        if (rightTextIconRes != 0) {
            view.setRightTextIcon(res.getDrawable(rightTextIconRes));
        }
    }
}
