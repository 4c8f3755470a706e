/*
 * Builds a title bar with a centre title, left and right text, and left and right icons, all
 * configured from BztTitleBar XML attributes. The constructor inflates the layout, pads the bar,
 * reads the attributes, applies them and wires the clicks, in that order, because initView uses
 * the fields that getAttributes fills. Each setter changes one stored field and reruns initView,
 * which re-applies every field. Left clicks finish the hosting Activity unless a listener is set,
 * while right clicks do nothing without one.
 */
package com.pribetia.live.views.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribetia.live.R;
import com.pribetia.live.util.StatusBarUtil;

public class BztTitleBar extends FrameLayout {

    private  TextView tvCenter;
    private  TextView tvLeft;
    private  TextView tvRight;
    private  ImageView ivLeft;
    private  ImageView ivRight;
    private  LinearLayout llTitleBar;

    // Attributes

    private String title;
    private String leftText;
    private String rightText;

    private int titleColor;
    private int leftColor;
    private int rightColor;

    private int titleSize;
    private int leftSize;
    private int rightSize;

    private int leftIcon;
    private int rightIcon;
    private int rightTextIcon;
    private int backgroundColor;

    private boolean titleVisible;
    private boolean leftIconVisible;
    private boolean rightIconVisible;
    private boolean leftTextVisible;
    private boolean rightTextVisible;
    private boolean rightTextIconVisible;

    private OnClickListener leftIconListener;
    private OnClickListener leftTextListener;
    private OnClickListener rightIconListener;
    private OnClickListener rightTextListener;

    public BztTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated with this view as its parent, so its children can be found with
        // this view's findViewById.
        LayoutInflater.from(context).inflate(R.layout.bzt_live_base_common_layout_title_bar, this);

        tvCenter = findViewById(R.id.tv_title_bar_center);
        tvLeft = findViewById(R.id.tv_title_bar_left);
        tvRight = findViewById(R.id.tv_title_bar_right);
        ivLeft = findViewById(R.id.iv_title_bar_left);
        ivRight = findViewById(R.id.iv_title_bar_right);
        llTitleBar = findViewById(R.id.ll_title_bar);

        if (llTitleBar != null) {
            StatusBarUtil.setPaddingSmart(context,llTitleBar);
        }

        // Attributes must be read before initView, which applies them, and initEvent comes last
        // once the child views are configured.
        getAttributes(context, attrs);

        initView();

        initEvent();
    }

    /**
     * Every call re-applies all fields. Empty or null text leaves the previous text in place
     * instead of clearing it; for example, setTitle("") after setTitle("Home") still shows "Home".
     */
    private void initView() {

        llTitleBar.setBackgroundColor(backgroundColor);

        if (!TextUtils.isEmpty(title)) {
            tvCenter.setText(title);
        }
        if (!TextUtils.isEmpty(leftText)) {
            tvLeft.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            tvRight.setText(rightText);
        }

        tvCenter.setTextColor(titleColor);
        tvLeft.setTextColor(leftColor);
        tvRight.setTextColor(rightColor);

        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size. The icon is loaded even when hidden, so rightTextIcon must be a valid
        // drawable id.
        Drawable imgRightTextIcon = getResources().getDrawable(rightTextIcon);
        imgRightTextIcon.setBounds(0, 0, imgRightTextIcon.getMinimumWidth(), imgRightTextIcon.getMinimumHeight());

        tvRight.setCompoundDrawables(null, null, rightTextIconVisible ? imgRightTextIcon : null, null);

        // The sizes are pixel values from getDimensionPixelSize, so COMPLEX_UNIT_PX keeps them
        // from being scaled a second time as sp.
        tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftSize);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSize);

        ivLeft.setImageDrawable(getResources().getDrawable(leftIcon));
        ivRight.setImageDrawable(getResources().getDrawable(rightIcon));

        // GONE is used so that hidden parts take up no space in the bar.
        tvCenter.setVisibility(titleVisible ? VISIBLE : GONE);
        tvLeft.setVisibility(leftTextVisible ? VISIBLE : GONE);
        tvRight.setVisibility(rightTextVisible ? VISIBLE : GONE);
        ivLeft.setVisibility(leftIconVisible ? VISIBLE : GONE);
        ivRight.setVisibility(rightIconVisible ? VISIBLE : GONE);

    }

    /**
     * 获取属性信息
     */
    private void getAttributes(Context context, AttributeSet attrs) {
        if (context == null) {
            return;
        }

        // Defaults: the title and left icon are visible; the right icon, both side texts and the
        // right-text icon are hidden. Text colours fall back to the title colour and the
        // background to white.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BztTitleBar);

        title = ta.getString(R.styleable.BztTitleBar_bzt_tb_title);
        leftText = ta.getString(R.styleable.BztTitleBar_bzt_tb_left_text);
        rightText = ta.getString(R.styleable.BztTitleBar_bzt_tb_right_text);

        titleColor = ta.getColor(R.styleable.BztTitleBar_bzt_tb_title_color, getResources().getColor(R.color.bzt_live_color_title));
        leftColor = ta.getColor(R.styleable.BztTitleBar_bzt_tb_left_text_color, getResources().getColor(R.color.bzt_live_color_title));
        rightColor = ta.getColor(R.styleable.BztTitleBar_bzt_tb_right_text_color, getResources().getColor(R.color.bzt_live_color_title));
        backgroundColor = ta.getColor(R.styleable.BztTitleBar_bzt_tb_title_background, getResources().getColor(R.color.bzt_live_color_white));

        // Each size falls back to a dimension resource, converted to whole pixels.
        titleSize = ta.getDimensionPixelSize(R.styleable.BztTitleBar_bzt_tb_title_size, getResources().getDimensionPixelSize(R.dimen.studentres_dimen_text_important1));
        leftSize = ta.getDimensionPixelSize(R.styleable.BztTitleBar_bzt_tb_left_text_size, getResources().getDimensionPixelSize(R.dimen.studentres_dimen_text_important2));
        rightSize = ta.getDimensionPixelSize(R.styleable.BztTitleBar_bzt_tb_right_text_size, getResources().getDimensionPixelSize(R.dimen.studentres_dimen_text_important2));

        leftIcon = ta.getResourceId(R.styleable.BztTitleBar_bzt_tb_left_icon, R.drawable.bzt_live_icon_black_return);
        rightIcon = ta.getResourceId(R.styleable.BztTitleBar_bzt_tb_right_icon, R.drawable.bzt_live_icon_more_s);
        rightTextIcon = ta.getResourceId(R.styleable.BztTitleBar_bzt_tb_right_text_icon, R.drawable.bzt_live_icon_down_high);

        titleVisible = ta.getBoolean(R.styleable.BztTitleBar_bzt_tb_title_visible, true);
        leftIconVisible = ta.getBoolean(R.styleable.BztTitleBar_bzt_tb_left_icon_visible, true);
        rightIconVisible = ta.getBoolean(R.styleable.BztTitleBar_bzt_tb_right_icon_visible, false);
        leftTextVisible = ta.getBoolean(R.styleable.BztTitleBar_bzt_tb_left_text_visible, false);
        rightTextVisible = ta.getBoolean(R.styleable.BztTitleBar_bzt_tb_right_text_visible, false);
        rightTextIconVisible = ta.getBoolean(R.styleable.BztTitleBar_bzt_tb_right_text_icon_visible, false);

        // The TypedArray is recycled only after every value has been copied into a field, since it
        // must not be read afterwards.
        ta.recycle();
    }


    private void initEvent() {

        // With no listener set, tapping the left icon or the left text finishes the Activity;
        // getContext() must be an Activity, or the cast throws a ClassCastException.
        ivLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftIconListener == null) {
                    ((Activity) getContext()).finish();
                } else {
                    leftIconListener.onClick(v);
                }
            }
        });

        tvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftTextListener == null) {
                    ((Activity) getContext()).finish();
                } else {
                    leftTextListener.onClick(v);
                }
            }
        });

        // The right side has no default action, so a tap is dropped until a listener is set.
        ivRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightIconListener != null) {
                    rightIconListener.onClick(v);
                }
            }
        });

        tvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightTextListener != null) {
                    rightTextListener.onClick(v);
                }
            }
        });
    }


    /**
     * The handlers read the listener at click time, so setting one replaces the default finish,
     * and passing null restores it.
     */
    public void setLeftIconListener(OnClickListener listener) {
        this.leftIconListener = listener;
    }

    public void setLeftTextListener(OnClickListener listener) {
        this.leftTextListener = listener;
    }

    public void setRightIconListener(OnClickListener listener) {
        this.rightIconListener = listener;
    }

    public void setRightTextListener(OnClickListener listener) {
        this.rightTextListener = listener;
    }

    /**
     * Each setter reruns all of initView, which reloads every drawable and resets every colour,
     * size and visibility from the stored fields.
     */
    public void setTitle(String title) {
        this.title = title;
        initView();
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        initView();
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        initView();
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
        initView();
    }

    public void setLeftTextVisible(boolean leftTextVisible) {
        this.leftTextVisible = leftTextVisible;
        initView();
    }

    public void setRightTextVisible(boolean rightTextVisible) {
        this.rightTextVisible = rightTextVisible;
        initView();
    }

    public void setLeftIconVisible(boolean leftIconVisible) {
        this.leftIconVisible = leftIconVisible;
        initView();
    }

    public void setRightIconVisible(boolean rightIconVisible) {
        this.rightIconVisible = rightIconVisible;
        initView();
    }


    public void setRightTextColor(int rightColor) {
        this.rightColor = rightColor;
        initView();
    }

    /**
     * Takes a drawable resource id that initView passes to getDrawable; an invalid id makes it
     * throw Resources.NotFoundException.
     */
    public void setRightIcon(int rightIcon) {
        this.rightIcon = rightIcon;
        initView();
    }

    /**
     * Changes made directly through the returned views are overwritten by the next setter call,
     * because initView reapplies the stored colour, icon, visibility and any non-empty text.
     */
    public ImageView getIvRight() {
        return ivRight;
    }

    public TextView getTvRight() {
        return tvRight;
    }
}
