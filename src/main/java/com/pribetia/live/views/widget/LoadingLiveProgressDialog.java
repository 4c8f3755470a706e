/*
 * Full-window loading dialog that can switch to a failure panel with a retry button. Progress, max
 * and message set before onCreate are cached in fields and applied when the layout exists. The
 * logo is loaded from logoUrl when flagAllowLoGo is 1 and from the bundled drawable otherwise.
 * failReTry hides the loading panel, and a retry tap restores it and passes the bar's current
 * progress to the registered OnBtbClickListener.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pribetia.live.R;
import com.pribetia.live.util.BztImageLoader;

/**
 * @描述:带失败重试的加载进度对话框
 */
public class LoadingLiveProgressDialog extends AlertDialog {

    //等待动画
    private ProgressBar mProgress;
    private Handler mViewUpdateHandler;
    private TextView mProgressMessage;
    /**
     * Fields prefixed with m hold values set before onCreate, waiting to be applied there.
     */
    private CharSequence mMessage;
    private boolean mHasStarted;
    private int mProgressVal;
    private int mMax;

    private TextView btnRetry;
    private TextView tvFailReason;
    private LinearLayout llFailResult;
    private LinearLayout llContain;
    private ImageView ivLogo;
    private Context mContext;
    private OnBtbClickListener mOnBtbClickListener;
    private String logoUrl;
    /**
     * Only the value 1 selects the remote logo at logoUrl.
     */
    private int flagAllowLoGo;


    /**
     * 初始化dialog
     *
     * @param context context
     */
    public LoadingLiveProgressDialog(Context context, String logoUrl, int flagAllowLoGo) {
        super(context);
        mContext = context;
        this.logoUrl = logoUrl;
        this.flagAllowLoGo = flagAllowLoGo;
    }

    public void setProgressStyle(int style) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bzt_live_common_progress_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is stretched to MATCH_PARENT on both axes and its background drawable is
        // removed, so the layout controls the whole screen.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        getWindow().setBackgroundDrawable(null);

        //自定义布局
        llContain = (LinearLayout) findViewById(R.id.ll_contain);
        llFailResult = (LinearLayout) findViewById(R.id.ll_fail_result);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        mProgress = findViewById(R.id.progress);
        tvFailReason = (TextView) findViewById(R.id.tv_fail_reason);
        btnRetry = (TextView) findViewById(R.id.btn_retry);
        mProgressMessage = findViewById(R.id.progress_message);

        // Created in onCreate, which runs on the main thread, so messages are handled there. Every
        // message, whatever its content, sets the message view to the same fixed text.
        mViewUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mProgressMessage.setText("\u6b63\u5728\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u2026");
            }
        };

        onProgressChanged();
        if (mMessage != null) {
            setMessage(mMessage);
        }
        // Only positive cached values are replayed, so a cached 0 behaves like an unset value.
        if (mMax > 0) {
            setMax(mMax);
        }
        if (mProgressVal > 0) {
            setProgress(mProgressVal);
        }
        if (flagAllowLoGo == 1) {
            new BztImageLoader.Builder(mContext)
                    .into(ivLogo)
                    .build()
                    .load(logoUrl);

        } else {
            new BztImageLoader.Builder(mContext)
                    .into(ivLogo)
                    .build()
                    .load(R.drawable.bzt_live_live_logo);

        }
        // Touches outside cannot dismiss it, since the window covers the whole screen.
        setCanceledOnTouchOutside(false);

    }

    private void onProgressChanged() {
        // The handler is created in onCreate. Callers reach this only once mProgress shows the
        // dialog has been created.
        mViewUpdateHandler.sendEmptyMessage(0);
    }

    /**
     * Gets the maximum allowed progress value.
     *
     * @return the maximum allowed progress value
     */
    public int getMax() {
        // Before creation, the cached value is returned, which is 0 if setMax was never called.
        if (mProgress != null) {
            return mProgress.getMax();
        }
        return mMax;
    }

    /**
     * Sets the maximum allowed progress value.
     *
     * @param max the maximum allowed progress value
     */
    public void setMax(int max) {
        // Before onCreate the value is cached; afterwards it goes straight to the bar and triggers
        // the handler update.
        if (mProgress != null) {
            mProgress.setMax(max);
            onProgressChanged();
        } else {
            mMax = max;
        }
    }

    /**
     * Sets the current progress.
     *
     * @param value the current progress, a value between 0 and {@link #getMax()}
     */
    public void setProgress(int value) {
        // Progress set before the dialog is created is cached. The cache is applied in
        // onCreate.
        if (mProgress != null) {
            mProgress.setProgress(value);
            onProgressChanged();
        } else {
            mProgressVal = value;
        }
    }


    @Override
    public void setMessage(CharSequence message) {
        // Before onCreate the text is cached and applied there.
        if (mProgressMessage != null) {
            mProgressMessage.setText(message);
        } else {
            mMessage = message;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHasStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHasStarted = false;
    }

    @Override
    public void show() {
        super.show();
        mHasStarted = true;
    }

    /**
     * Needs the views from onCreate, so call it only after the dialog has been shown. Each call
     * replaces the retry click listener.
     */
    public void failReTry(String msg) {
        llContain.setVisibility(View.GONE);
        llFailResult.setVisibility(View.VISIBLE);
        tvFailReason.setText(msg);

        btnRetry.setOnClickListener(view -> {
            llContain.setVisibility(View.VISIBLE);
            llFailResult.setVisibility(View.GONE);
            // A retry tap needs a listener set through setOnBtbClickListener; it receives the
            // bar's progress at the moment of the tap.
            mOnBtbClickListener.onBtnClick(mProgress.getProgress());
        });
    }

    public void setOnBtbClickListener(OnBtbClickListener onBtbClickListener) {
        mOnBtbClickListener = onBtbClickListener;
    }

    /**
     * Notified on retry with the progress value from before the failure.
     */
    public interface OnBtbClickListener {
        public void onBtnClick(int lastProgress);
    }
}
