package com.pribetia.live.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches the chat input between the soft keyboard and the emoji panel: a touch on the edit box
 * brings the keyboard back in place of an open panel (through the emoji button's handler, which
 * opens and closes the panel), and back closes an open panel first.
 */
public class EmotionKeyboard {

    private Activity mActivity;
    private InputMethodManager mInputManager;
    private View mEmotionLayout;
    private EditText mEditText;
    private View mCheckEmotion;

    private EmotionKeyboard() {
    }

    public static EmotionKeyboard with(Activity activity) {
        EmotionKeyboard keyboard = new EmotionKeyboard();
        keyboard.mActivity = activity;
        keyboard.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return keyboard;
    }

    public EmotionKeyboard setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    public EmotionKeyboard bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.requestFocus();
        mEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && mEmotionLayout.isShown()) {
                // The emoji button's handler switches back to the keyboard and keeps its own
                // icon and state in step.
                if (mCheckEmotion != null) {
                    mCheckEmotion.performClick();
                } else {
                    showSoftInput();
                }
            }
            return false;
        });
        return this;
    }

    public EmotionKeyboard bindToCheckEmotion(View checkEmotion) {
        mCheckEmotion = checkEmotion;
        return this;
    }

    public EmotionKeyboard build() {
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return this;
    }

    /** Hides the emoji panel and shows the keyboard on the edit box. */
    public void showSoftInput() {
        mEmotionLayout.setVisibility(View.GONE);
        mEditText.requestFocus();
        mEditText.post(() -> mInputManager.showSoftInput(mEditText, 0));
    }

    /** True when back only closed the open emoji panel. */
    public boolean interceptBackPress() {
        if (mEmotionLayout.isShown()) {
            mEmotionLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
