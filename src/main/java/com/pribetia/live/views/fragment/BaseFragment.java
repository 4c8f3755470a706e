/*
 * Base for content fragments. onCreateView inflates the subclass layout once, binds ButterKnife,
 * and runs initViews, initData, initEvent and initPresenter in that order. Later calls return the
 * cached root view, and none of those steps run again. It also offers a reused toast, a loading
 * dialog the user cannot cancel, helpers that enable or dim a view, and toolbar title setters.
 */
package com.pribetia.live.views.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import me.jessyan.autosize.internal.CancelAdapt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFragment extends Fragment
        implements Toolbar.OnMenuItemClickListener,CancelAdapt {
    /**
     * Logger named after the runtime subclass's simple name, not BaseFragment.
     */
    public Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    protected FragmentManager mFragmentManager;
    /**
     * Never cleared, so when the fragment is shown again the same view tree and bindings are
     * reused.
     */
    protected View mRootView;
    private Toast mToast;
    protected Context mContext;

    protected Toolbar toolbar;
    protected TextView toolbar_title;
    protected ImageView toolbar_more;

    protected MaterialDialog loadingDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Needs an attached activity; getActivity returns null before attach, and this line would
        // then throw.
        mFragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returning the cached root means the init steps run only once per fragment instance, not
        // once per view creation.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, mRootView);
        initViews(mRootView);
        initData();
        initEvent();
        initPresenter();
        return mRootView;
    }

    protected void initEvent(){}

    protected void initPresenter(){}

    public abstract int getLayoutId();


    public abstract void initViews(View mRootView);


    public abstract void initData();

    public boolean onMenuItemClick(MenuItem item) { return false; }

    public void onNavigationBtnClicked() { }

    /**
     * 短吐司
     *
     * @param str
     */
    public void shortToast(String str) {
        // A single Toast is reused, so a new message replaces the text of a visible toast instead
        // of queuing another.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(str);
        }
        mToast.show();
    }

    /**
     * 通用网络错误提示
     */
    public  void netErrorToast() {
        Toast.makeText(mContext, "连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示通用dialog
     */
    public void showLoadingDialog() {
        // Any previous dialog is dismissed first. cancelable(false) means only
        // dismissLoadingDialog can close this dialog; the back key cannot.
        dismissLoadingDialog();
        loadingDialog = new MaterialDialog.Builder(mContext)
                .content("加载中，请稍候")
                .progress(true, 0)
                .cancelable(false)
                .build();
        loadingDialog.show();
    }

    /**
     * 显示通用dialog
     */
    public void showLoadingDialog(String content) {
        dismissLoadingDialog();
        loadingDialog = new MaterialDialog.Builder(mContext)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .build();
        loadingDialog.show();
    }

    protected void dismissLoadingDialog(){
        if (loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * 根据监听条件变化按钮可触状态
     */
    protected void watchEnable(View view,boolean... watchers){
        // Returns at the first false. For example, watchEnable(btn, true, false, true) dims btn;
        // with no watchers, or all true, it is enabled.
        for (boolean watcher:watchers){
            if (!watcher){
                setAlpha(view,false);
                return;
            }
        }
        setAlpha(view,true);
    }

    /**
     * 设置按钮可触状态
     */
    protected void setAlpha(final View view, final boolean alpha) {
        // Background alpha is 250 of 255 when enabled and 120 when disabled. This needs the view
        // to have a non-null background.
        view.getBackground().setAlpha(alpha ? 250 : 120);
        view.setEnabled(alpha ? true : false);
    }

    /**
     * 判断控件的文字是否为空
     * @param view
     * @return
     */
    protected boolean isEmpty(View view){
        // Any TextView subclass is tested for empty text; any other kind of view returns false, so
        // it counts as not empty.
        if(view instanceof EditText){
            return TextUtils.isEmpty(((EditText) view).getText().toString());
        }else if(view instanceof AppCompatEditText){
            return TextUtils.isEmpty(((AppCompatEditText) view).getText().toString());
        }else if(view instanceof TextView){
            return TextUtils.isEmpty(((TextView) view).getText().toString());
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the loading dialog does not outlive the fragment.
        dismissLoadingDialog();
        super.onDestroy();
    }

    public void setToolbarTitle(String title) {
        if (toolbar_title != null && title != null) {
            toolbar_title.setText(title);
        }
    }

    protected void setUpTitle(String title) {
        if (title != null && toolbar_title != null) {
            toolbar_title.setText(title);
        }
    }

    protected void setUpTitle(int titleRes) {
    }

    public void setBtnStatus(View view, boolean active) {
        // Unlike setAlpha, this fades the whole view, to 1.0 or 0.5, and also toggles clickable as
        // well as enabled.
        float alpha = active ? 1.0f : 0.5f;
        view.setAlpha(alpha);
        view.setClickable(active);
        view.setEnabled(active);
    }

}
