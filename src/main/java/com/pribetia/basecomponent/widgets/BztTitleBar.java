/*
 * A title bar view that inflates a fixed layout and reads text, colors, pixel sizes and visibility
 * flags from XML attributes into fields. initView then pushes those fields onto the child views.
 * Some setters store a field and call initView again to reapply every field; others touch one
 * child view directly. Tapping the left icon or left text finishes the enclosing Activity unless a
 * listener is set, while the right-side views do nothing without one. Skin changes are forwarded
 * to a helper built from the same attribute set.
 */
package com.pribetia.basecomponent.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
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

import com.pribetia.basecomponent.R;
import com.pribetia.basecomponent.skinhelper.BztTitleBarSkinHelper;
import com.pribetia.basecomponent.utils.StatusBarUtil;

import skin.support.widget.SkinCompatSupportable;

/**
 * 公共-标题栏
 */
public class BztTitleBar extends FrameLayout implements SkinCompatSupportable{

    private BztTitleBarSkinHelper skinHelper;

    //title soft setting
    private boolean titleVisible;
    /**
     * Visibility flags, read from attributes. Defaults are true for the title and left icon and
     * false for the rest; rightTextIconVisible can only come from its attribute, as no setter
     * changes it.
     */
    private boolean leftTextVisible;
    private boolean rightTextVisible;
    private boolean leftIconVisible;
    private boolean rightIconVisible;
    private boolean rightTextIconVisible;
    private String title;
    private String leftText;
    private String rightText;
    /**
     * Text sizes, in pixels already resolved from dimension attributes, so initView applies them
     * with COMPLEX_UNIT_PX.
     */
    private int titleSize;
    private int leftSize;//unit:px
    private int rightSize;//unit:px
    /**
     * leftColor and rightColor are not read from attributes; they keep their value until a color
     * setter assigns them.
     */
    private int titleColor;
    private int leftColor;
    private int rightColor;
    private int backgroundColor;
    private Drawable leftIcon;
    private Drawable rightIcon;
    private Drawable rightTextIcon;
    /**
     * A null listener means the default action: finishing the Activity on the left, nothing on the
     * right.
     */
    private OnClickListener leftIconListener;
    private OnClickListener rightIconListener;
    private OnClickListener leftTextListener;
    private OnClickListener rightTextListener;

    //View
    private TextView tvCenter;
    private TextView tvLeft;
    private TextView tvRight;
    private ImageView ivLeft;
    private ImageView ivRight;
    private LinearLayout llTitleBar;

    public BztTitleBar(Context context) {
        this(context, null);
    }

    public BztTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Only this constructor inflates the layout and finds the child views; views built with
        // the three-argument one have no children, so setters that call initView need this one.
        LayoutInflater.from(context).inflate(R.layout.base_common_layout_title_bar, this);
        // The helper gets the raw attribute set and defStyleAttr 0, which matches the value passed
        // to super above.
        skinHelper = new BztTitleBarSkinHelper(this);
        skinHelper.loadFromAttributes(attrs,0);
        tvCenter = findViewById(R.id.tv_title_bar_center);
        tvLeft = findViewById(R.id.tv_title_bar_left);
        tvRight = findViewById(R.id.tv_title_bar_right);
        ivLeft = findViewById(R.id.iv_title_bar_left);
        ivRight = findViewById(R.id.iv_title_bar_right);
        llTitleBar = findViewById(R.id.ll_title_bar);

        //设置自适应状态栏的高度
        if(null != llTitleBar){
            StatusBarUtil.setPaddingSmart(context, llTitleBar);
        }
        // The order matters: child views are found first, fields are filled from attributes
        // second, and only then does initView copy those fields onto the views.
        getAttributes(context, attrs);
        initView();
        initEvent();
    }

    public BztTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reapplies every field to the child views on each call, so a change made directly on a view
     * through the getters is overwritten by the next setter that calls initView.
     */
    private void initView(){
        //设置background颜色
        llTitleBar.setBackgroundColor(backgroundColor);
        //设置标题
        if(!TextUtils.isEmpty(title)){
            tvCenter.setText(title);
        }
        if(!TextUtils.isEmpty(leftText)){
            tvLeft.setText(leftText);
        }
        if(!TextUtils.isEmpty(rightText)){
            tvRight.setText(rightText);
        }
        //设置字体颜色
        tvCenter.setTextColor(titleColor);
        tvLeft.setTextColor(leftColor);
        tvRight.setTextColor(rightColor);
        //设置右侧icon
        tvRight.setCompoundDrawables(null, null, rightTextIconVisible ? rightTextIcon : null, null);
        //设置text size
        tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftSize);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSize);
        //设置icon
        ivLeft.setImageDrawable(leftIcon);
        ivRight.setImageDrawable(rightIcon);
        //是否展示
        tvCenter.setVisibility(titleVisible ? VISIBLE : GONE);
        tvLeft.setVisibility(leftTextVisible ? VISIBLE : GONE);
        tvRight.setVisibility(rightTextVisible ? VISIBLE : GONE);
        ivLeft.setVisibility(leftIconVisible ? VISIBLE : GONE);
        ivRight.setVisibility(rightIconVisible ? VISIBLE : GONE);
    }

    /**
     * A null context returns early, leaving every field at its Java default (false, 0, null). A
     * null attrs still works and yields all the fallback values below.
     */
    private void getAttributes(Context context, AttributeSet attrs){
        if(context == null){
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BztTitleBar);
        //设置文本
        title = a.getString(R.styleable.BztTitleBar_bzt_tb_title);
        leftText = a.getString(R.styleable.BztTitleBar_bzt_tb_left_text);
        rightText = a.getString(R.styleable.BztTitleBar_bzt_tb_right_text);
        //设置颜色
        titleColor = a.getColor(R.styleable.BztTitleBar_bzt_tb_title_color, getResources().getColor(com.pribetia.studentres.R.color.studentres_color_city_text_1));
        backgroundColor = a.getColor(R.styleable.BztTitleBar_bzt_tb_title_background, getResources().getColor(com.pribetia.studentres.R.color.studentres_color_city_white));
        //设置文字大小
        titleSize = a.getDimensionPixelSize(R.styleable.BztTitleBar_bzt_tb_title_size, getResources().getDimensionPixelSize(com.pribetia.studentres.R.dimen.studentres_dimen_text_important1));
        leftSize = a.getDimensionPixelSize(R.styleable.BztTitleBar_bzt_tb_left_text_size, getResources().getDimensionPixelSize(com.pribetia.studentres.R.dimen.studentres_dimen_text_important2));
        rightSize = a.getDimensionPixelSize(R.styleable.BztTitleBar_bzt_tb_right_text_size,getResources().getDimensionPixelSize(com.pribetia.studentres.R.dimen.studentres_dimen_text_important2));
        //设置显隐
        titleVisible = a.getBoolean(R.styleable.BztTitleBar_bzt_tb_title_visible, true);
        leftIconVisible = a.getBoolean(R.styleable.BztTitleBar_bzt_tb_left_icon_visible, true);
        rightIconVisible = a.getBoolean(R.styleable.BztTitleBar_bzt_tb_right_icon_visible, false);
        leftTextVisible = a.getBoolean(R.styleable.BztTitleBar_bzt_tb_left_text_visible, false);
        rightTextVisible = a.getBoolean(R.styleable.BztTitleBar_bzt_tb_right_text_visible, false);
        rightTextIconVisible = a.getBoolean(R.styleable.BztTitleBar_bzt_tb_right_text_icon_visible, false);
        // The TypedArray must be recycled once read, and no value may be taken from it after this
        // point.
        a.recycle();

    }

    /**
     * Each listener field is read at click time, not captured here, so setters called after
     * construction still take effect.
     */
    private void initEvent(){
        ivLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the left icon finishes the host, so the view must be inflated
                // with a context that wraps an Activity.
                if(leftIconListener == null) {
                    findActivity(getContext()).finish();
                }else
                    leftIconListener.onClick(v);
            }
        });
        tvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same default as the left icon: without a listener, tapping the left text closes
                // the host Activity.
                if(leftTextListener == null){
                    findActivity(getContext()).finish();
                }else
                    leftTextListener.onClick(v);
            }
        });
        ivRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightIconListener != null) {
                    rightIconListener.onClick(v);
                }
            }
        });
        tvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightTextListener != null){
                    rightTextListener.onClick(v);
                }
            }
        });
    }

    /**
     * Walks the wrapper chain through getBaseContext. For a theme wrapper around an Activity, the
     * first pass unwraps it and the second returns the Activity. A chain with no Activity ends at
     * a non-wrapper and yields null.
     */
    private static Activity findActivity(Context context){
        while(context instanceof ContextWrapper){
            if(context instanceof Activity){
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setLeftIconListener(OnClickListener listener){
        leftIconListener = listener;
    }

    public void setLeftTextListener(OnClickListener listener){
        leftTextListener = listener;
    }

    public void setRightIconListener(OnClickListener listener){
        rightIconListener = listener;
    }

    public void setRightTextListener(OnClickListener listener){
        rightTextListener = listener;
    }

    /**
     * Calls initView, which skips empty text, then sets the text directly. setTitle("") therefore
     * still clears an earlier title, and null clears it too.
     */
    public void setTitle(String title) {
        this.title = title;
        initView();
        tvCenter.setText(title);
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        initView();
        tvLeft.setText(leftText);
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        initView();
        tvRight.setText(rightText);
    }

    /**
     * Each visibility setter stores its flag and reapplies everything, which throws if the child
     * views were never found.
     */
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

    /**
     * Sets the same field as setRightColor but goes through initView, with no null check on the
     * views.
     */
    public void setRightTextColor(int color){
        this.rightColor = color;
        initView();
    }

    /**
     * Changes only the image; whether it shows still depends on leftIconVisible. The null check
     * covers views built with the three-argument constructor.
     */
    public void setLeftIcon(Drawable leftIcon) {
        this.leftIcon = leftIcon;
        if(null != ivLeft){
            ivLeft.setImageDrawable(leftIcon);
        }
    }

    /**
     * Updates only the left text color, leaving other views untouched, unlike the initView-based
     * setters.
     */
    public void setLeftColor(int color){
        leftColor = color;
        if(tvLeft != null){
            tvLeft.setTextColor(color);
        }
    }

    public void setRightIcon(Drawable rightIcon) {
        this.rightIcon = rightIcon;
        if(null != ivRight){
            ivRight.setImageDrawable(rightIcon);
        }
    }

    /**
     * The icon appears only when rightTextIconVisible was set by attribute; otherwise the right
     * compound drawable is cleared to null.
     */
    public void setRightTextIcon(Drawable drawRight){
        this.rightTextIcon = drawRight;
        if(null != tvRight){
            tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, rightTextIconVisible ? rightTextIcon : null, null);
        }
    }

    /**
     * Guarded single-view update; the stored color is reapplied by any later initView call.
     */
    public void setRightColor(int color){
        rightColor = color;
        if(tvRight != null){
            tvRight.setTextColor(color);
        }
    }

    /**
     * Stores the color so later initView calls keep it, and paints the inner layout rather than
     * this FrameLayout.
     */
    public void setBackgrounColor(int color){
        backgroundColor = color;
        if(llTitleBar != null){
            llTitleBar.setBackgroundColor(color);
        }
    }

    /**
     * 获取rightBtn
     * @return
     */
    public TextView getTvRight(){
        // Returns the inflated child, which is null when the three-argument constructor was used.
        return tvRight;
    }

    /**
     * 获取LeftBtn
     * @return
     */
    public TextView getTvLeft(){
        return tvLeft;
    }

    /**
     * 获取LeftIcon
     * @return
     */
    public ImageView getIvLeft(){
        // The left icon already carries the default finish-on-click listener; setting a listener
        // here replaces it, along with any leftIconListener.
        return ivLeft;
    }

    /**
     * 获取rigt icon
     * @return
     */
    public ImageView getIvRight(){
        return ivRight;
    }

    /**
     * Invoked on a skin change; the helper decides what to reapply.
     */
    @Override
    public void applySkin() {
        // The helper is created only in the two-argument constructor, so it is null for views
        // built with the three-argument one.
        if(null != skinHelper){
            skinHelper.applySkin();
        }
    }
}
