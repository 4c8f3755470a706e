/*
 * Keeps a set of views dimmed and unclickable while one EditText is empty, enables them once it
 * has text, and shows a toast when the text reaches a maximum length.
 */
package com.pribetia.life.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;

public class EditTextChangeUtils implements TextWatcher {

    private View[] views;
    private int maxLength = 100;

    /**
     * The views start disabled until the first text change; this must run before any edit, since
     * afterTextChanged reads views.
     */
    public void bindView(EditText text, View... views) {
        this.views = views;

        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            view.setAlpha(0.5f);
            view.setClickable(false);
            view.setFocusable(false);
        }
        text.addTextChangedListener(this);
    }

    public void bindView(EditText text, int maxLength, View... views) {
        bindView(text, views);
        // This is set after binding, but only later edits read it, so the order does not matter;
        // the default is 100.
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable) || editable.length() <= 0) {
            for (int i = 0; i < views.length; i++) {
                View view = views[i];
                view.setAlpha(0.5f);
                view.setClickable(false);
                view.setFocusable(false);
            }
        } else {
            for (View view : views) {
                view.setAlpha(1.0f);
                view.setClickable(true);
                view.setFocusable(true);
            }
        }
        //达到最大可输入长度时提示
        if (editable.length() >= maxLength) {
            // The toast shows on every edit while the length is at or above maxLength.
            ToastUtils.showShort("当前内容长度最大为10000！");
        }
    }
}
