/*
 * Plays back a recorded live class: a screen-recording player sits in mMainVideoView and an
 * optional camera player sits in mMultiVideoView, and the two can trade places through
 * swapMainView. onCreate reads the room id, builds the views and chat fragment, requests room
 * info, and starts a one-second timer that refreshes progress on whichever player is currently the
 * main view. When room info arrives, getRoomInfoSuc handles each record by type: screen and camera
 * records start players on CDN-authorized URLs, while chat and user-log records are handed to the
 * local database. Seek, pause and resume callbacks go to the player that is not the main view, and
 * orientation is forced by requesting portrait or landscape, with a sensor listener that lifts the
 * lock once the device turns more than 30 degrees.
 */
package com.pribetia.live.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.R;
import com.pribetia.live.R2;
import com.pribetia.live.common.interfaces.RoomInfoListenerImpl;
import com.pribetia.live.common.presenter.LiveRoomPresenter;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.constants.ReLiveConstants;
import com.pribetia.live.db.BztLiveDatabase;
import com.pribetia.live.manager.LiveChatManager;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.LiveScreenManager;
import com.pribetia.live.model.RoomInfoEntity;
import com.pribetia.live.player.BztPlayerModel;
import com.pribetia.live.util.DisplayUtil;
import com.pribetia.live.util.ScreenUtils;
import com.pribetia.live.util.cdn.CdnUtils;
import com.pribetia.live.views.fragment.ChatMsgFragment;
import com.pribetia.live.views.fragment.ReLiveMemberListFragment;
import com.pribetia.live.views.interface4view.IContainViewCall;
import com.pribetia.live.views.widget.CameraImageView;
import com.pribetia.live.views.widget.CustomMenuBtnLayout;
import com.pribetia.live.views.widget.HandUpImageView;
import com.pribetia.live.views.widget.HandsUpView;
import com.pribetia.live.views.widget.LiveBackPlayView;
import com.pribetia.live.views.widget.MicAudioImageView;
import com.pribetia.live.views.widget.MultiVideoView;
import com.socks.library.KLog;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 直播回放页
 */
public class BztLiveBackActivity extends BaseActivity implements LiveBackPlayView.PlayerViewCallback, IContainViewCall {
    /**
     * Intent extra key written by start and read by initData; both must use the same key or roomId
     * stays 0.
     */
    private static final String EXTRA_KEY_ROOM_ID = "roomId";

    /**
     * View tags that mark a player by the slot it occupies; swapMainView rewrites them, so after a
     * swap the camera recording carries TYPE_SCREEN and the screen recording carries TYPE_CAMERA.
     */
    private static final String TYPE_CAMERA = "camera";
    private static final String TYPE_SCREEN = "screen";

    @BindView(R2.id.rl_dynamic)
    RelativeLayout rlDynamic;
    @BindView(R2.id.rl_bottom_opt)
    RelativeLayout rlBottomOpt;
    @BindView(R2.id.rl_sub_contain)
    RelativeLayout rlSubContain;
    @BindView(R2.id.iv_ask_answer)
    ImageView ivAskAnswer;
    @BindView(R2.id.iv_whiteboard)
    ImageView ivWhiteboard;
    @BindView(R2.id.iv_chat)
    ImageView ivChat;
    @BindView(R2.id.ll_right_top_menu)
    CustomMenuBtnLayout llRightTopMenu;
    @BindView(R2.id.rl_right_option)
    RelativeLayout rlRightOption;
    @BindView(R2.id.rl_chat)
    RelativeLayout rlChat;
    @BindView(R2.id.iv_push_mic)
    MicAudioImageView ivPushMic;
    @BindView(R2.id.iv_push_camera)
    CameraImageView ivPushCamera;
    @BindView(R2.id.iv_zoom)
    ImageView ivZoom;
    @BindView(R2.id.iv_more)
    ImageView ivMore;
    @BindView(R2.id.iv_back_close)
    ImageView ivBackClose;
    @BindView(R2.id.mHandsUpView)
    HandsUpView mHandsUpView;
    @BindView(R2.id.iv_hand_up)
    HandUpImageView ivHandUp;
    @BindView(R2.id.rl_hand_up)
    RelativeLayout rlHandUp;
    @BindView(R2.id.rl_live)
    RelativeLayout rlLive;
    @BindView(R2.id.horizontalScrollView)
    HorizontalScrollView horizontalScrollView;
    /**
     * Holds the secondary players in a row; addCamera inserts the camera player at index 0, and
     * swapMainView moves the former main player into the index that was freed.
     */
    @BindView(R2.id.mMultiVideoView)
    MultiVideoView mMultiVideoView;
    /**
     * Holds exactly one player at child 0; onConfigurationChanged and swapMainView both read
     * getChildAt(0) as the current main player.
     */
    @BindView(R2.id.mMainVideoView)
    MultiVideoView mMainVideoView;
    @BindView(R2.id.iv_member)
    ImageView ivMember;


    private LiveBackPlayView mLiveBackPlayView;//主屏，屏幕录制
    private LiveBackPlayView myCameraView;//摄像头录制
    /**
     * Single background thread that drives progress refreshes; created in onCreate and shut down
     * in onDestroy.
     */
    private ScheduledExecutorService progressService;

    private ChatMsgFragment mChatMsgFragment;
    private ReLiveMemberListFragment mReLiveMemberListFragment;
    private FragmentTransaction transaction;
    private LiveRoomPresenter mLiveRoomPresenter;
    /**
     * 直播类型
     */
    private int liveType;

    private long roomId;
    private String liveCourseName;

    private OrientationEventListener mOrientationListener; // 屏幕方向改变监听器
    /**
     * Re-enables mOrientationListener; nothing else enables it, so the listener only runs after a
     * configuration change has scheduled a message here.
     */
    private Handler orientationHandler;
    /**
     * Rotation reading taken as the reference when the listener resumes; -2 means "not captured
     * yet", and the first callback after a reset stores its rotation here.
     */
    private int startRotation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bzt_live_activity_bzt_live);

        // Binding must happen before initView, which reads the bound views.
        ButterKnife.bind(this);
        setStatusBarFontIconDark(true);

        // initData must run first because initView passes liveType and roomId into the fragments
        // and getRoomInfo requests info for roomId.
        initData();
        initView();
        getRoomInfo();

        // Started last so the timer's first tick, which runs immediately, finds mLiveBackPlayView
        // already created by initView.
        startProgressService();
    }

    private void startProgressService() {
        progressService = Executors.newSingleThreadScheduledExecutor();
        int delay = 0; //延时  
        int intervalPeriod = 1 * 1000; //执行间隔，单位：毫秒
        // Runs off the UI thread every 1000 ms with no initial delay; each tick only touches a
        // player that is both the main view and playing, so a paused player or the secondary
        // player is not refreshed.
        progressService.scheduleAtFixedRate(() -> {
            if (mLiveBackPlayView != null && mLiveBackPlayView.isMainView()) {
                if(mLiveBackPlayView.isPlaying()) {
                    mLiveBackPlayView.onRefreshByTime((int) mLiveBackPlayView.getCurrentPosition(), false);
                }
            }
            if (myCameraView != null && myCameraView.isMainView()) {
                if(myCameraView.isPlaying()) {
                    myCameraView.onRefreshByTime((int) myCameraView.getCurrentPosition(), false);
                }
            }
        }, delay, intervalPeriod, TimeUnit.MILLISECONDS);
    }

    private void initView() {

        // Must run before setPlayerViewCallback below, which dereferences mLiveBackPlayView.
        addScreen();

        //聊天窗口
        if (mChatMsgFragment == null) {
            String channel_name = "";
            // No channel name or message source is passed, so the fragment starts without a live
            // chat channel.
            mChatMsgFragment = ChatMsgFragment.newInstance(null, liveType, channel_name, 0);
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.rl_chat, mChatMsgFragment).show(mChatMsgFragment).commit();
        } else {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(mChatMsgFragment).commit();
        }

        //课程成员列表
        if (mReLiveMemberListFragment == null) {
            // Created once here for the lifecycle; showRoomMember still builds a fresh instance on
            // every click.
            mReLiveMemberListFragment = ReLiveMemberListFragment
                    .newInstance(roomId, liveType);
        }

        //检测全屏
        mOrientationListener = new OrientationEventListener(BztLiveBackActivity.this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (startRotation == -2) {
                    startRotation = rotation;
                }

                // Takes the shorter arc between the two readings so a move across 0 degrees is not
                // read as a large turn, e.g. start 350 and now 25 gives 325, folded to 35, which
                // exceeds 30 and releases the lock; start 350 and now 15 gives 25 and changes
                // nothing.
                int change = Math.abs(startRotation - rotation);
                if (change > 180) {
                    change = 360 - change;
                }
                if (change > 30) {
                    //有变化就停掉这次监听
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    disable();
                }

            }
        };

        //重新启用方向监听
        orientationHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Resetting to -2 makes the first reading after re-enabling the new reference, so
                // only rotation since this point counts.
                startRotation = -2;
                mOrientationListener.enable();
            }
        };
        mLiveBackPlayView.setPlayerViewCallback(this);
        rlChat.setFocusable(false);
        rlChat.setClickable(false);
        rlChat.setFocusableInTouchMode(false);

        ivChat.setVisibility(View.INVISIBLE);

        // Shrinks the more button to 0 by 0 so it takes no room in the layout, unlike the
        // INVISIBLE buttons below, which keep their space.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMore.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.height = 0;
        ivMore.setLayoutParams(layoutParams);

        ivHandUp.setVisibility(View.INVISIBLE);
        ivWhiteboard.setVisibility(View.INVISIBLE);

        // Lays out the video for the orientation LiveScreenManager reports at startup, before any
        // configuration change arrives.
        boolean isLandscape = LiveScreenManager.getInstance().isLandscape();
        updateVideo(isLandscape);
    }

    public void addScreen() {
        // Creates the primary player, marked as the main view, so the progress timer and the seek,
        // pause and resume routing treat it as main from the start.
        mLiveBackPlayView = new LiveBackPlayView(BztLiveBackActivity.this);
        mLiveBackPlayView.setTag(TYPE_SCREEN);
        mLiveBackPlayView.setMainView(true);
        mMainVideoView.addView(mLiveBackPlayView);

    }

    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras or no roomId key, roomId keeps its default of 0 and LiveClassRoomManager
        // is not updated.
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_KEY_ROOM_ID)) {
                roomId = bundle.getLong(EXTRA_KEY_ROOM_ID, 0);
                LiveClassRoomManager.getInstance().setRoomId(roomId);
            }
        }
        // Fixed at 1 for replay; the same value goes to the chat and member fragments.
        liveType = 1;
    }

    public void addCamera() {
        LinearLayout.LayoutParams videoLayout = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlDynamic.getLayoutParams();
        // Sizes the camera tile at a 4:3 ratio to the height of rlDynamic, e.g. a height of 300
        // gives a 400 by 300 tile.
        videoLayout.width = params.height * 4 / 3;
        videoLayout.height = params.height;

        myCameraView = new LiveBackPlayView(BztLiveBackActivity.this);
        myCameraView.setTag(TYPE_CAMERA);
        myCameraView.setMainView(false);
        // The camera player reports to this activity too, so its seek, pause and resume requests
        // are routed through the same methods as the main player's.
        myCameraView.setPlayerViewCallback(this);

        mMultiVideoView.addView(myCameraView, 0, videoLayout);
    }

    private void getRoomInfo() {
        // The result arrives through the callback; getRoomInfoSuc runs only when
        // RoomInfoListenerImpl delivers a RoomInfoEntity.
        RoomInfoListenerImpl roomInfoListenerImpl = new RoomInfoListenerImpl(mContext, new RoomInfoListenerImpl.LiveRoomInfoCall() {
            @Override
            public void getRoomInfo(RoomInfoEntity roomInfoEntity) {
                getRoomInfoSuc(roomInfoEntity);
            }
        });
        roomInfoListenerImpl.getLiveRoomInfo(roomId);
    }

    @OnClick({R2.id.iv_chat, R2.id.iv_member, R2.id.iv_zoom, R2.id.iv_more, R2.id.iv_back_close})
    public void onViewClicked(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_chat) {
            ToastUtils.showShort("录播课不支持实时聊天");

        } else if (viewId == R.id.iv_member) {
            showRoomMember();

        } else if (viewId == R.id.iv_zoom) {
            boolean isLandscape = LiveScreenManager.getInstance().isLandscape();
            zoome(isLandscape);

        }else if (viewId == R.id.iv_back_close) {
            boolean isLandscape = LiveScreenManager.getInstance().isLandscape();
            // In landscape the portrait request is sent first, then the page closes through the
            // base class, skipping this class's onBackPressed, which would only rotate.
            if(isLandscape){
                zoome(isLandscape);
            }
            super.onBackPressed();

        }


    }

    /**
     * Entry point for opening a replay; the id travels as a long extra and initData reads it back.
     */
    public static void start(Context context, long roomId) {
        Intent intent = new Intent(context, BztLiveBackActivity.class);
        intent.putExtra(EXTRA_KEY_ROOM_ID, roomId);
        context.startActivity(intent);
    }

    @Override
    public void onSeekto(int position) {
        // Applies the action to whichever player is not the main view: the screen player when it
        // has been swapped out, otherwise the camera player if one exists. With no camera and the
        // screen player as main, the call does nothing.
        if (!mLiveBackPlayView.isMainView()) {
            mLiveBackPlayView.seekTo(position);

        } else if (myCameraView != null) {
            myCameraView.seekTo(position);
        }
    }

    @Override
    public void onPause(boolean isSetting) {
        if (!mLiveBackPlayView.isMainView()) {
            mLiveBackPlayView.pause();

        } else if (myCameraView != null) {
            myCameraView.pause();
        }
    }

    @Override
    public void resume() {
        if (!mLiveBackPlayView.isMainView()) {
            mLiveBackPlayView.onResume();

        } else if (myCameraView != null) {
            myCameraView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further progress ticks before the players are released and reset.
        if(progressService!=null) {
            progressService.shutdownNow();
            progressService = null;
        }
        mLiveBackPlayView.release();
        if (myCameraView != null) {
            myCameraView.release();
            myCameraView.resetPlayer();
        }
        mLiveBackPlayView.resetPlayer();
        // Drops any pending re-enable message so the listener is not turned back on after it is
        // disabled on the next line.
        orientationHandler.removeCallbacksAndMessages(null);
        mOrientationListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both players follow the activity lifecycle directly, regardless of which one is the main
        // view.
        mLiveBackPlayView.onResume();
        if (myCameraView != null) {
            myCameraView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLiveBackPlayView.pause();
        if (myCameraView != null) {
            myCameraView.pause();
        }
    }

    private void initVideoPlayer(String title, String videoUrl) {
        BztPlayerModel model = new BztPlayerModel();
        model.setTitle(title);
        model.setVideoURL(videoUrl);
        // The screen player always gets the course name as its title; the model carries only the
        // title and URL.
        mLiveBackPlayView.playWithMode(model);
    }

    private void initCameraPlayer(String title, String videoUrl) {
        if (myCameraView == null) {
            return;
        }

        // An empty camera URL hides the camera tile entirely instead of leaving a blank player in
        // the row.
        if (TextUtils.isEmpty(videoUrl)) {
            myCameraView.setVisibility(View.GONE);
            return;
        }
        BztPlayerModel model = new BztPlayerModel();
        model.setTitle(title);
        model.setVideoURL(videoUrl);
        myCameraView.playWithMode(model);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only ORIENTATION_LANDSCAPE counts as landscape; any other value is laid out as portrait.
        boolean isLandscape = false;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横向
            isLandscape = true;
        }
        updateVideo(isLandscape);

        //延时重新启用方向监听
        orientationHandler.sendEmptyMessageDelayed(0, 2000);

        // Sends play mode 2 to the current main player in landscape and mode 1 in portrait; the
        // instanceof check also covers an empty container.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mMainVideoView.getChildAt(0)!= null && mMainVideoView.getChildAt(0) instanceof LiveBackPlayView) {
                ((LiveBackPlayView) mMainVideoView.getChildAt(0)).onRequestPlayMode(2);
            }
        } else {
            if (mMainVideoView.getChildAt(0)!= null && mMainVideoView.getChildAt(0) instanceof LiveBackPlayView) {
                ((LiveBackPlayView) mMainVideoView.getChildAt(0)).onRequestPlayMode(1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        boolean isLandscape = LiveScreenManager.getInstance().isLandscape();
        // In landscape, Back only requests portrait and keeps the page open; a second Back in
        // portrait leaves.
        if (isLandscape) {
            zoome(true);

        } else {
            super.onBackPressed();
            finish();
        }
    }

    private void updateVideo(boolean isLandscape) {
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMainVideoView.getLayoutParams();
            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) rlSubContain.getLayoutParams();

            // Landscape fills the screen with the main video on black and hides the chat, bottom
            // and right option bars.
            if (isLandscape) {
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                mMainVideoView.setLayoutParams(layoutParams);
                rlDynamic.setBackgroundColor(0xFF000000);

                bottomParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                bottomParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                bottomParams.setMargins(0, 0, 0, 0);
                rlSubContain.setLayoutParams(bottomParams);

                viewsVisibility(View.GONE, rlBottomOpt, rlRightOption, rlChat);

            } else {
                layoutParams.width = ScreenUtils.getScreenWidth(this);
                // Portrait keeps a 16:9 video strip across the screen width, e.g. a width of 1080
                // gives 1080 * 9 / 16 = 607 after integer division.
                layoutParams.height = layoutParams.width * 9 / 16;
                layoutParams.setMargins(0, 0, 0, 0);
                mMainVideoView.setLayoutParams(layoutParams);
                rlDynamic.setBackgroundColor(getResources().getColor(R.color.bzt_live_color_eeeeee));

                bottomParams.width = DisplayUtil.getScreenWidth(this);
                bottomParams.height = DisplayUtil.getScreenHeight(this);
                // The top margin equals the video height, placing the lower container directly
                // under the video strip.
                bottomParams.setMargins(0, layoutParams.height, 0, 0);
                rlSubContain.setLayoutParams(bottomParams);

                LiveChatManager.getInstance().showOrHideChatLayout(true);
                viewsVisibility(View.VISIBLE, rlChat, rlBottomOpt, rlRightOption);
            }
        }catch (Exception e){
            e.printStackTrace();
            KLog.e(e.toString());
        }
    }

    /**
     * 横竖屏切换
     */
    private void zoome(boolean isLandscape) {

        // The argument is the current orientation: landscape requests portrait and portrait
        // requests landscape; the resulting configuration change drives updateVideo.
        if (isLandscape) {
            //切换为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            //切换为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 显示课程成员列表
     */
    private void showRoomMember() {
        // The empty string is used as the fragment tag when showing the dialog.
        mReLiveMemberListFragment = ReLiveMemberListFragment.newInstance(roomId, liveType);
        mReLiveMemberListFragment.show(getSupportFragmentManager(), "");
    }

    public void getRoomInfoSuc(RoomInfoEntity roomInfoEntity) {
        // With no data nothing changes; with data but no records only liveCourseName is stored and
        // no player starts.
        if (roomInfoEntity.getData() != null) {
            liveCourseName = roomInfoEntity.getData().getRoomName();

            List<RoomInfoEntity.DataBean.LiveRoomRecordVosBean> liveRoomRecordVos = roomInfoEntity.getData().getLiveRoomRecordVos();
            if (liveRoomRecordVos == null || liveRoomRecordVos.size() == 0) {
                return;
            }
            for (int i = 0; i < roomInfoEntity.getData().getLiveRoomRecordVos().size(); i++) {
                RoomInfoEntity.DataBean.LiveRoomRecordVosBean vosBean = roomInfoEntity.getData().getLiveRoomRecordVos().get(i);
                int recordType = vosBean.getRecordType();
                // Each camera record adds a new camera view and points myCameraView at it before
                // playing, unless the room template is 20.
                if (recordType == ReLiveConstants.LIVE_ROOM_RECORD_TYPE_CANERA.intValue()) {
                    if (roomInfoEntity.getData().getRoomTemplate() != 20) {    //该模板下不加载摄像头
                        addCamera();
                        RoomInfoEntity.DataBean.LiveRoomRecordVosBean recordVos = vosBean;
                        // Camera and screen URLs are built through CdnUtils with the accelerated
                        // domain, whereas chat and user-log URLs below are plain concatenations of
                        // the base URL and the record address.
                        String cameraUrl = CdnUtils.getAuthorizedCdnUrl(LiveSettingConfig.getInstance().getBaseUrl(), roomInfoEntity.getData().getAcceleratedDomain(),recordVos.getRecordAddress());
                        initCameraPlayer("", cameraUrl);
                    }
                } else if (recordType == ReLiveConstants.LIVE_ROOM_RECORD_TYPE_CHAT.intValue()) {
                    String chatUrl = LiveSettingConfig.getInstance().getBaseUrl()+vosBean.getRecordAddress();
                    // Chat history for this room is loaded from the file at chatUrl into the local
                    // database together with the room's record list.
                    BztLiveDatabase.getInstance(this).saveLiveMessageDataFromFile(this, roomId, chatUrl,roomInfoEntity.getData().getLiveRecordList());
                } else if (recordType == ReLiveConstants.LIVE_ROOM_RECORD_TYPE_USERLOG.intValue()) {
                    String userLogUrl = LiveSettingConfig.getInstance().getBaseUrl()+vosBean.getRecordAddress();
                    BztLiveDatabase.getInstance(this).saveLiveUserStatusRecordFromFile(this, roomId, userLogUrl,roomInfoEntity.getData().getLiveRecordList());
                } else if (recordType == ReLiveConstants.LIVE_ROOM_RECORD_TYPE_SCREEN.intValue()) {
                    String screenUrl =  CdnUtils.getAuthorizedCdnUrl(LiveSettingConfig.getInstance().getBaseUrl(), roomInfoEntity.getData().getAcceleratedDomain(),vosBean.getRecordAddress());
                    initVideoPlayer(liveCourseName, screenUrl);
                }
            }

        }
    }


    @Override
    public void onlineSucNotice(boolean isSuc) {

    }

    @Override
    public void swapMainView(View subView, int index) {
        // Child 0 of the main container is the current main player; both views are detached before
        // re-adding because a view cannot be added while it still has a parent.
        View mainVideo = mMainVideoView.getChildAt(0);
        mMainVideoView.removeView(mainVideo);
        mMultiVideoView.removeView(subView);

        LinearLayout.LayoutParams subLayout = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlDynamic.getLayoutParams();
        // The outgoing main player takes the same 4:3 tile size as addCamera, derived from the
        // rlDynamic height.
        subLayout.width = params.height * 4 / 3;
        subLayout.height = params.height;
        if (mainVideo instanceof LiveBackPlayView) {
            // The outgoing player is flagged as not main, so the progress timer stops refreshing
            // it and seek, pause and resume are routed to it from now on.
            mainVideo.setTag(TYPE_CAMERA);
            boolean isLandscape = LiveScreenManager.getInstance().isLandscape();
            if (isLandscape) {
                ((LiveBackPlayView) mainVideo).onRequestPlayMode(1);
            } else {
                ((LiveBackPlayView) mainVideo).onRequestPlayMode(1);
            }
            ((LiveBackPlayView) mainVideo).setMainView(false);
        }
        if (subView instanceof LiveBackPlayView) {
            // The incoming player becomes main and gets play mode 2 in landscape or 1 in portrait,
            // matching what onConfigurationChanged sends.
            subView.setTag(TYPE_SCREEN);
            ((LiveBackPlayView) subView).setMainView(true);
            boolean isLandscape = LiveScreenManager.getInstance().isLandscape();
            if (isLandscape) {
                ((LiveBackPlayView) subView).onRequestPlayMode(2);
            } else {
                ((LiveBackPlayView) subView).onRequestPlayMode(1);
            }
        }
        mMainVideoView.addView(subView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The former main player goes into the exact row position the sub view came from, so other
        // tiles keep their order.
        mMultiVideoView.addView(mainVideo, index, subLayout);

    }


    /**
     * No-op in this replay page, as are onlineSucNotice and closeMicPush.
     */
    @Override
    public void onSwitchSpeaker(boolean isSpeaker) {

    }

    @Override
    public void closeMicPush() {

    }

}
