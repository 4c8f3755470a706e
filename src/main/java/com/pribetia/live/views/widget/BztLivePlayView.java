/*
 * Hosts one live stream inside a RelativeLayout: an IjkVideoView plays the URL, and a description
 * bar sits above it. Two overlays are swapped in and out of the video view as playback moves on: a
 * cover/retry layer and a progress layer. Playback goes through playLiveVideo or playWithMode,
 * then player callbacks. onPrepared removes the overlays, and onError retries twice before showing
 * the retry panel. The view's tag picks the behaviour: the camera tag, the screen tag, or any
 * other value, which is sent on as a mic stream id. A touch opens a bottom menu that asks the host
 * activity, which must implement IContainViewCall, to make this view the main view or to switch
 * the speaker. A listener registered with ResponseDelivery stops or resumes the stream on room
 * events.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pribetia.live.R;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.PullInfoConfig;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.LiveHandsMicManager;
import com.pribetia.live.message.response.ICommonEventDelivery;
import com.pribetia.live.message.response.ResponseDelivery;
import com.pribetia.live.player.BztPlayerModel;
import com.pribetia.live.util.BztImageLoader;
import com.pribetia.live.util.DisplayUtil;
import com.pribetia.live.util.HandleUrlUtils;
import com.pribetia.live.util.NetworkUtils;
import com.pribetia.live.util.ScreenUtils;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.views.activity.BztLiveRoomActivity;
import com.pribetia.live.views.interface4view.IContainViewCall;
import com.pribetia.live.views.interface4view.ILiveChatMsgListener;
import com.socks.library.KLog;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView;

/**
 * Registers itself as the player's error, prepared and info listener, and handles the retry
 * gesture passed in through ILiveChatMsgListener.
 */
public class BztLivePlayView extends RelativeLayout implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener, ILiveChatMsgListener {

    private Logger logger = LoggerFactory.getLogger(BztLivePlayView.class);

    private IjkVideoView mIjkVideoView;
    private LinearLayout llRetry;
    private RelativeLayout rlFailRetry;
    private ImageView ivRetry, ivCover;
    private TextView tvFailReTry, tvDesc;
    /**
     * Taken from the Context in initView, so it is the host activity; construction throws when the
     * context does not implement it.
     */
    private IContainViewCall mIContainViewCall;
    private TextView tvFailDesc;
    private RelativeLayout rlDesc;
    /**
     * Inflated with no parent and used only as a source: its video view and description bar are
     * moved out of it into this layout.
     */
    private ViewGroup mRootView;
    private BztPlayerModel bztPlayerModel;
    private Context mContext;
    /**
     * index is passed back to the host by swapMainView. mPlayViewType chooses the screen or camera
     * images and text; the two XML constructors leave it at 0.
     */
    private int index, mPlayViewType;
    private BottomMenuListDialog.BottomMenuBuilder bottomMenuBuilder;
    private BottomMenuListDialog mBottomMenuListDialog;
    /**
     * Set true by stopPlay, by a final error or by the menu toggle on camera views. While true,
     * onPrepared keeps the overlays on screen.
     */
    private boolean isCloseSpeaker = false;
    private MyMeasureImageView ivAboveCover;
    /**
     * Both overlays are added as children of the video view, so they draw over the video frame.
     */
    private View mViewCover, mProgressView;

    /**
     * The builder made here is replaced each time a menu is built in initEvent.
     */
    public BztLivePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomMenuBuilder = new BottomMenuListDialog.BottomMenuBuilder();
        initView(context);
    }

    public BztLivePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bottomMenuBuilder = new BottomMenuListDialog.BottomMenuBuilder();
        initView(context);
    }

    /**
     * Used when views are created in code; liveType is stored before initView runs because
     * initView reads it to pick the cover image.
     */
    public BztLivePlayView(Context context, int liveType) {
        super(context);
        bottomMenuBuilder = new BottomMenuListDialog.BottomMenuBuilder();
        this.mPlayViewType = liveType;
        initView(context);
    }

    public int getPlayViewType() {
        return mPlayViewType;
    }

    private void initView(Context context) {
        mContext = context;
        mRootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bzt_live_item_live_player_view, null);
        mIjkVideoView = mRootView.findViewById(R.id.cloud_video_view);

        rlDesc = mRootView.findViewById(R.id.rl_desc);
        tvDesc = rlDesc.findViewById(R.id.tv_desc);

        ivAboveCover = rlDesc.findViewById(R.id.iv_above_cover);
        ivAboveCover.setVisibility(View.GONE);
        mProgressView = LayoutInflater.from(context).inflate(R.layout.bzt_live_item_progress_view, null);
        // A view can have only one parent, so both children are detached from the inflated root
        // before being added here. The video view goes first so the description bar draws over it.
        removeAllViews();
        mRootView.removeView(mIjkVideoView);
        mRootView.removeView(rlDesc);
        addView(mIjkVideoView);
        addView(rlDesc);

        mViewCover = LayoutInflater.from(mContext).inflate(R.layout.bzt_live_item_live_play_bg, null);
        llRetry = mViewCover.findViewById(R.id.ll_retry);
        rlFailRetry = mViewCover.findViewById(R.id.rl_fail_retry);
        ivRetry = mViewCover.findViewById(R.id.iv_retry);
        tvFailReTry = mViewCover.findViewById(R.id.tv_fail_retry);
        tvFailDesc = mViewCover.findViewById(R.id.tv_fail_desc);
        ivCover = mViewCover.findViewById(R.id.iv_cover);
        rlFailRetry.setVisibility(GONE);
        tvDesc.setVisibility(VISIBLE);
        // Screen views get the no-live image on white, and every other type gets the closed-camera
        // image.
        if (mPlayViewType == Constants.PLAY_VIEW_TYPE_SCREEN) {
            ivCover.setImageResource(R.drawable.bzt_live_nolive_img_primary);
            ivCover.setBackgroundColor(getResources().getColor(R.color.bzt_live_color_white));
        } else {
            ivCover.setImageResource(R.drawable.bzt_live_img_camera_close);
        }
        // removeView does nothing when the view is not a child, so calling it before addView
        // leaves exactly one copy of the overlay, placed on top. The same pairing is used in every
        // method that shows an overlay.
        mIjkVideoView.removeView(mViewCover);
        mIjkVideoView.addView(mViewCover);
        if (context instanceof IContainViewCall) {
            mIContainViewCall = (IContainViewCall) context;
        } else {
            throw new IllegalStateException("所在的Activity必须实现mIContainViewCall接口!");
        }
        // The listeners are wired only after mIContainViewCall is set, so menu actions always have
        // a host to call.
        initEvent();
        initLivePlayer();

        // A new listener is registered for each constructed view and keeps a reference to it. An
        // out-live event stops without restoring the cover, and a resume event goes through
        // resumePlayer's checks.
        ResponseDelivery.getInstance().addEventListener(new ICommonEventDelivery() {
            @Override
            public void onOutLive() {
                stopPlay(true, false);
            }

            @Override
            public void resumePlay() {
                resumePlayer();
            }
        });
    }

    private void initEvent() {
        // Touches do nothing (return false) in warm-up mode or when the room is not living. A
        // full-width view offers only the speaker item, and a smaller view also offers the
        // full-screen swap.
        mIjkVideoView.setOnTouchListener((v, event) -> {
            if (LiveClassRoomManager.getInstance().isWarmType()) {
                return false;
            }
            if (LiveClassRoomManager.getInstance().getLiveRoomStatus() != Constants.LiveStatus.LIVING) {
                return false;
            }
            String isOpen;
            // Full-width branch: the touch is consumed even when no dialog is shown, for example
            // on non-camera views or when the camera is off.
            if (getMeasuredWidth() >= ScreenUtils.getScreenWidth(mContext)) {
                if (!isRepeatClick()) {
                    if (getTag().equals(Constants.CAMERA)) {
                        if (PullInfoConfig.getInstance().isCameraOn()) {
                            bottomMenuBuilder = new BottomMenuListDialog.BottomMenuBuilder();
                            mBottomMenuListDialog = new BottomMenuListDialog(bottomMenuBuilder);
                            // The first label is shown only when the speaker is marked closed and
                            // the player is not playing; otherwise the second label is shown.
                            isOpen = isCloseSpeaker && !isPlaying() ? "\u6253\u5f00" : "\u5173\u95ed";
                            // The click flips isCloseSpeaker first and then passes the new value,
                            // so a closed speaker (true) is sent as false.
                            bottomMenuBuilder.addItem(isOpen, getResources().getColor(R.color.bzt_live_color_333333), true, view -> mIContainViewCall.onSwitchSpeaker(isCloseSpeaker = !isCloseSpeaker));
                            mBottomMenuListDialog.show(((BztLiveRoomActivity) mContext).getSupportFragmentManager());
                        }
                    }
                    return true;
                }
                return false;
            }

            if (!isRepeatClick()) {
                bottomMenuBuilder = new BottomMenuListDialog.BottomMenuBuilder();
                mBottomMenuListDialog = new BottomMenuListDialog(bottomMenuBuilder);
                if (getTag().equals(Constants.CAMERA)) {
                    if (PullInfoConfig.getInstance().isCameraOn()) {
                        // On camera views, room template 20 and a camera that is off both leave
                        // the touch unhandled with no menu.
                        if (LiveClassRoomManager.getInstance().getRoomInfoEntity().getData().getRoomTemplate() != 20){
                            bottomMenuBuilder.addItem("\u5168\u5c4f", getResources().getColor(R.color.bzt_live_color_333333), true, view -> mIContainViewCall.swapMainView(getView(), index));
                            isOpen = isCloseSpeaker && !isPlaying() ? "\u6253\u5f00" : "\u5173\u95ed";
                            bottomMenuBuilder.addItem(isOpen, getResources().getColor(R.color.bzt_live_color_333333), true, view -> mIContainViewCall.onSwitchSpeaker(isCloseSpeaker = !isCloseSpeaker));
                        }else {
                            return false;
                        }
                    } else {
                        return false;
                    }

                } else {
                    bottomMenuBuilder.addItem("\u5168\u5c4f", getResources().getColor(R.color.bzt_live_color_333333), true, view -> mIContainViewCall.swapMainView(getView(), index));
                }
                mBottomMenuListDialog.show(((BztLiveRoomActivity) mContext).getSupportFragmentManager());
                return true;
            }
            return false;
        });
        // The icon spins while stream data is fetched again. Screen and camera tags request
        // multi-screen or multi-camera data by view type, and any other tag is used as a mic
        // stream id.
        llRetry.setOnClickListener(v -> {
            if (getTag() == null) {
                return;
            }
            Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bzt_live_live_rotate_anim);
            LinearInterpolator lin = new LinearInterpolator();
            mAnimation.setInterpolator(lin);
            ivRetry.startAnimation(mAnimation);
            if (getTag().equals(Constants.SCREEN) || getTag().equals(Constants.CAMERA)) {
                LiveClassRoomManager.getInstance().getLiveScreenData(mPlayViewType == Constants.PLAY_VIEW_TYPE_SCREEN ? Constants.MULTI_SCREEN : Constants.MULTI_CAMERA);
            } else {
                LiveHandsMicManager.getInstance().getMicPullStream(getTag().toString());
            }
        });
    }

    public void setIndex(int index) {
        this.index = index;
    }


    /**
     * All three player callbacks are routed to this view's overrides below.
     */
    private void initLivePlayer() {
        mIjkVideoView.initProfile();
        mIjkVideoView.setOnErrorListener(this);
        mIjkVideoView.setOnPreparedListener(this);
        mIjkVideoView.setOnInfoListener(this);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Returning false reports every info event as unhandled.
        return false;
    }

    /**
     * Reset to 0 in onPrepared, so the limit counts consecutive failures before a successful
     * prepare.
     */
    private int autoRetryCount = 0;
    private final static int MAX_AUTO_RETRY = 2;

    /**
     * Trace from a fresh count: error 1 sees 0 < 2 and retries (count 1), error 2 sees 1 < 2 and
     * retries (count 2), error 3 sees 2 < 2 false and shows the retry panel.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
        // Errors on a camera view whose camera is off are swallowed with no retry and no panel.
        if (getTag().equals(Constants.CAMERA)) {
            if (!PullInfoConfig.getInstance().isCameraOn()) {
                return true;
            }
        }
        if (autoRetryCount < MAX_AUTO_RETRY) {
            logger.error(String.format(Locale.CHINA, "media player error, auto retry count = %d", autoRetryCount));
            autoRetryCount++;
            resume();
            start();
        } else {
            // The cover image is hidden, but the cover layer is re-added on top so its retry panel
            // covers the failed frame.
            LiveClassRoomManager.getInstance().checkMicConnect(LiveClassRoomManager.getInstance().getRoomId());
            rlFailRetry.setVisibility(VISIBLE);
            tvDesc.setVisibility(GONE);
            ivCover.setVisibility(View.GONE);
            mIjkVideoView.removeView(mViewCover);
            mIjkVideoView.addView(mViewCover);
            mIjkVideoView.removeView(mProgressView);

            if (getTag() != null && getTag().toString().equalsIgnoreCase(Constants.CAMERA)) {
                setCloseSpeaker(true);
            }
        }
        // Returning true marks the error as handled by this view.
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        autoRetryCount = 0;
        rlFailRetry.setVisibility(GONE);
        tvDesc.setVisibility(VISIBLE);
        // When the speaker is marked closed, the cover and progress overlays stay over the video
        // even after the stream is ready.
        if (!isCloseSpeaker) {
            mIjkVideoView.removeView(mViewCover);
            mIjkVideoView.removeView(mProgressView);
        }
    }

    /**
     * The URI is always set, but playback starts only when the network is available. Without a
     * network, the current overlays are left as they are.
     */
    public void playWithMode(BztPlayerModel bztPlayerModel) {
        mIjkVideoView.setVideoURI(Uri.parse(bztPlayerModel.getVideoURL()));
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            mIjkVideoView.removeView(mViewCover);
            mIjkVideoView.removeView(mProgressView);
            mIjkVideoView.addView(mProgressView);
            mIjkVideoView.initProfile();
            mIjkVideoView.start();
            // A camera stream being started is marked as speaker open.
            if (getTag() != null && getTag().toString().equalsIgnoreCase(Constants.CAMERA)) {
                setCloseSpeaker(false);
            }
        }
    }

    /**
     * Stops and releases the player. Camera views are marked as speaker closed. When
     * isNeedSetCover is true, the cover layer is brought back to the top with its image visible
     * and the retry panel hidden.
     */
    public void stopPlay(boolean clearLastFrame, boolean isNeedSetCover) {
        if (mIjkVideoView != null) {
            mIjkVideoView.stopPlayback();
            mIjkVideoView.release(true);
            mIjkVideoView.endProfile();
        }
        if (getTag() != null && getTag().toString().equalsIgnoreCase(Constants.CAMERA)) {
            setCloseSpeaker(true);
        }
        if (isNeedSetCover) {
            if (mIjkVideoView != null) {
                mIjkVideoView.removeView(mViewCover);
                mIjkVideoView.addView(mViewCover);
            }
            ivCover.setVisibility(View.VISIBLE);
            rlFailRetry.setVisibility(GONE);
            tvDesc.setVisibility(VISIBLE);
        }
    }

    /**
     * The cover is restored before the image is loaded. The processed path is shown, while the raw
     * imgUrl is stored in the room info.
     */
    public void showCameraImg(String imgUrl) {
        stopPlay(true, true);
        String path = HandleUrlUtils.commonImgHandle(mContext, imgUrl);
        setIvCoverShow(path);
        LiveClassRoomManager.getInstance().getRoomInfoEntity().getData().setCameraImgUrl(imgUrl);
    }

    /**
     * Builds a fresh model with an empty placeholder image. Any exception while starting is logged
     * and swallowed, so a failed call leaves the previous overlays in place.
     */
    public void playLiveVideo(String url, String title, String desc, int role) {
        try {
            bztPlayerModel = new BztPlayerModel();
            bztPlayerModel.setTitle(title);
            bztPlayerModel.setVideoURL(url);
            bztPlayerModel.setPlaceholderImage("");
            playWithMode(bztPlayerModel);
            // The two strings are joined with nothing between them: desc followed by the role
            // description for role.
            setVideoDesc(String.format(Locale.getDefault(), "%s%s", desc, UserInfoUtil.getInstance(mContext).getUserRoleDesc(role)));
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e(e.toString());
        }
    }

    public void setVideoDesc(String text) {
        // Screen views never show description text.
        if (mPlayViewType == Constants.PLAY_VIEW_TYPE_SCREEN) {
            tvDesc.setText("");
        } else {
            tvDesc.setText(text);
            tvDesc.setTextSize(12);
            tvDesc.setBackgroundColor(mContext.getResources().getColor(R.color.bzt_live_color_e6000000));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvDesc.getLayoutParams();
            // Puts a 4 dp top margin, converted to pixels, on the label's existing RelativeLayout
            // params.
            params.setMargins(0, DisplayUtil.dip2px(mContext, 4), 0, 0);
            tvDesc.setLayoutParams(params);
        }
    }

    public void setHudView(TableLayout tableLayout) {
        mIjkVideoView.setHudView(tableLayout);
    }

    /**
     * Works only after a model with a non-empty URL has been set by playLiveVideo. It shows the
     * progress overlay, and onPrepared removes it again.
     */
    public void resume() {
        if (mIjkVideoView != null && bztPlayerModel != null && !TextUtils.isEmpty(bztPlayerModel.getVideoURL())) {
            mIjkVideoView.removeView(mViewCover);
            mIjkVideoView.removeView(mProgressView);
            mIjkVideoView.addView(mProgressView);
            mIjkVideoView.resume();
            isCloseSpeaker = false;
        }
    }

    public boolean isPlaying() {
        if (mIjkVideoView != null) {
            return mIjkVideoView.isPlaying();
        }
        return false;
    }

    public void start() {
        if (mIjkVideoView != null) {
            mIjkVideoView.start();
        }
    }

    public void pause() {
        if (mIjkVideoView != null) {
            mIjkVideoView.pause() ;
        }
    }

    /**
     * Static, so the debounce in isRepeatClick is shared by every instance: a tap on one view can
     * block a tap on another.
     */
    private static boolean flag = true;
    private static long lastLoadTime;

    /**
     * A call within 800 ms of the previous call returns true, and every call records its own time.
     * Example: calls at 1000, 1500 and 2400 ms return false, true and false, because 1500 − 1000 <
     * 800 and 2400 − 1500 = 900. flag is set back to true before each return inside the if.
     */
    private static boolean isRepeatClick() {
        if (flag) {
            flag = false;
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastLoadTime < 800L) {
                flag = true;
                lastLoadTime = currentTime;
                return true;
            }
            lastLoadTime = currentTime;
            flag = true;
            return false;
        }
        return true;
    }

    public TextView getTvFailReTry() {
        return tvFailReTry;
    }

    @Override
    public boolean onMotionEventReTry() {
        // The retry label is clicked at most once per debounce window. The method always returns
        // false.
        if (!isRepeatClick()) {
            tvFailReTry.performClick();
        }
        return false;
    }

    /**
     * Big views get 14 and 12 sp text, and small views get 10 sp for both labels.
     */
    public void setViewCover(boolean isBigView) {
        if (!isBigView) {
            tvFailReTry.setTextSize(10);
            tvFailDesc.setTextSize(10);
        } else {
            tvFailReTry.setTextSize(14);
            tvFailDesc.setTextSize(12);
        }
    }

    public void setCloseSpeaker(boolean closeSpeaker) {
        isCloseSpeaker = closeSpeaker;
    }

    public BztPlayerModel getSuperPlayerModel() {
        return bztPlayerModel;
    }


    /**
     * Calls the parent's onDetachedFromWindow directly, then dismisses any open menu with state
     * loss allowed and drops both references; errors are logged and swallowed.
     */
    public void detachedFromWindow() {
        try {
            super.onDetachedFromWindow();
            if (mBottomMenuListDialog != null) {
                mBottomMenuListDialog.dismissAllowingStateLoss();
                bottomMenuBuilder = null;
                mBottomMenuListDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e(e.toString());
        }

    }

    /**
     * 恢复播放（直播已结束或摄像头关闭时不拉流）
     */
    public void resumePlayer() {
        if (LiveClassRoomManager.getInstance().getLiveRoomStatus() == Constants.LiveStatus.OVER) {
            return;
        }
        if (getTag() != null && getTag().toString().equalsIgnoreCase(Constants.CAMERA)) {
            if (PullInfoConfig.getInstance().isCameraOn()) {//摄像头打开情况
                //接下来就可以作拉流操作
            } else {
                return;//不拉流
            }
        }
        // start runs even when resume returns early because no URL is set.
        resume();
        start();
    }

    /**
     * The image source is passed to BztImageLoader as given, and the placeholder matches the view
     * type, as in initView.
     */
    public void setIvCoverShow(Object imgUrl) {
        if (mPlayViewType == Constants.PLAY_VIEW_TYPE_SCREEN) {
            new BztImageLoader.Builder(mContext).placeHolder(R.drawable.bzt_live_nolive_img_primary).into(ivCover).build().load(imgUrl);
            ivCover.setBackgroundColor(getResources().getColor(R.color.bzt_live_color_white));
        } else {
            new BztImageLoader.Builder(mContext).placeHolder(R.drawable.bzt_live_img_camera_close).into(ivCover).build().load(imgUrl);
        }
    }

    /**
     * Supplies the menu click lambdas with this view to hand to swapMainView.
     */
    private BztLivePlayView getView() {
        return BztLivePlayView.this;
    }

}
