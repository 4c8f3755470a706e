/*
 * Template base for the app's dialogs. onCreate sets the layout from getLayoutResId, applies the
 * width, height and dim amount hooks to the window, sets its gravity and clears its background,
 * then calls initView and routes dismissal to onDismiss. Subclasses must supply a layout id. The
 * other hooks default to a centered, wrap-content window dimmed by half that touching outside does
 * not cancel.
 */
package com.pribetia.live.views.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * @ClassName: BaseDialog
 * @Description: dialog的基类
 */

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set before initView, so subclasses' findViewById calls there find the
        // inflated views.
        setContentView(getLayoutResId());
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = getLayoutWidth();
            layoutParams.height = getLayoutHeight();
            layoutParams.dimAmount = getDimAmount();
            window.setAttributes(layoutParams);
            window.setGravity(getGravity());
            // A null background drops the default dialog frame, so only the layout's own
            // background shows.
            window.setBackgroundDrawable(null);
        }
        initView();
        // A Dialog holds one dismiss listener, so a later setOnDismissListener call replaces this
        // one and onDismiss stops being called.
        setOnDismissListener(di -> onDismiss());
        setCanceledOnTouchOutside(canceledOnTouchOutside());
    }

    /**
     * 获取布局文件
     *
     * @return 布局文件的id
     */
    public abstract int getLayoutResId();

    /**
     * 初始化View
     */
    public void initView() {
    }

    /**
     * 获取布局的宽
     *
     * @return 布局的宽
     */
    public int getLayoutWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 获取布局的高
     *
     * @return 布局的高
     */
    public int getLayoutHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * 获取背景的透明度
     *
     * @return 0-1
     */
    public float getDimAmount() {
        return 0.5f;
    }

    /**
     * 对话框消失回调
     */
    public void onDismiss() {
    }

    public boolean canceledOnTouchOutside() {
        return false;
    }
}
