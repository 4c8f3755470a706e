/*
 * Shows the local camera preview for a co-host ("mic") push and streams it through
 * QiNiuCustomPushHelper. initView inflates the layout once, detaches the needed views from the
 * inflated root and builds the helper; startPush later moves the preview, and in blind-preview
 * mode the cover, into this view before pushing. The hosting Context must implement
 * IContainViewCall, which receives closeMicPush requests from the camera-open callback, the tap
 * menu and the force-off-mic observer message. A one-second scheduled task and a ResponseDelivery
 * listener keep running until onDestroy stops them.
 */
package com.pribetia.live.views.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.R;
import com.pribetia.live.constants.PushBuildConfig;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.manager.ObserversResultCall;
import com.pribetia.live.message.response.ICommonEventDelivery;
import com.pribetia.live.message.response.ResponseDelivery;
import com.pribetia.live.opengl.camera.CameraView;
import com.pribetia.live.util.NetworkUtils;
import com.pribetia.live.util.ScreenUtils;
import com.pribetia.live.util.qn.QiNiuCustomPushHelper;
import com.pribetia.live.views.activity.BztLiveRoomActivity;
import com.pribetia.live.views.interface4view.IContainViewCall;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BztLivePushView extends RelativeLayout implements View.OnClickListener, ObserversResultCall {
    /**
     * Starts as true and is flipped before each switchCamera call, so the value passed is always
     * the camera being switched to.
     */
    private boolean isFrontCamera = true;
    private QiNiuCustomPushHelper qiNiuPushHelper;
    private Context mContext;
    private CameraView mCameraPreviewSurfaceView;
    private ViewGroup mRootView;
    private View mViewCover;
    private TextView tvDesc;
    private TextView tvFailDesc;
    private TextView tvFailReTry;
    private ImageView ivCover;
    private IContainViewCall mIContainViewCall;

    private int index;
    /**
     * Stays 0 unless the three-argument constructor receives two positive sizes; the helper is
     * built with whatever these hold when initView runs.
     */
    private int previewWidth;
    private int previewHeight;
    private ScheduledThreadPoolExecutor orientationExecutor;
    private ICommonEventDelivery mEventDelivery;


    public BztLivePushView(Context context, int previewWidth, int previewHeight) {
        super(context);
        // Both sizes must be positive to be kept; for example (720, 0) leaves both at 0.
        if (previewWidth > 0 && previewHeight > 0) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
        }
        // Runs after the sizes are assigned because initView passes them to the push helper's
        // constructor.
        initView(context);
    }

    public BztLivePushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BztLivePushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        // Registers for the force-off-mic message that resultCall handles; onStop removes it by
        // the same key.
        ObservableManager.getInstance().registerObserver(this, new String[]{"BZT:MESSAGE_CLASS_FORCE_OFF_MIC"});
        // Inflated without a parent so that its children can be pulled out and attached to this
        // view one by one.
        mRootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bzt_live_item_live_q_push_view_2, null);
        mCameraPreviewSurfaceView = mRootView.findViewById(R.id.cameraPreview_surfaceView);
        mCameraPreviewSurfaceView.setOnClickListener(this);
        // When the camera reports that it did not open, the host is asked to end the mic push.
        mCameraPreviewSurfaceView.setOpenCallback(open -> {
            if (!open && mIContainViewCall != null) {
                mIContainViewCall.closeMicPush();
            }
        });
        tvDesc = mRootView.findViewById(R.id.tv_desc);
        ivCover = mRootView.findViewById(R.id.iv_cover);
        // Clears this layout, then detaches tvDesc and ivCover from the inflated root so that the
        // root no longer holds them.
        removeAllViews();
        mRootView.removeView(tvDesc);
        mRootView.removeView(ivCover);


        // Cover shown over the preview in blind-preview mode, carrying the failure text, a retry
        // label and a camera-closed image.
        mViewCover = LayoutInflater.from(context).inflate(R.layout.bzt_live_item_live_play_bg, null);
        tvFailReTry = mViewCover.findViewById(R.id.tv_fail_retry);
        tvFailDesc = mViewCover.findViewById(R.id.tv_fail_desc);
        tvFailDesc.setText("连麦加载失败");
        LayoutParams imageParams = (LayoutParams) mViewCover.findViewById(R.id.iv_cover).getLayoutParams();
        ((ImageView) mViewCover.findViewById(R.id.iv_cover)).setImageResource(R.drawable.bzt_live_img_camera_close);
        ((ImageView) mViewCover.findViewById(R.id.iv_cover)).setBackgroundColor(getResources().getColor(R.color.bzt_live_color_cccccc));
        mRootView.removeView(mViewCover);
        // Checked before the cast so that a host without the callback fails with an
        // IllegalStateException rather than a ClassCastException.
        if (!(context instanceof IContainViewCall)) {
            throw new IllegalStateException("所在的Activity必须实现mIContainViewCall接口!");
        }
        mIContainViewCall = (IContainViewCall) context;
        qiNiuPushHelper = new QiNiuCustomPushHelper(mContext, mCameraPreviewSurfaceView, mIContainViewCall, previewWidth, previewHeight);
        if (orientationExecutor == null) {
            orientationExecutor = new ScheduledThreadPoolExecutor(1);
        }
        // Every second, with no initial delay, posts an orientation refresh to the UI thread
        // unless blind preview is on. mContext must be an Activity for this cast to succeed.
        orientationExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(() -> {
                    if (!PushBuildConfig.getInstance().isBlindPreview()) {
                        notifyOrientationChanged();
                    }
                });
            }
        }, 0, 1, TimeUnit.SECONDS);
        // The listener is kept in mEventDelivery so that onDestroy can unregister the same
        // instance.
        ResponseDelivery.getInstance().addEventListener(mEventDelivery = new ICommonEventDelivery() {
            @Override
            public void resumePlay() {

            }

            @Override
            public void onOutLive() {
                // On leaving the live room this pauses the preview, stops and destroys the push,
                // then clears the retry flag and both invitation flags in the shared
                // PushBuildConfig.
                BztLivePushView.this.onPause();
                BztLivePushView.this.stopPush();
                PushBuildConfig.getInstance().setReTryOffMic(false);
                PushBuildConfig.getInstance().setCameraInvited(false);
                PushBuildConfig.getInstance().setMicInvited(false);
            }
        });
    }

    public void initData(int index) {
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // The switch-camera item appears only when blind preview is off. The close item appears
        // only when the view is narrower than the screen, meaning it is shown as a small window
        // rather than at full width.
        if (v.getId() == R.id.cameraPreview_surfaceView) {
            BottomMenuListDialog.BottomMenuBuilder builder = new BottomMenuListDialog.BottomMenuBuilder();
            if (!PushBuildConfig.getInstance().isBlindPreview()) {
                builder.addItem("切换摄像头", getResources().getColor(R.color.bzt_live_color_333333), true, dialog -> {
                    isFrontCamera = !isFrontCamera;
                    qiNiuPushHelper.switchCamera(isFrontCamera);
                });
            }
            if (getMeasuredWidth() < ScreenUtils.getScreenWidth(mContext)) {
                builder.addItem("关闭上麦", getResources().getColor(R.color.bzt_live_color_333333), true, dialog -> {
                    // The width is checked again when the item is chosen, because the view may
                    // have been resized after the menu was shown.
                    if (getMeasuredWidth() < ScreenUtils.getScreenWidth(mContext)) {
                        mIContainViewCall.closeMicPush();
                    }
                });
            }
            // This cast requires the host to be a BztLiveRoomActivity.
            builder.build().show(((BztLiveRoomActivity) mContext).getSupportFragmentManager());
        }
    }

    /**
     * Returns early with a toast when the network is unavailable or the URL is empty.
     */
    public void startPush(String pushUrl) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showShort("网络不可用");
            return;
        }
        if (TextUtils.isEmpty(pushUrl)) {
            ToastUtils.showShort("推流地址为空");
            return;
        }
        // addView throws if the child still has a parent, so the preview is removed from the
        // inflated root first.
        mRootView.removeView(mCameraPreviewSurfaceView);
        this.addView(mCameraPreviewSurfaceView);

        // In blind preview the cover is added after the preview, so it is drawn on top of it;
        // otherwise it is kept out of this view.
        if (PushBuildConfig.getInstance().isBlindPreview()) {
            mRootView.removeView(mViewCover);
            this.addView(mViewCover);
        } else {
            mRootView.removeView(mViewCover);
        }
        if (qiNiuPushHelper != null) {
            qiNiuPushHelper.startPush(pushUrl);
        }
    }

    /**
     * Besides stopping, this destroys the helper while keeping the reference, so later calls still
     * go to the same helper instance.
     */
    public void stopPush() {
        if (qiNiuPushHelper != null) {
            qiNiuPushHelper.stopPush();
            qiNiuPushHelper.onDestroy();
        }
    }

    /**
     * Releases the helper, stops the orientation task with shutdownNow and unregisters the event
     * listener. The executor field is set to null so that a second call skips the shutdown.
     */
    public void onDestroy() {
        if (qiNiuPushHelper != null) {
            qiNiuPushHelper.onDestroy();
        }
        if (orientationExecutor != null && !orientationExecutor.isShutdown()) {
            orientationExecutor.shutdownNow();
            orientationExecutor = null;
        }
        ResponseDelivery.getInstance().removeEventListener(mEventDelivery);
    }

    public void setVideoDesc(String desc) {
        tvDesc.setText(desc);
    }

    /**
     * Toggling visibility only has an effect on screen when startPush has attached the cover in
     * blind mode.
     */
    public void blindPreview(boolean isBlind) {
        if (isBlind) {
            mViewCover.setVisibility(VISIBLE);
        } else {
            mViewCover.setVisibility(GONE);
        }
        if (qiNiuPushHelper != null) {
            qiNiuPushHelper.blindPreview(isBlind);
        }
    }

    public void muteVoice(boolean isMuteVoice) {
        if (qiNiuPushHelper != null) {
            qiNiuPushHelper.muteVoice(isMuteVoice);
        }
    }

    /**
     * Stops the push locally before telling the host; resultCall uses this for the force-off-mic
     * message.
     */
    public void closeMicPush() {
        if (mIContainViewCall != null) {
            qiNiuPushHelper.stopPush();
            mIContainViewCall.closeMicPush();
        }
    }

    public void onResume() {
        if (qiNiuPushHelper != null) {
            qiNiuPushHelper.onResume();
        }
    }

    public void onPause() {
        if (qiNiuPushHelper != null) {
            qiNiuPushHelper.onPause();
        }
    }

    /**
     * Unlike onPause, which only pauses, this unregisters the observer key and then stops and
     * destroys the helper.
     */
    public void onStop() {
        ObservableManager.getInstance().removeObserver("BZT:MESSAGE_CLASS_FORCE_OFF_MIC");
        if (qiNiuPushHelper != null) {
            qiNiuPushHelper.stopPush();
            qiNiuPushHelper.onDestroy();
        }
    }

    public void switchStreamMode(boolean isOpenStream) {
        if (qiNiuPushHelper != null) {
            qiNiuPushHelper.switchStreamMode(isOpenStream);
        }
    }

    public void notifyOrientationChanged() {
        if (qiNiuPushHelper != null) {
            qiNiuPushHelper.notifyOrientationChanged();
        }
    }

    public void switchBeauty(boolean isOpenBeauty) {
        if (qiNiuPushHelper != null) {
            qiNiuPushHelper.switchBeauty(isOpenBeauty);
        }
    }

    public QiNiuCustomPushHelper getQiNiuPushHelper() {
        return qiNiuPushHelper;
    }

    /**
     * Small windows get size 10 for both labels; large ones get 14 for the retry label and 12 for
     * the description. These are sp values, the default unit of setTextSize.
     */
    public void setViewCover(boolean isBigSize) {
        if (!isBigSize) {
            tvFailReTry.setTextSize(10);
            tvFailDesc.setTextSize(10);
        } else {
            tvFailReTry.setTextSize(14);
            tvFailDesc.setTextSize(12);
        }
    }

    @Override
    public Object resultCall(String result, Object[] args) {
        // Only the force-off-mic key is handled; other keys are ignored, and the method always
        // returns null.
        switch (result) {
            case "BZT:MESSAGE_CLASS_FORCE_OFF_MIC":
                closeMicPush();
                break;
        }
        return null;
    }

    /**
     * 获取视图
     */
    private BztLivePushView getView() {
        return this;
    }
}
