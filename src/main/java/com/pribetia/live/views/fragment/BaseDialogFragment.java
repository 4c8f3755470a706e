/*
 * Base for dialog fragments used during a live session. It registers an event listener with
 * ResponseDelivery in onCreate and removes it in onDestroy, so that leaving the live session calls
 * each subclass's dismissCommitDialog. It also offers a replaceable loading dialog and keyboard
 * helpers. show and dismiss are overridden to broadcast showing and dismissed events through
 * ObservableManager. A flag keeps the dismissed broadcast to one per show, even though dismiss can
 * be reached several times.
 */
package com.pribetia.live.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.message.response.ICommonEventDelivery;
import com.pribetia.live.message.response.ResponseDelivery;

import me.jessyan.autosize.internal.CancelAdapt;

public abstract class BaseDialogFragment extends DialogFragment implements CancelAdapt {

    /**
     * Static, so this one monitor object is shared by every instance of every subclass.
     */
    protected static final byte[] MESSAGE_LOCK = new byte[0];
    protected MaterialDialog mProgressDialog;
    protected Activity mContext;
    /**
     * Reset by show and set by dismiss, so the dismissed broadcast goes out at most once per show,
     * even when onCancel and onDismiss both call dismiss.
     */
    private boolean mDismissNotified;
    private ICommonEventDelivery mEventDelivery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading-dialog builders use mContext, so they cannot be used before onCreate has
        // run.
        mContext = getActivity();
        // A new listener is registered on each onCreate and removed in onDestroy. When the live
        // session ends, the subclass's dismissCommitDialog runs.
        ResponseDelivery.getInstance().addEventListener(mEventDelivery = new ICommonEventDelivery() {
            @Override
            public void onOutLive() {
                dismissCommitDialog();
            }

            @Override
            public void resumePlay() {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ResponseDelivery.getInstance().removeEventListener(mEventDelivery);
    }

    /**
     * Called from the session-ended listener, possibly while the dialog is not showing, so
     * implementations must cope with a detached state.
     */
    public abstract void dismissCommitDialog();

    /**
     * 短吐司
     *
     * @param str
     */
    public void shortToast(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    protected void showLoadingDialog(String content) {
        // Any dialog still showing is closed first, so each overload leaves at most one loading
        // dialog. progress(true, 0) gives an indeterminate spinner, and cancelable(true) lets the
        // back key close it.
        dismissLoadingDialog();
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .content(content).progress(true, 0).cancelable(true).build();
        mProgressDialog.show();
    }

    protected void showLoadingDialog(String title, String content) {
        dismissLoadingDialog();
        mProgressDialog = new MaterialDialog.Builder(mContext).title(title)
                .content(content).progress(true, 0).cancelable(true).build();
        mProgressDialog.show();
    }

    protected void showLoadingDialog(String title, String content,
                                     boolean indeterminate, boolean cancelable) {
        dismissLoadingDialog();
        mProgressDialog = new MaterialDialog.Builder(mContext).title(title)
                .content(content).progress(indeterminate, 0).cancelable(cancelable).build();
        mProgressDialog.show();
    }


    protected void dismissLoadingDialog() {
        // Dismisses only a showing dialog; the field keeps the old instance until the next show
        // replaces it.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }


    /**
     * 隐藏键盘
     *
     * @param view
     */
    protected void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 弹起键盘,并自动聚焦到该控件,让光标闪烁
     *
     * @param view
     */
    protected void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Focus is requested first so the input method has a target view before showSoftInput
            // is asked to open the keyboard.
            view.requestFocus();
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    /**
     * 获取输入框字符串
     *
     * @param editText
     * @return
     */
    protected String getEditValue(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * 点击外围消息框取消就不会再弹出
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Both onCancel and onDismiss end in dismiss, so every closing path reaches the single
        // dismissed broadcast guarded by mDismissNotified.
        super.onCancel(dialog);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // super.show is not called. The fragment is added in its own transaction, and
        // commitAllowingStateLoss avoids an exception when the state is already saved, at the cost
        // of losing the add if state is later restored. The flag is reset and the showing event
        // broadcast before the add.
        mDismissNotified = false;
        ObservableManager.getInstance().notifyObserver("liveChatEditShowingDistribute");
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // The dialog is dismissed first, and the broadcast follows only on the first dismiss since
        // the last show.
        super.dismiss();
        if (!mDismissNotified) {
            mDismissNotified = true;
            ObservableManager.getInstance().notifyObserver("liveChatEditDismissDistribute");
        }
    }

}
