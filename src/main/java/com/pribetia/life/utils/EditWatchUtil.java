/*
 * Watches several EditTexts and, on each text change, tells a listener whether all of them are
 * non-empty.
 */
package com.pribetia.life.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditWatchUtil {
    private EditText[] mEditViews;
    private OnCompleteListener onCompleteListener;

    public EditWatchUtil(EditText... editTexts) {
        this.mEditViews = editTexts;
        // Each field gets its own watcher, but every watcher reports the combined state of all the
        // fields.
        initView();
    }

    //初始化监听
    private void initView() {
        for (EditText editText : mEditViews) {
            editText.addTextChangedListener(new MyTextWatcher());
        }
    }

    //监听文本框
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isAllHasContent()) {
                // The listener is called with no null check, so setOnCompleteListener must be
                // called before the user can edit any field.
                onCompleteListener.isComplete(true);
            } else {
                onCompleteListener.isComplete(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    //判断文本是否都不为空
    private boolean isAllHasContent() {
        // The loop stops at the first empty field; when no EditTexts were passed, the result is
        // true.
        for (EditText editText : mEditViews) {
            if (TextUtils.isEmpty(editText.getText().toString())) {
                return false;
            }
        }
        return true;
    }

    //输入完成状态回调
    public interface OnCompleteListener {
        void isComplete(boolean isComplete);
    }

    //设置监听
    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }
}
