/*
 * Gives pager pages the same toast, keyboard and logout helpers as BaseActivity. mContext is set
 * in onAttach, so the toast needs an attached fragment. hideSoftInput does nothing before attach
 * or without a token.
 */
package com.pribetia.life.views.fragment;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pribetia.life.views.activity.BaseActivity;

/** Base of the life pages shown in the tab pagers. */
public class BaseFragment extends Fragment {
    protected Context mContext;
    private Toast mToast;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * One Toast per fragment is reused, so a new message replaces the one showing.
     */
    public void shortToast(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(str);
        }
        mToast.show();
    }

    public void hideSoftInput(IBinder token) {
        if (token != null && mContext != null) {
            InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** Forgets the logged-in user, as the screen does. */
    public void clearLoginInfo() {
        // Only a BaseActivity host clears the login; any other host, or none, leaves it as it is.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).clearLoginInfo();
        }
    }
}
