/*
 * Shared behaviour for the life screens on top of AppCompatActivity. onCreate stores the activity
 * as mContext, which the toast, the loading dialog and the share popup use, so subclasses must
 * call super.onCreate before any of them. Subclasses assign mVideoView themselves and then call
 * updateVideo. mSharePopWin is built on the first share and kept for the life of the activity.
 * Hiding the keyboard is opt-in through setKeyboardAutoHide and is checked on each touch in
 * dispatchTouchEvent.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dueeeke.videoplayer.player.VideoView;
import com.pribetia.life.constants.Constants;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.views.widget.SharePopWin;

/** Base of the life screens: toasts, the loading dialog, button states, keyboard, login state. */
public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected VideoView mVideoView;
    protected SharePopWin mSharePopWin;
    protected MaterialDialog loadingDialog;
    private Toast mToast;
    private boolean keyboardAutoHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /** Dark status bar icons on a light bar, or light ones. */
    protected void setStatusBarFontIconDark(boolean isDark) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = isDark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // LAYOUT_STABLE is added in both cases; only the light-status-bar bit changes.
        decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void shortToast(String str) {
        // One Toast is reused, so a new message replaces the one on screen instead of waiting
        // behind it.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(str);
        }
        mToast.show();
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中，请稍候");
    }

    public void showLoadingDialog(String content) {
        // Any dialog still showing is dismissed first, so at most one is up. The user cannot
        // cancel it, so every path that shows it must call dismissLoadingDialog.
        dismissLoadingDialog();
        loadingDialog = new MaterialDialog.Builder(mContext).content(content).progress(true, 0).cancelable(false).build();
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** An inactive view is half transparent and neither clickable nor enabled. */
    public void setBtnStatus(View view, boolean active) {
        // Half alpha marks the inactive look. Clearing both clickable and enabled stops taps even
        // if a later setOnClickListener makes the view clickable again.
        view.setAlpha(active ? 1.0f : 0.5f);
        view.setClickable(active);
        view.setEnabled(active);
    }

    /** Forgets the logged-in user's session and profile. */
    public void clearLoginInfo() {
        PreferencesUtils.setAccount(this, "");
        PreferencesUtils.setUserCode(this, "");
        PreferencesUtils.setUserName(this, "");
        PreferencesUtils.setOrgCode(this, "");
        PreferencesUtils.setOrgName(this, "");
        PreferencesUtils.setAvatarsImg(this, "");
        // The strings are set to empty rather than removed, and the flag goes back to 0. The
        // in-memory token is nulled too, so code that reads Constants.UserAccessToken then sees
        // null.
        PreferencesUtils.setLoginFlag(this, 0);
        Constants.UserAccessToken = null;
    }

    /** When set, a touch outside the focused text field hides the keyboard. */
    public void setKeyboardAutoHide(boolean autoHide) {
        this.keyboardAutoHide = autoHide;
    }

    public void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-down events are checked, and only when the focused view is an EditText; a
        // tap inside that field's visible rectangle keeps the keyboard open.
        if (keyboardAutoHide && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    hideSoftInput(v.getWindowToken());
                }
            }
        }
        // The event is always passed on, so the tap that hides the keyboard still reaches the view
        // under it.
        return super.dispatchTouchEvent(ev);
    }

    /** Shows the share popup (WeChat moments, chat, copy link) for a page at the bottom of the anchor's window. */
    public void showPopWindow(String title, String desc, String url, View anchor) {
        // The popup is built once, from the first call's title, desc and url; later calls reuse it
        // and ignore their arguments.
        if (mSharePopWin == null) {
            SharePopWin.ShareParams shareParams = new SharePopWin.ShareParams();
            shareParams.setTitle(title);
            shareParams.setDesc(desc);
            shareParams.setUrl(url);
            mSharePopWin = new SharePopWin(mContext, shareParams);
        }
        mSharePopWin.show(anchor);
    }

    /** Full-screen player in landscape; a 16:9 player across the width in portrait. */
    protected void updateVideo(boolean isLandscape) {
        if (mVideoView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Integer division, so 720 px wide gives a 405 px player.
        lp.height = isLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDisplayMetrics().widthPixels * 9 / 16;
        mVideoView.setLayoutParams(lp);
    }
}
