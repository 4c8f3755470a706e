/*
 * Playback view that wraps one video player for a replay screen, where several such views can
 * coexist and one of them is the main view. Only the main view gets the standard control bar and
 * forwards seek, pause and resume to its PlayerViewCallback. Its seeks also post
 * ReLiveMsgShowEvent on EventBus so replay messages follow the playback time. Tapping a view
 * narrower than the screen offers a menu that asks the hosting activity, through IContainViewCall,
 * to swap this view into the main slot. Call playWithMode to start a stream; stopPlay, resetPlayer
 * and release free the player.
 */
package com.pribetia.live.views.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.R;
import com.pribetia.live.model.ReLiveMsgShowEvent;
import com.pribetia.live.player.BztPlayerModel;
import com.pribetia.live.util.ScreenUtils;
import com.pribetia.live.views.activity.BztLiveBackActivity;
import com.pribetia.live.views.interface4view.IContainViewCall;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.VideoView;

import org.greenrobot.eventbus.EventBus;

public class LiveBackPlayView extends RelativeLayout {

    /**
     * Filled only after the first layout pass: a MATCH_PARENT copy built by reflection from this
     * view's own LayoutParams class, alongside the window-mode params captured at that time.
     */
    private ViewGroup.LayoutParams mLayoutParamFullScreenMode;
    private ViewGroup.LayoutParams mLayoutParamWindowMode;

    private static final String TAG = LiveBackPlayView.class.getSimpleName();
    private Context mContext;
    private PlayerViewCallback mPlayerViewCallback;
    private BztPlayerModel mCurrentPlayerModel;
    /**
     * 当前是否为主显示视频
     */
    private boolean isMainView;
    /**
     * 硬件加速
     */
    private boolean mChangeHWAcceleration;

    private RelativeLayout.LayoutParams mVodControllerSmallParams;
    private RelativeLayout.LayoutParams mVodControllerLargeParams;

    // 1:窗口模式 2:全屏模式
    private int mPlayMode = 1;
    private boolean mDefaultSet;
    private boolean mLockScreen = false;

    /**
     * 1 means playing; 2 means stopped, paused or completed.
     */
    private int mCurrentPlayState = 1;//默认进来就是正常状态
    /**
     * Set by playWithMode; only type 1 (on-demand) lets resume and pause act.
     */
    private int mCurrentPlayType;
    private int mSeekPos;

    /**
     * Epoch milliseconds when timing began, or -1 when nothing is being timed.
     */
    private long mReportLiveStartTime = -1;
    private long mReportVodStartTime = -1;
    /**
     * Chooses the play type in playWithMode. It starts false and is not set anywhere in this
     * class, so the type becomes 1.
     */
    private boolean isLivePlay = false;


    /**
     * Host hooks, called only while this view is the main view. resume, pause and the seek
     * listener call it without a null check, so it must be set before those paths run on a main
     * view.
     */
    public interface PlayerViewCallback {
        void resume();

        void onPause(boolean isPlay);

        void onSeekto(int to);
    }

    private ViewGroup mRootView;
    private NoFullScreenVideoView videoView;
    private StandardVideoController standardVideoController;
    IContainViewCall mIContainViewCall;

    public LiveBackPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveBackPlayView(Context context) {
        super(context);
        initView(context);
    }

    public LiveBackPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化界面
     * @param context 上下文
     */
    private void initView(Context context){
        mContext = context;
        // Inflated with no parent so that only the video view is taken from the layout. It is
        // removed from the inflated root first, because a view that still has a parent cannot be
        // added to another one.
        mRootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bzt_live_item_back_player_view, null);
        videoView = mRootView.findViewById(R.id.cloud_video_view);
        mVodControllerSmallParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mVodControllerLargeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.removeAllViews();
        mRootView.removeView(videoView);
        addView(videoView);

        // getLayoutParams is only available once this view is attached to a parent, so the capture
        // is deferred until then.
        post(() -> {
            if (mPlayMode == 1) {
                mLayoutParamWindowMode = getLayoutParams();
            }
            try {
                // Builds the params through a (width, height) constructor with -1, -1, which is
                // MATCH_PARENT for both. If that params class has no such constructor, the
                // exception is printed and the field stays null.
                mLayoutParamFullScreenMode = getLayoutParams().getClass().getDeclaredConstructor(int.class, int.class).newInstance(-1, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Construction fails at once if the hosting context cannot receive swap requests.
        if (context instanceof IContainViewCall) {
            mIContainViewCall = (IContainViewCall) context;
        } else {
            throw new IllegalStateException("\u6240\u5728\u7684Activity\u5fc5\u987b\u5b9e\u73b0mIContainViewCall\u63a5\u53e3!");
        }
        //初始化默认控制栏
        standardVideoController = new StandardVideoController(getContext());
        standardVideoController.addDefaultControlComponent(false, false, "", false, null);
        // Inside the click and menu listeners, `this` would be the listener, which is why
        // getView() is passed to swapMainView.
        videoView.setOnClickListener(view -> {
            //未占满屏幕宽度时才弹出切换菜单
            if (getMeasuredWidth() >= ScreenUtils.getScreenWidth(mContext)) {
                return;
            }
            BottomMenuListDialog.BottomMenuBuilder builder = new BottomMenuListDialog.BottomMenuBuilder();
            builder.addItem("\u5168\u5c4f", getResources().getColor(R.color.bzt_live_color_333333), true, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换副屏为主屏
                    mIContainViewCall.swapMainView(getView(), 0);
                }
            });
            // The host context must be a BztLiveBackActivity, since the menu is shown with its
            // support fragment manager.
            builder.build().show(((BztLiveBackActivity) mContext).getSupportFragmentManager());
        });
    }


    /**
     * 获取当前的View
     */
    final LiveBackPlayView getView() {
        return this;
    }

    public void setPlayerViewCallback(PlayerViewCallback playerViewCallback) {
        mPlayerViewCallback = playerViewCallback;
    }

    /**
     * 开始播放
     *
     * @param model model
     */
    public void playWithMode(BztPlayerModel model) {
        // Any earlier playback is released and its timing is reported before the new stream is
        // checked. A null model or an empty URL therefore still leaves the old player stopped.
        stopPlay();
        mReportVodStartTime = System.currentTimeMillis();
        if (model == null || TextUtils.isEmpty(model.getVideoURL())) {
            ToastUtils.showShort("url\u9519\u8bef");
            return;
        }
        //设置默认视频显示控制器
        if (isMainView()) {
            videoView.setVideoController(standardVideoController);
        } else {
            videoView.setVideoController(null);
        }
        /**
         * 设置播放地址
         */
        videoView.setUrl(model.getVideoURL());
        // Removing the listener before adding it keeps repeated playWithMode calls from
        // registering it more than once.
        videoView.removeOnStateChangeListener(mOnStateChangeListener);
        videoView.addOnStateChangeListener(mOnStateChangeListener);

        videoView.setOnSeekListener(new VideoView.OnSeekListener() {
            @Override
            public void onSeek(long to) {
                // Only the main view forwards seeks to the host and forces a message refresh for
                // the new position.
                if (isMainView()) {
                    mPlayerViewCallback.onSeekto((int) to);
                    onRefreshByTime((int) to, true);
                }
            }
        });
        videoView.start();
        // 2:直播 1:点播
        mCurrentPlayType = isLivePlay ? 2 : 1;
    }

    public void onResume() {
        resume();
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    private void resume() {
        // Resume, like pause, acts only for on-demand playback (type 1).
        if (mCurrentPlayType == 1) {
            //点播
            if (videoView != null) {
                videoView.resume();
                if (isMainView) {
                    mPlayerViewCallback.resume();
                }
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mCurrentPlayType == 1) {
            //点播
            if (videoView != null) {
                videoView.pause();
                if (isMainView) {
                    mPlayerViewCallback.onPause(true);
                }
            }
        }
    }

    public void resetPlayer() {
        stopPlay();
    }

    /**
     * Releases the player, marks it stopped (2) and closes the open timing window.
     */
    private void stopPlay() {
        if (videoView != null) {
            videoView.release();
        }
        mCurrentPlayState = 2;
        reportPlayTime();
    }

    /**
     * 计算播放时长并重置计时
     */
    private void reportPlayTime() {
        // Each elapsed time is in whole seconds, rounded down: a start 90 500 ms ago gives 90.
        // Each timestamp is set back to -1 so the same span is not counted twice, and both blocks
        // run when both timestamps are set.
        long duration;
        if (mReportLiveStartTime != -1) {
            duration = (System.currentTimeMillis() - mReportLiveStartTime) / 1000;
            mReportLiveStartTime = -1;
        }

        if (mReportVodStartTime != -1) {
            duration = (System.currentTimeMillis() - mReportVodStartTime) / 1000;
            mReportVodStartTime = -1;
        }
    }

    //以下是不同的播放状态回调

    private VideoView.OnStateChangeListener mOnStateChangeListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playerState) {
            // Keeps mPlayMode in step with the player's own window or full-screen changes; other
            // player states are ignored.
            switch (playerState) {
                //播放器小窗
                case VideoView.PLAYER_NORMAL:
                    mPlayMode = 1;
                    break;
                case VideoView.PLAYER_FULL_SCREEN:
                    //播放器全屏
                    mPlayMode = 2;
                    break;
            }
        }

        @Override
        public void onPlayStateChanged(int playState) {
            // Play states other than playing, completed and paused leave mCurrentPlayState
            // unchanged.
            switch (playState) {
                case VideoView.STATE_PLAYING:
                    //开始播放
                    if (isMainView() && mPlayerViewCallback != null) {
                        mPlayerViewCallback.resume();
                    }
                    mCurrentPlayState = 1;
                    break;
                case VideoView.STATE_PLAYBACK_COMPLETED:
                    //当前播放完成
                    mCurrentPlayState = 2;
                    break;
                case VideoView.STATE_PAUSED:
                    //暂停
                    if (isMainView() && mPlayerViewCallback != null) {
                        mPlayerViewCallback.onPause(true);
                    }
                    mCurrentPlayState = 2;
                    break;
            }
        }
    };

    /**
     * 设置横竖屏切换
     *
     * @param currentOrientation currentOrientation
     */
    private void rotateScreenOrientation(int currentOrientation) {
        // Portrait switches to landscape, and landscape or any other value switches to portrait.
        // mContext must be an Activity.
        switch (currentOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void release() {
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * 全屏展示
     *
     * @param isFullScreen isFullScreen
     */
    private void fullScreen(boolean isFullScreen) {
        // Non-Activity contexts are ignored; otherwise the fullscreen window flag and the
        // no-limits layout flag are set or cleared together.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (isFullScreen) {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(params);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(params);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }


    public void seekTo(long pos) {
        if (videoView != null) {
            videoView.seekTo(pos);
        }
    }

    /**
     * 获取直播/点播进度
     *
     * @return 当前播放进度
     */
    public long getCurrentPosition() {
        // Returns 0 when there is no player.
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 按播放进度刷新回放消息，强制刷新时直接发送
     *
     * @param to 毫秒
     */
    public void onRefreshByTime(int to, boolean forceRefresh) {
        // Without forceRefresh, the event is posted only when `to` is nonzero and its whole-second
        // part is even. For example, 4300 ms gives 4 and is posted, 5200 ms gives 5 and is
        // skipped, and 0 is always skipped. Forced calls always post.
        if (!forceRefresh) {
            //非强制刷新时，每两秒发送一次
            if (to == 0 || (to / 1000) % 2 != 0) {
                return;
            }
        }
        EventBus.getDefault().post(new ReLiveMsgShowEvent(to));
    }

    public void setMainView(boolean mainView) {
        isMainView = mainView;
        // Only the main view shows the standard controller; the others play without one.
        if (isMainView) {
            videoView.setVideoController(standardVideoController);
        } else {
            videoView.setVideoController(null);
        }
        if (videoView != null) {
            // The current play state is re-applied so the newly attached controller, or none,
            // reflects it.
            videoView.setPlayState(videoView.getCurrentPlayState());
        }
    }

    /**
     * 设置播放方式,方式2是全屏
     *
     * @param showLiveVideoMode showLiveVideoMode
     */
    public void onRequestPlayMode(int showLiveVideoMode) {
        if (videoView != null) {
            // 2 enters the player's full screen; any other value leaves it.
            if (showLiveVideoMode == 2) {
                videoView.startFullScreen();
            } else {
                videoView.stopFullScreen();
            }
        }
    }

    public boolean isMainView() {
        return isMainView;
    }


}
