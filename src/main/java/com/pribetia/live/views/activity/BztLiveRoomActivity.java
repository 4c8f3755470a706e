/*
 * Runs the student side of a live classroom. It fetches room info, puts one player in the main
 * video area, and keeps a horizontal strip of smaller views: the teacher camera, other users on
 * the mic, and the user's own push view. Manager singletons call into it through resultCall with
 * string operation names. It also exposes handlers tagged LiveRoomEvents and MicStateAop for
 * stream and mic events, and Network-annotated methods for connectivity changes. The flags
 * onStopped, unActive and ignoreBackgroundStopAndResume decide whether lifecycle callbacks tear
 * down playback, defer dialogs or skip reconnect work. Leaving the room goes through outLiveRoom,
 * which clears listeners and finishes the related screens.
 */
package com.pribetia.live.views.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.R;
import com.pribetia.live.R2;
import com.pribetia.live.common.event.AnswerMachineGetOperation;
import com.pribetia.live.common.event.LiveRoomEventEnum;
import com.pribetia.live.common.event.LiveRoomEvents;
import com.pribetia.live.common.event.MicStateAop;
import com.pribetia.live.common.interfaces.RoomEventObserver;
import com.pribetia.live.common.interfaces.RoomInfoListenerImpl;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.constants.PullInfoConfig;
import com.pribetia.live.constants.PushBuildConfig;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveChatManager;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.LiveHandsMicManager;
import com.pribetia.live.manager.LiveScreenManager;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.manager.ObserversResultCall;
import com.pribetia.live.message.content.MicLineContent;
import com.pribetia.live.message.response.ResponseDelivery;
import com.pribetia.live.model.CloseMicResModel;
import com.pribetia.live.model.CommonPopDialogBean;
import com.pribetia.live.model.LiveAnswerVoEntity;
import com.pribetia.live.model.MessageAnswerSheetEntity;
import com.pribetia.live.model.MicConnectListModel;
import com.pribetia.live.model.MicPullStreamModel;
import com.pribetia.live.model.MicPushStreamModel;
import com.pribetia.live.model.NoticeMessageEntity;
import com.pribetia.live.model.RoomInfoEntity;
import com.pribetia.live.util.BaseApplication;
import com.pribetia.live.util.CommonUtil;
import com.pribetia.live.util.DisplayUtil;
import com.pribetia.live.util.LiveRoomOperationCheckManager;
import com.pribetia.live.util.NetWatchUtil;
import com.pribetia.live.util.ScreenUtils;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.util.log.LogUtil;
import com.pribetia.live.util.qn.QiNiuCustomPushHelper;
import com.pribetia.live.views.fragment.AnswerCardFragment;
import com.pribetia.live.views.fragment.AnswerQuestionFragment;
import com.pribetia.live.views.fragment.ChatEditFragment;
import com.pribetia.live.views.fragment.ChatMsgFragment;
import com.pribetia.live.views.fragment.LiveNoticeFragment;
import com.pribetia.live.views.fragment.ReLiveMemberListFragment;
import com.pribetia.live.views.fragment.SettingFragment;
import com.pribetia.live.views.interface4view.IContainViewCall;
import com.pribetia.live.views.interface4view.ISendChatCall;
import com.pribetia.live.views.interface4view.LiveMsgListenerImpl;
import com.pribetia.live.views.widget.BztLivePlayView;
import com.pribetia.live.views.widget.BztLivePushView;
import com.pribetia.live.views.widget.BztWarmPlayView;
import com.pribetia.live.views.widget.CameraImageView;
import com.pribetia.live.views.widget.CommonPopWin;
import com.pribetia.live.views.widget.CustomMenuBtnLayout;
import com.pribetia.live.views.widget.HandUpImageView;
import com.pribetia.live.views.widget.HandsUpView;
import com.pribetia.live.views.widget.MicAudioImageView;
import com.pribetia.live.views.widget.MultiVideoView;
import com.pribetia.message.sdk.BIMManager;
import com.pribetia.message.sdk.callback.IMValueCallback;
import com.pribetia.message.sdk.config.IMSettingConfig;
import com.pribetia.message.sdk.constant.ErrorCode;
import com.pribetia.message.sdk.listener.IMSDKListener;
import com.pribetia.netlibrary.NetworkManager;
import com.pribetia.netlibrary.annotation.Network;
import com.pribetia.netlibrary.type.NetType;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.minetsh.imaging.IMGEditActivity;
import me.minetsh.imaging.WhiteboardEditActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 显示直播间视图
 */
public class BztLiveRoomActivity extends BaseActivity implements ISendChatCall, IContainViewCall, ObserversResultCall, RoomEventObserver {

    /**
     * Main stage, expected to hold a single child read with getChildAt(0). setMainVideoPlayer
     * fills it, swapMainView trades it with a strip child, and onCloseLinkMic and updateOffline
     * refill it from the strip.
     */
    @BindView(R2.id.vpMain)
    MultiVideoView mMainVideoView;
    /**
     * Strip of small views. Children are tagged with a user code or a camera or screen tag, and
     * the strip logic finds views by these tags. Their positions are passed to setIndex and
     * initData.
     */
    @BindView(R2.id.vpSubList)
    MultiVideoView mMultiVideoView;

    @BindView(R2.id.rlSubContain)
    RelativeLayout rlSubContain;
    RelativeLayout rlLive;

    @BindView(R2.id.rlDyContain)
    RelativeLayout rlDynamic;

    @BindView(R2.id.rl_chat)
    RelativeLayout rlChat;

    @BindView(R2.id.rlBottomOpt)
    RelativeLayout rlBottomOpt;
    @BindView(R2.id.rlRightOption)
    RelativeLayout rlRightOption;
    @BindView(R2.id.rl_hand_up)
    RelativeLayout rlHandUp;

    @BindView(R2.id.ivHandUp)
    HandUpImageView ivHandUp;

    // 直播互动音量控制
    @BindView(R2.id.iv_push_mic)
    MicAudioImageView ivPushMic;

    // 摄像头开关
    @BindView(R2.id.iv_push_camera)
    CameraImageView ivPushCamera;

    @BindView(R2.id.llRightTopMenu)
    CustomMenuBtnLayout llRightTopMenu;

    @BindView(R2.id.mHandsUpView)
    HandsUpView mHandsUpView;

    /**
     * startRotation is the baseline angle for the orientation listener. The value -2 tells the
     * listener to take the next reported angle as the new baseline; orientationHandler sets it.
     */
    private Logger logger;
    private OrientationEventListener mOrientationListener;
    private Handler orientationHandler;
    private int startRotation;

    /**
     * 当前上台数量
     */
    private int currentConnectCount;

    private CommonPopWin mCommonPopWin;
    private ArrayList<CommonPopDialogBean> popWinBeanList;

    // 当前已拉流视图的用户code列表
    private List<String> pullUserCodeList;
    // 连麦用户列表
    private List<String> micList;

    private LiveNoticeFragment mLiveNoticeFragment;
    private ReLiveMemberListFragment mReLiveMemberListFragment;

    private AnswerQuestionFragment mAnswerQuestionFragment;
    private AnswerCardFragment mAnswerCardFragment;

    // Cover layout listener currently installed on each swapped view.
    private final Map<View, ViewTreeObserver.OnGlobalLayoutListener> coverLayoutListeners = new HashMap<>();

    private SettingFragment mSettingFragment;

    private ChatEditFragment mChatEditFragment;
    private ChatMsgFragment mChatMsgFragment;
    private FragmentTransaction transaction;

    /**
     * Set when the session is invalidated by token expiry or by being kicked offline. While it is
     * true, onResume and onStart skip their reconnect work and onStop skips the background report.
     * onDestroy resets it.
     */
    private boolean unActive = false;
    public String uid = "";
    private IMSDKListener imsdkListener;

    private String currentNotice;
    private LiveAnswerVoEntity currentAnswerMachineEntity;
    private CountDownTimer answerMachineCountDownTimer;

    private boolean hasUnShownNotice;
    private boolean hasUnShownAnswerMachine;

    /**
     * Fixed to 2 in initData. It is passed to the chat, notice, answer-machine and answer-card
     * fragments.
     */
    private int liveType;
    /**
     * True from onStop until the next onStart. Notices and answer machines that arrive in this
     * window are deferred, and stream events are ignored unless ignoreBackgroundStopAndResume is
     * set.
     */
    private boolean onStopped;

    /**
     * Request code for the whiteboard editor. onActivityResult only acts on this code, and only
     * when the result is RESULT_OK.
     */
    private static final int REQUEST_CODE_WHITEBOARD = 0;
    private String currentWhiteboardImgPath;

    /**
     * Static flag, set just before the whiteboard editor opens so that the following onStop keeps
     * the streams running. onResume reads it and clears it. onKickedOffline clears it before
     * calling onStop, which forces the full teardown.
     */
    public static boolean ignoreBackgroundStopAndResume;

    /**
     * A 1000 ms delay. It is the blind-preview window used in swapMainView, and it is doubled to
     * 2000 ms before the orientation listener is re-enabled.
     */
    private final int DELAY_MS = 1000;

    /**
     * Makes the liveTokenInvalid handling run only once, so a burst of token events opens a single
     * dialog.
     */
    private boolean isTokenInvalid;

    /**
     * Set by onStop when it blinds the camera preview during the whiteboard trip. onResume then
     * restores the preview once and clears the flag.
     */
    private boolean needRecoverVideoPush = false;

    @BindView(R2.id.horizontal_scroll_view)
    HorizontalScrollView horizontalScrollView;

    @BindView(R2.id.iv_chat)
    ImageView ivChat;
    @BindView(R2.id.iv_member)
    ImageView ivMember;
    @BindView(R2.id.iv_zoom)
    ImageView ivZoom;
    @BindView(R2.id.iv_more)
    ImageView ivMore;
    @BindView(R2.id.iv_back_close)
    ImageView ivBackClose;
    @BindView(R2.id.iv_ask_answer)
    ImageView ivAskAnswer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before enterRoom, because the room-info callback calls intoLivingRoom,
        // which uses the warm and screen views that initView creates. The IM listener is
        // registered last, after the managers are initialised in initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bzt_live_activity_bzt_live);
        ButterKnife.bind(this);
        setStatusBarFontIconDark(true);
        initData();
        initView();
        enterRoom();
        registerIMListener();
    }

    protected void initData() {
        logger = LoggerFactory.getLogger(BztLiveRoomActivity.class);
        // A missing roomId extra falls back to 0. Every later manager call reads the room id back
        // from LiveClassRoomManager.
        LiveClassRoomManager.getInstance().setRoomId(getIntent().getLongExtra("roomId", 0L));
        uid = getIntent().getStringExtra("user_code");
        liveType = 2;

        // Every operation name listed here has a case in resultCall. The registration is cleared
        // in outLiveRoom through clearAllObserver.
        ObservableManager.getInstance().registerObserver(this,
                new String[]{"handsCallDistribute", "liveNoticeDistribute",
                "liveAnswerMachineDistribute", "liveOfflineClassDistribute",
                "liveMicSwitchDistribute", "liveOnClassDistribute",
                "liveAnswerMachineStop", "livingRoomSwitch",
                "liveAnswerCardDistribute", "liveTokenInvalid"});
        // Both managers get this activity as their callback target. The livingRoomSwitch case
        // repeats these two calls after a room switch.
        LiveClassRoomManager.getInstance().init(mContext, LiveClassRoomManager.getInstance().getRoomId(), this.uid, this);
        LiveHandsMicManager.getInstance().init(mContext, LiveClassRoomManager.getInstance().getRoomId(), this.uid, this);
    }

    protected void initView() {
        llRightTopMenu.setCustomMenuButtons(customMenuButtons);
        // Worked example: with baseline 0 and a new reading of 45, diff is 45. That is over 30, so
        // the activity unlocks to FULL_SENSOR and the listener disables itself. With baseline 350
        // and a reading of 10, the raw diff is 340, which wraps to 20, so nothing changes.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (startRotation == -2) {
                    startRotation = rotation;
                }
                int diff = Math.abs(startRotation - rotation);
                if (diff > 180) {
                    diff = 360 - diff;
                }
                if (diff > 30) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    disable();
                }
            }
        };
        // Each message resets the baseline sentinel and re-enables the listener. Messages are sent
        // 2000 ms after a configuration change, or after back is pressed in landscape.
        orientationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                startRotation = -2;
                mOrientationListener.enable();
            }
        };
        initScreenView();
        initWarmView();
        addChatView();
        // The network manager is initialised with the application context. This activity is then
        // registered so its Network-annotated methods receive connectivity changes; outLiveRoom
        // and onDestroy unregister it.
        NetworkManager.getDefault().init((Application) getApplicationContext());
        NetworkManager.getDefault().registerObserver(this);
        // The member list fragment is created once here. showRoomMember shows this same instance
        // each time.
        mReLiveMemberListFragment = ReLiveMemberListFragment.newInstance(LiveClassRoomManager.getInstance().getRoomId(), 2);
        // The layout for the current orientation is applied before the screen manager gets its
        // reference to the main view.
        updateVideo(LiveScreenManager.getInstance().isLandscape());
        LiveScreenManager.getInstance().init(mContext);
        LiveScreenManager.getInstance().setViewReference(mMainVideoView);
    }

    /**
     * 初始化videoView
     */
    public void initScreenView() {
        // The screen player is tagged Constants.SCREEN. intoLivingRoom calls this method again on
        // every entry, so each entry replaces the previous instance with a new one.
        mBztLivePlayView = new BztLivePlayView(this, 10);
        mBztLivePlayView.setTag(Constants.SCREEN);
        mBztLivePlayView.setViewCover(true);
    }

    /**
     * 初始化预热
     */
    public void initWarmView() {
        mBztWarmPlayView = new BztWarmPlayView(this);
        mBztWarmPlayView.setViewCover(true);
    }

    /**
     * 添加老师摄像头视图 多人模式
     */
    public void addCameraView() {
        // The strip is emptied first, so the camera view always sits at index 0. Mic views are
        // appended after it.
        mMultiVideoView.removeAllViewsInLayout();
        mMultiVideoView.removeAllViews();

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlDynamic.getLayoutParams();

        // Strip views use a 4:3 box based on the rlDynamic height. For example, a height of 300 px
        // gives a width of 400 px.
        linearParams.width = 4 * lp.height / 3;
        linearParams.height = lp.height;

        mBztLiveCameraView = new BztLivePlayView(this, 20);
        mBztLiveCameraView.setIndex(0);
        mBztLiveCameraView.setTag(com.pribetia.live.constants.Constants.CAMERA);
        mBztLiveCameraView.setViewCover(false);
        mMultiVideoView.addView(mBztLiveCameraView, 0, linearParams);
    }

    private void addChatView() {
        // Each call starts a new transaction. The first call puts the chat fragment into rl_chat;
        // later calls only show the existing fragment. commitAllowingStateLoss lets the commit go
        // through even after the state has been saved.
        transaction = getSupportFragmentManager().beginTransaction();

        if (mChatMsgFragment == null) {
            mChatMsgFragment = ChatMsgFragment.newInstance(UserInfoUtil.getInstance(mContext).getGroupId(), liveType,
                    UserInfoConfig.getInstance().getUserCode(), LiveChatManager.getInstance().getFlagPrivateChat());
            transaction.replace(R.id.rl_chat, mChatMsgFragment).show(mChatMsgFragment).commitAllowingStateLoss();
        } else {
            transaction.show(mChatMsgFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Static launcher. initData reads the roomId and user_code extras written here.
     */
    public static void start(Context context, long roomId, String groupId, String uid) {

        Intent intent = new Intent(context, BztLiveRoomActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("user_code", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. For the whiteboard request, the image path was already
        // recorded in getTempImage before the editor was launched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_WHITEBOARD) {
            handleWhiteboardPic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the session is invalidated, resume does nothing beyond the platform call.
        if (unActive) {
            return;
        }
        if (LiveClassRoomManager.getInstance().isWarmType() && mBztWarmPlayView != null) {
            mBztWarmPlayView.resumePlayer();
        }

        // Restores the camera preview that onStop blinded while the whiteboard editor was open.
        if (needRecoverVideoPush) {
            LiveHandsMicManager.getInstance().blindPreview(false);
            needRecoverVideoPush = false;
        }

        // The static flag is read and then cleared at once, so it affects only this one resume.
        // When it was set, screen data is not requested again because onStop left the players
        // running.
        boolean isBack = ignoreBackgroundStopAndResume;
        ignoreBackgroundStopAndResume = false;

        // A warm-up to live change re-enters the room with fresh info. The change flag is cleared
        // only inside the callback, after the info has arrived.
        if (LiveClassRoomManager.getInstance().isWarmToLiveChange()) {
            LiveClassRoomManager.getInstance().getLiveRoomInfo(new RoomInfoListenerImpl.LiveRoomInfoCall() {
                @Override
                public void getRoomInfo(RoomInfoEntity roomInfoEntity) {
                    intoLivingRoom(roomInfoEntity);
                    LiveClassRoomManager.getInstance().setWarmToLiveChange(false);
                }
            });
        } else {
            if (!isBack) {
                LiveClassRoomManager.getInstance().getLiveScreenData(Constants.MULTI_STREAM);
            }
        }
    }

    @Override
    protected void onStop() {
        // onStopped is set first, so stream events that arrive during the teardown below are
        // ignored.
        onStopped = true;
        // 用户处于后台
        if (!unActive) {
            // The background report is skipped once the session is invalid.
            new RoomInfoListenerImpl(mContext).getLiveRoomPresenter().changeAppBackgroundStatus(
                    LiveClassRoomManager.getInstance().getRoomId(), UserInfoConfig.getInstance().getUserCode(),
                    Constants.AppBackgroundStatus.BACKGROUND);
        }
        // Full teardown path. Both containers stop playing. If the user was live on the mic, the
        // mic is closed and the manager's auto-push flag is set to true; otherwise the flag is set
        // to false. The push view is then removed and the teacher players are detached.
        if (!ignoreBackgroundStopAndResume) {
            mMainVideoView.stopMultiPlay();
            mMultiVideoView.stopMultiPlay();
            if (mBztLivePushView != null) {
                if (PushBuildConfig.getInstance().isMic()) {
                    closeMicPush();
                    LiveHandsMicManager.getInstance().setNeedAutoPush(true);
                } else {
                    LiveHandsMicManager.getInstance().setNeedAutoPush(false);
                }
                mMultiVideoView.removeView(mBztLivePushView);
            }

            if (mBztLivePlayView != null) {
                mBztLivePlayView.detachedFromWindow();
            }
            if (mBztLiveCameraView != null) {
                mBztLiveCameraView.detachedFromWindow();
            }
        } else {
            // Whiteboard path: the streams keep running. Only the camera preview is blinded, and
            // only when the user is on the mic and had not already blinded it.
            if (PushBuildConfig.getInstance().isMic() && !PushBuildConfig.getInstance().isBlindPreview()) {
                LiveHandsMicManager.getInstance().blindPreview(true);
                needRecoverVideoPush = true;
            }
        }
        // Asks any open chat editor to close before the activity goes to the background.
        ObservableManager.getInstance().notifyObserver("liveChatEditDismissDistribute");
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStopped = false;
        // 用户处于前台
        new RoomInfoListenerImpl(mContext).getLiveRoomPresenter().changeAppBackgroundStatus(
                LiveClassRoomManager.getInstance().getRoomId(), UserInfoConfig.getInstance().getUserCode(),
                Constants.AppBackgroundStatus.FOREGROUND);
        // The foreground report above is sent before this check, so it goes out even when the
        // session is inactive.
        if (unActive) {
            return;
        }
        // Mic push is brought back online first. Then any notice or answer machine deferred while
        // stopped is shown.
        LiveHandsMicManager.getInstance().onlineMicPush();

        checkUnShownDialog();
    }

    /**
     * 进直播间
     */
    public void enterRoom() {
        // intoLivingRoom receives the room info from the callback. onInRoom is notified only when
        // an exit callback has been set.
        LiveClassRoomManager.getInstance().getLiveRoomInfo(new RoomInfoListenerImpl.LiveRoomInfoCall() {
            @Override
            public void getRoomInfo(RoomInfoEntity roomInfoEntity) {
                intoLivingRoom(roomInfoEntity);
            }
        });
        if (getBztLiveExitCall() != null) {
            getBztLiveExitCall().onInRoom();
        }
    }

    private void checkUnShownDialog() {
        // Deferred dialogs are shown only while the room is LIVING. Otherwise their flags stay set
        // until a later onStart.
        if (LiveClassRoomManager.getInstance().getLiveRoomStatus() != Constants.LiveStatus.LIVING) {
            return;
        }
        if (hasUnShownNotice && !TextUtils.isEmpty(currentNotice)) {
            showNoticeWindow(currentNotice);
        }
        if (hasUnShownAnswerMachine) {
            if (currentAnswerMachineEntity != null) {
                showAnswerMachine(currentAnswerMachineEntity);
            }
        }
    }

    @LiveRoomEvents(LiveRoomEventEnum.OUT_ROOM)
    public void outLiveRoom() {
        try {
            // Leaves full screen first: zoom(true) requests portrait and shows the bars again.
            if (LiveScreenManager.getInstance().isLandscape()) {
                zoom(LiveScreenManager.getInstance().isLandscape());
            }
            IMSettingConfig.getInstance().setJoinCode("");
            LiveSettingConfig.getInstance().setJoinCode("");
            ResponseDelivery.getInstance().onOutLive();
            PushBuildConfig.getInstance().setHandUping(false);
            removeAllFragment();
            unregisterIMListener();
            llRightTopMenu.clearCustomMenuButtons();
            // Pending re-enable messages are dropped and the listener is disabled, so orientation
            // changes stop after exit.
            orientationHandler.removeCallbacksAndMessages(null);
            mOrientationListener.disable();

            mMainVideoView.onStop();
            mMultiVideoView.onStop();
            if (mBztLiveCameraView != null) {
                mBztLiveCameraView.removeAllViews();
            }
            mMultiVideoView.removeAllViews();
            mMultiVideoView.removeAllViewsInLayout();
            // The count goes back to 0 together with the now empty strip.
            currentConnectCount = 0;

            NetworkManager.getDefault().unRegisterObserver(this);
            LiveHandsMicManager.getInstance().setNeedAutoPush(false);

            mBztLivePushView = null;
            LiveChatManager.getInstance().resetChatModel();
            // After this, resultCall receives no more operations from the observer manager.
            ObservableManager.getInstance().clearAllObserver();
            LiveClassRoomManager.getInstance().removeAllRegister();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // super.onBackPressed bypasses this class's override, so exit shows no confirm dialog
            // and does no landscape handling. The finishActivity calls then close this screen and
            // the whiteboard, image-edit and preview screens.
            super.onBackPressed();
            BaseApplication.finishActivity(BztLiveRoomActivity.class);
            BaseApplication.finishActivity(WhiteboardEditActivity.class);
            BaseApplication.finishActivity(IMGEditActivity.class);
            BaseApplication.finishActivity(ImgPreviewActivity.class);
            if (getBztLiveExitCall() != null) {
                getBztLiveExitCall().onExitBztLive();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats part of the outLiveRoom cleanup, so it also happens when the activity ends
        // another way. The hand-up and auto-push flags live in shared getInstance holders, so they
        // are reset here and do not carry over into a later room.
        super.onDestroy();
        unregisterIMListener();
        NetworkManager.getDefault().unRegisterObserver(this);
        orientationHandler.removeCallbacksAndMessages(null);
        mOrientationListener.disable();
        cancelAnswerMachineCountDownTimer();
        PushBuildConfig.getInstance().setHandUping(false);
        LiveHandsMicManager.getInstance().setNeedAutoPush(false);
        isTokenInvalid = false;
        unActive = false;
    }

    @OnClick({R2.id.iv_chat, R2.id.iv_member, R2.id.iv_zoom, R2.id.iv_more, R2.id.iv_back_close, R2.id.iv_push_mic, R2.id.iv_push_camera,
            R2.id.iv_ask_answer, R2.id.rl_hand_up, R2.id.iv_whiteboard})
    public void onViewClicked(View view) {
        // A single handler for all bound buttons, chosen by view id. An id not in this chain does
        // nothing.
        int id = view.getId();
        if (id == R.id.iv_chat) {
            showChatEdit();
        } else if (id == R.id.iv_member) {
            // 显示成员
            showRoomMember();
        } else if (id == R.id.iv_zoom) {
            // 放大或缩小
            zoom(LiveScreenManager.getInstance().isLandscape());
        } else if (id == R.id.iv_more) {
            // 更多
            setupPopWin();
        } else if (id == R.id.iv_back_close) {
            // 关闭
            if (LiveClassRoomManager.getInstance().getLiveRoomStatus() == Constants.LiveStatus.LIVING) {
                // While the class is LIVING, leaving requires confirmation in a dialog. In any
                // other state the room is left at once.
                new MaterialDialog.Builder(mContext).title("提示").content("课程还没有结束，你确定要离开吗？").positiveText("确认").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        outLiveRoom();
                    }
                }).show();
            } else {
                outLiveRoom();
            }
        } else if (id == R.id.iv_push_mic) {
            // 音量按钮
            ivPushMic.pushMicAudio();
        } else if (id == R.id.iv_push_camera) {
            // 摄像头
            ivPushCamera.pushMicCamera();
        } else if (id == R.id.rl_hand_up) {
            mHandsUpView.liveStuHandUp();
        } else if (id == R.id.iv_whiteboard) {
            // Set before startActivityForResult, so this activity's own onStop takes the
            // keep-streams path.
            ignoreBackgroundStopAndResume = true;
            Intent intent = new Intent(BztLiveRoomActivity.this, WhiteboardEditActivity.class);
            // getTempImage also stores the path in currentWhiteboardImgPath, which
            // handleWhiteboardPic reads when the editor returns.
            intent.putExtra("IMAGE_SAVE_PATH", getTempImage().getAbsolutePath());
            startActivityForResult(intent, REQUEST_CODE_WHITEBOARD);
        }
    }

    /**
     * isFullScreen is the current state, and the call flips it. false requests landscape; true
     * requests portrait and shows the bars again. The push view gets the target state,
     * !isFullScreen, unless its camera is blinded.
     */
    private void zoom(boolean isFullScreen) {
        if (mBztLivePushView != null && !PushBuildConfig.getInstance().isBlindPreview()) {
            mBztLivePushView.switchStreamMode(!isFullScreen);
        }
        if (!isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rlBottomOpt.setVisibility(View.VISIBLE);
            rlRightOption.setVisibility(View.VISIBLE);
        }
    }

    private void showRoomMember() {
        // The same fragment instance is shown with an empty tag each time.
        mReLiveMemberListFragment.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen manager is updated before the layout, so later isLandscape calls reflect the
        // new orientation.
        LiveScreenManager.getInstance().onConfigurationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        updateVideo(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (mBztLivePushView != null && !PushBuildConfig.getInstance().isBlindPreview()) {
            mBztLivePushView.notifyOrientationChanged();
        }
        // 2000 ms later, orientationHandler resets the baseline and re-enables the sensor
        // listener. A turn of more than 30 degrees then unlocks rotation.
        orientationHandler.sendEmptyMessageDelayed(0, DELAY_MS * 2L);
    }

    private void updateVideo(boolean isLandscape) {
        try {
            // Both views are expected to carry RelativeLayout params. A failed cast or any other
            // exception is caught below and only logged.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMainVideoView.getLayoutParams();
            RelativeLayout.LayoutParams dyLp = (RelativeLayout.LayoutParams) rlSubContain.getLayoutParams();
            // Landscape: the main view and the sub container both fill their parent, and the sub
            // container loses its margins and background.
            if (isLandscape) {
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                mMainVideoView.setLayoutParams(layoutParams);

                rlDynamic.setBackgroundColor(0);

                dyLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                dyLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                dyLp.setMargins(0, 0, 0, 0);
                rlSubContain.setLayoutParams(dyLp);
            } else {
                // Portrait: the main view becomes 16:9 across the screen width. For example, a
                // width of 1080 px gives 1080*9/16 = 607 px after integer division.
                layoutParams.width = ScreenUtils.getScreenWidth(this);
                layoutParams.height = layoutParams.width * 9 / 16;
                layoutParams.setMargins(0, 0, 0, 0);
                mMainVideoView.setLayoutParams(layoutParams);

                dyLp.width = DisplayUtil.getScreenWidth(mContext);
                dyLp.height = DisplayUtil.getScreenHeight(mContext);
                // With template 20, the sub container starts 194 px above the bottom of the main
                // video, so with a 607 px main height its top margin is 413 px, and its background
                // stays transparent. Other templates start right below the video, at 607 px, with
                // a colored background. Both keep a 12dp bottom margin.
                if (LiveClassRoomManager.getInstance().getRoomTemplate() == 20) {
                    dyLp.setMargins(0, layoutParams.height - 194, 0, DisplayUtil.dip2px(mContext, 12.0F));
                    rlDynamic.setBackgroundColor(0);
                } else {
                    dyLp.setMargins(0, layoutParams.height, 0, DisplayUtil.dip2px(mContext, 12.0F));
                    rlDynamic.setBackgroundColor(getResources().getColor(R.color.bzt_live_color_eeeeee));
                }
                rlSubContain.setLayoutParams(dyLp);
                // The bars hidden by controlView in landscape are always visible again in
                // portrait.
                viewsVisibility(View.VISIBLE, rlBottomOpt, rlRightOption, llRightTopMenu);
            }
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e(e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only leaves full screen and schedules the orientation listener to be
        // re-enabled. It does not exit.
        if (LiveScreenManager.getInstance().isLandscape()) {
            // 退出全屏
            zoom(LiveScreenManager.getInstance().isLandscape());
            orientationHandler.sendEmptyMessageDelayed(0, DELAY_MS * 2L);
            return;
        }
        if (LiveClassRoomManager.getInstance().getLiveRoomStatus() == Constants.LiveStatus.LIVING) {
            new MaterialDialog.Builder(mContext).title("提示").content("课程还没有结束，你确定要离开吗？").positiveText("确认").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    outLiveRoom();
                }
            }).show();
        } else {
            outLiveRoom();
        }
    }

    /**
     * 控制视图隐藏
     */
    @Override
    public void controlView() {
        // Only landscape with visible bars hides the bars and the chat. Every other case shows
        // both, so in portrait this call always shows them.
        if (LiveScreenManager.getInstance().isLandscape() && rlBottomOpt.getVisibility() == View.VISIBLE) {// 横屏
            viewsVisibility(View.GONE, rlBottomOpt, rlRightOption, llRightTopMenu);
            LiveChatManager.getInstance().showOrHideChatLayout(false);
        } else {
            viewsVisibility(View.VISIBLE, rlBottomOpt, rlRightOption, llRightTopMenu);
            LiveChatManager.getInstance().showOrHideChatLayout(true);
        }
    }

    public void setupPopWin() {
        // The popup is built once. Its items use type 1 for the notice and type 2 for settings,
        // both with empty labels; later calls only show it again under the more button.
        if (mCommonPopWin == null) {
            popWinBeanList = new ArrayList<>();
            popWinBeanList.add(new CommonPopDialogBean(R.drawable.bzt_live_icon_announcement, "", 1));
            popWinBeanList.add(new CommonPopDialogBean(R.drawable.bzt_live_icon_set, "", 2));
            mCommonPopWin = new CommonPopWin(mContext, popWinBeanList, bean -> {
                switch (bean.getType()) {
                    case 1:
                        // The notice comes from the cached room info. A toast is shown when that
                        // info or its data is missing.
                        if (LiveClassRoomManager.getInstance().getRoomInfoEntity() != null && LiveClassRoomManager.getInstance().getRoomInfoEntity().getData() != null) {
                            showNoticeWindow(LiveClassRoomManager.getInstance().getRoomInfoEntity().getData().getLiveRoomNotice());
                        } else {
                            ToastUtils.showShort("获取当前直播间信息失败");
                        }
                        break;
                    case 2:
                        // The settings fragment is created on first use and reused afterwards.
                        if (mSettingFragment == null) {
                            mSettingFragment = SettingFragment.newInstance();
                        }
                        mSettingFragment.show(getSupportFragmentManager(), "");
                        break;
                    default:
                        break;
                }
            });
        }
        mCommonPopWin.showPopWindow(ivMore);
    }

    private void initPushMicView() {
        // Only one push view exists at a time. A second hands call returns early.
        if (mBztLivePushView != null) {
            return;
        }

        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlDynamic.getLayoutParams();

        // The push view uses a fixed 258 by 194 px box, unlike the other strip views, which are
        // sized from the rlDynamic height.
        linearParams.width = 258;
        linearParams.height = 194;

        mBztLivePushView = new BztLivePushView(this, linearParams.width, linearParams.height);
        // The hands-mic manager keeps references to the push view and both control buttons. It
        // also uses them when the push is started or closed.
        LiveHandsMicManager.getInstance().setViewReference(mBztLivePushView);
        LiveHandsMicManager.getInstance().setCameraView(new AppCompatImageView[]{ivPushMic, ivPushCamera});

        // The insert index is taken after stale push views are removed. Every removal is balanced
        // against currentConnectCount, which is then incremented once for the new view.
        for (int i = 0; i < mMultiVideoView.getChildCount(); i++) {
            if (mMultiVideoView.getChildAt(i) instanceof BztLivePushView) {
                mMultiVideoView.removeView(mMultiVideoView.getChildAt(i));
                currentConnectCount--;
            }
        }

        // The push view is appended at the end of the strip, and its index is handed to initData.
        int index = mMultiVideoView.getChildCount();
        mBztLivePushView.initData(index);
        mBztLivePushView.setVideoDesc(UserInfoConfig.getInstance().getUserName());
        mBztLivePushView.setViewCover(false);

        mMultiVideoView.addView(mBztLivePushView, index, linearParams);
        currentConnectCount++;

        // 获取mic推流地址
        LiveHandsMicManager.getInstance().getMicPushStream();
    }

    @Override
    public void swapMainView(View view, int index) {
        // The current main child and the tapped strip view at index trade places.
        View currentMainView = mMainVideoView.getChildAt(0);

        // When a push view moves, its camera preview is blinded and then unblinded 1000 ms later.
        // This is skipped when the user has already blinded the camera, so that choice is not
        // undone.
        if (view instanceof BztLivePushView) {
            final QiNiuCustomPushHelper pushHelper = ((BztLivePushView) view).getQiNiuPushHelper();
            if (pushHelper != null && !PushBuildConfig.getInstance().isBlindPreview()) {
                pushHelper.blindPreview(true);
                view.postDelayed(() -> pushHelper.blindPreview(false), DELAY_MS);
            }
        }
        if (currentMainView instanceof BztLivePushView) {
            final QiNiuCustomPushHelper pushHelper = ((BztLivePushView) currentMainView).getQiNiuPushHelper();
            if (pushHelper != null && !PushBuildConfig.getInstance().isBlindPreview()) {
                pushHelper.blindPreview(true);
                view.postDelayed(() -> pushHelper.blindPreview(false), DELAY_MS);
            }
        }

        // Both views are detached from their parents before they are re-added, because Android
        // throws an IllegalStateException when a child that already has a parent is added.
        mMainVideoView.removeView(currentMainView);
        mMultiVideoView.removeView(view);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlDynamic.getLayoutParams();

        // The view moving into the strip gets a 4:3 box from the rlDynamic height. For example, a
        // 300 px height gives a 400 px width; the view moving into the main area fills it.
        linearParams.width = 4 * lp.height / 3;
        linearParams.height = lp.height;

        mMainVideoView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The old main view takes the tapped view's index, so the order of the strip is kept.
        mMultiVideoView.addView(currentMainView, index, linearParams);

        // The cover is on only while the view is taller than the strip height. A view filling a
        // 607 px main area against a 300 px strip is covered; in the strip, 300 is not greater
        // than 300, so it is not.
        replaceCoverListener(currentMainView, () -> {
            if (currentMainView instanceof BztLivePlayView) {
                ((BztLivePlayView) currentMainView).setViewCover(currentMainView.getHeight() > lp.height);
            } else if (currentMainView instanceof BztLivePushView) {
                ((BztLivePushView) currentMainView).setViewCover(currentMainView.getHeight() > lp.height);
            }
        });

        replaceCoverListener(view, () -> {
            if (view instanceof BztLivePlayView) {
                ((BztLivePlayView) view).setViewCover(view.getHeight() > lp.height);
            } else if (view instanceof BztLivePushView) {
                ((BztLivePushView) view).setViewCover(view.getHeight() > lp.height);
            }
        });
    }

    private void replaceCoverListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // put returns the previously stored listener, which is removed before the new one is
        // added. This keeps at most one cover listener per view across repeated swaps.
        ViewTreeObserver.OnGlobalLayoutListener old = coverLayoutListeners.put(v, listener);
        if (old != null) {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(old);
        }
        v.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    public void closeMicPush() {
        // Closing the mic reuses the close-link handler with a null model. That handler never
        // reads its argument.
        onCloseLinkMic(null);
    }

    @Override
    public void onlineSucNotice(boolean isOnline) {
        // Reports the online state to the server and syncs the camera and mic buttons with the
        // blind and mute flags. The buttons are shown only while online.
        noticePCPushStatus(isOnline);
        ivPushCamera.setSelected(PushBuildConfig.getInstance().isBlindPreview());
        ivPushMic.setSelected(PushBuildConfig.getInstance().isMuteVoice());
        viewsVisibility(isOnline ? View.VISIBLE : View.GONE, ivPushCamera, ivPushMic);
    }

    @Override
    public void onSwitchSpeaker(boolean isSpeaker) {
        // The speaker setting goes to both containers, so main and strip players match.
        mMainVideoView.onSwitchSpeaker(isSpeaker);
        mMultiVideoView.onSwitchSpeaker(isSpeaker);
    }

    // 通知pc端的推流状态
    private void noticePCPushStatus(boolean isOnLive) {
        // isOnLive标志是否在线，1-在线，0-断线
        new LiveMsgListenerImpl(mContext).getLiveMsgPresenter().micConnect(
                LiveClassRoomManager.getInstance().getRoomId(), isOnLive ? 1 : 0,
                UserInfoConfig.getInstance().getUserCode());
    }

    @MicStateAop(MicStateAop.MicEvent.PULL_LIST)
    public void onGetMicPullList(MicPullStreamModel pullStreamModel) {
        // The response is expected to carry data and mic parts. The url is logged before the view
        // is added or reused.
        logger.info(String.format("pull mic stream url = %s", pullStreamModel.getData().getMic().getRtmpUrl()));
        addPullMicList(pullStreamModel.getData().getMic().getRtmpUrl(), pullStreamModel.getData().getUserCode(),
                pullStreamModel.getData().getUserName(), pullStreamModel.getData().getUserRole());
    }

    @MicStateAop(MicStateAop.MicEvent.PUSH_SUC)
    public void onMicPushSuc(final MicPushStreamModel pushStreamModel) {
        // Without a push view the event is dropped. post runs the work on the UI thread through
        // the push view's queue.
        if (mBztLivePushView != null) {
            mBztLivePushView.post(new Runnable() {
                @Override
                public void run() {
                    if (pushStreamModel == null || pushStreamModel.getData() == null) {
                        logger.error("mic push data error, data is null");
                        return;
                    }
                    // flagMicOff 1 means nothing is started, and the push view stays as it is.
                    if (pushStreamModel.getData().getFlagMicOff() == 1) {
                        logger.info("flagMicOff == 1");
                        return;
                    }
                    // The connect id is stored before the push starts. After the push starts, the
                    // mic flag, unmute, server report and resume follow in that order.
                    LiveHandsMicManager.getInstance().setMicConnectId(pushStreamModel.getData().getId());
                    mBztLivePushView.startPush(pushStreamModel.getData().getPushFlowAddress());
                    mHandsUpView.handInPushing();
                    ivHandUp.setSelected(PushBuildConfig.getInstance().isHandUping());
                    PushBuildConfig.getInstance().setMic(true);
                    LiveHandsMicManager.getInstance().muteVoice(false);
                    onlineSucNotice(true);
                    mBztLivePushView.onResume();
                    ToastUtils.showShort("上麦成功");
                }
            });
        }
    }

    @MicStateAop(MicStateAop.MicEvent.PUSH_FAIL)
    public void onMicPushFail(String errMsg) {
        // A failure releases the hand-up state and the mic flag and hides the controls. It removes
        // the push view from whichever container holds it and drops the reference, so
        // initPushMicView can build a new one.
        ToastUtils.showShort(errMsg);
        mHandsUpView.setVisibility(View.VISIBLE);
        PushBuildConfig.getInstance().setHandUping(false);
        ivHandUp.setSelected(PushBuildConfig.getInstance().isHandUping());
        PushBuildConfig.getInstance().setMic(false);
        ivPushMic.setVisibility(View.GONE);
        ivPushCamera.setVisibility(View.GONE);
        mMultiVideoView.removeView(mBztLivePushView);
        mMainVideoView.removeView(mBztLivePushView);
        mBztLivePushView = null;
    }

    @MicStateAop(MicStateAop.MicEvent.CONNECT_LIST)
    public void onGetMicConnectList(MicConnectListModel connectListModel) {
        // 成功获取麦位列表之后，先清除所有连麦的播放视图
        for (int i = mMultiVideoView.getChildCount() - 1; i >= 0; i--) {
            // The loop runs backwards, so each removal leaves unvisited indices in place. Untagged
            // children and those tagged with the literal "screen" or "camera" are kept.
            if (mMultiVideoView.getChildAt(i).getTag() != null
                    && !mMultiVideoView.getChildAt(i).getTag().equals("screen")
                    && !mMultiVideoView.getChildAt(i).getTag().equals("camera")) {
                mMultiVideoView.removeView(mMultiVideoView.getChildAt(i));
            }
        }

        // The user's own entry is skipped. Every other user is added, or updated in place if
        // already shown.
        for (int i = 0; i < connectListModel.getData().size(); i++) {
            if (connectListModel.getData().get(i).getUserCode().equals(UserInfoConfig.getInstance().getUserCode())) {
                continue;
            }

            MicConnectListModel.DataBean dataBean = connectListModel.getData().get(i);
            if (dataBean != null) {
                addPullMicList(connectListModel.getData().get(i).getMic().getRtmpUrl(),
                        connectListModel.getData().get(i).getUserCode(),
                        connectListModel.getData().get(i).getUserName(),
                        connectListModel.getData().get(i).getUserRole());
            }
        }
    }

    @MicStateAop(MicStateAop.MicEvent.CLOSE_LINK)
    public void onCloseLinkMic(CloseMicResModel closeMicResModel) {
        // Does nothing unless the user is on the mic and a push view exists. Because the view is
        // nulled at the end, a second call is a no-op.
        if (PushBuildConfig.getInstance().isMic() && mBztLivePushView != null) {
            mBztLivePushView.onPause();
            mBztLivePushView.onStop();
            mBztLivePushView.onDestroy();
            // If the push view is in the strip, the first push view found there is removed. If it
            // is in the main area, it is removed and strip child 0, which addCameraView fills with
            // the camera view, is moved up to main.
            if (!(mMainVideoView.getChildAt(0) instanceof BztLivePushView)) {
                for (int i = 0; i < mMultiVideoView.getChildCount(); i++) {
                    if (mMultiVideoView.getChildAt(i) instanceof BztLivePushView) {
                        mMultiVideoView.removeView(mMultiVideoView.getChildAt(i));
                        break;
                    }
                }
            } else {
                mMainVideoView.removeView(mMainVideoView.getChildAt(0));

                View view = mMultiVideoView.getChildAt(0);
                mMultiVideoView.removeView(view);
                mMainVideoView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The hand-up state is reset, the count is decremented, the offline state is reported
            // to the server, and the view reference is dropped.
            PushBuildConfig.getInstance().setHandUping(false);
            ivHandUp.setSelected(PushBuildConfig.getInstance().isHandUping());
            mHandsUpView.setVisibility(View.VISIBLE);
            currentConnectCount--;
            onlineSucNotice(false);
            mBztLivePushView = null;
            mHandsUpView.setVisibility(View.GONE);
        }
    }

    @MicStateAop(MicStateAop.MicEvent.CHECK_LIST)
    public void onCheckMicConnectList(MicConnectListModel connectListModel) {
        // These are the user codes currently shown: the main view's tag, when it has one, plus
        // every tagged strip view.
        pullUserCodeList = new ArrayList<>();
        micList = new ArrayList<>();
        View mainChild = mMainVideoView.getChildAt(0);
        if (mainChild != null && mainChild.getTag() != null) {
            pullUserCodeList.add(mainChild.getTag().toString());
        }
        // micList collects every user code in the server list, including the user's own.
        for (MicConnectListModel.DataBean dataBean : connectListModel.getData()) {
            micList.add(dataBean.getUserCode());
        }
        for (int i = 0; i < mMultiVideoView.getChildCount(); i++) {
            if (mMultiVideoView.getChildAt(i).getTag() != null) {
                pullUserCodeList.add(mMultiVideoView.getChildAt(i).getTag().toString());
            }
        }
        // The filter keeps only users with no view yet. Of the two subscribeOn calls, RxJava uses
        // the one nearest the source, so filtering runs on the computation scheduler. The views
        // are then added on the main thread. Example: shown [A], server [A, B] adds B.
        Observable.fromIterable(connectListModel.getData()).subscribeOn(Schedulers.computation())
                .filter(new Predicate<MicConnectListModel.DataBean>() {
                    @Override
                    public boolean test(MicConnectListModel.DataBean dataBean) throws Exception {
                        // micList already holds every user code the server reports.
                        // removeOfflinePuller then uses it as the set of users still connected.
                        return !pullUserCodeList.contains(dataBean.getUserCode());
                    }
                }).toList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MicConnectListModel.DataBean>>() {
                    @Override
                    public void accept(List<MicConnectListModel.DataBean> dataBeans) throws Exception {
                        for (int i = 0; i < dataBeans.size(); i++) {
                            addPullMicList(dataBeans.get(i).getMic().getRtmpUrl(),
                                    dataBeans.get(i).getUserCode(),
                                    dataBeans.get(i).getUserName(),
                                    dataBeans.get(i).getUserRole());
                        }
                        removeOfflinePuller();
                    }
                });
    }

    private void removeOfflinePuller() {
        // The identity map only passes each shown code on to the main thread. removeOfflinePuller
        // reads the fields set by the latest check.
        Observable.fromIterable(pullUserCodeList).subscribeOn(Schedulers.computation())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        return s;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String userCode) throws Exception {
                        // An empty server list removes nobody. Otherwise shown codes missing from
                        // the server list are taken offline; the camera and screen tags are never
                        // removed. Example: shown [A, B] with server [A] removes B.
                        if (micList != null && micList.size() > 0) {
                            if (!micList.contains(userCode) && !userCode.equalsIgnoreCase(Constants.CAMERA) && !userCode.equalsIgnoreCase(Constants.SCREEN)) {
                                updateOffline(userCode);
                            }
                        }
                    }
                });
    }

    @MicStateAop(MicStateAop.MicEvent.INVALIDATE_MIC)
    public void invalidateMic(MicLineContent content) {
        // A null content is ignored. For any other content both teacher players are detached, and
        // the named user is removed only when flagOn is 0.
        if (content == null) {
            return;
        }
        String kickUserCode = content.getUser().getUserCode();
        if (mBztLivePlayView != null) {
            mBztLivePlayView.detachedFromWindow();
        }
        if (mBztLiveCameraView != null) {
            mBztLiveCameraView.detachedFromWindow();
        }
        if (content.getFlagOn() == 0) {
            updateOffline(kickUserCode);
        }
    }

    private void updateOffline(final String userCode) {
        // Every strip view tagged with this user code stops playing, is detached and removed, and
        // lowers the count.
        for (int i = 0; i < mMultiVideoView.getChildCount(); i++) {
            View childAt = mMultiVideoView.getChildAt(i);
            if (childAt != null && childAt.getTag() != null && childAt.getTag().equals(userCode)) {
                if (childAt instanceof BztLivePlayView) {
                    BztLivePlayView v = (BztLivePlayView) childAt;
                    v.stopPlay(true, false);
                    v.detachedFromWindow();
                }
                mMultiVideoView.removeView(childAt);
                currentConnectCount--;
            }
        }

        // If the main view belongs to this user, it is removed and the strip view tagged "screen"
        // moves up to main. The loop returns after the first match.
        for (int i = 0; i < mMainVideoView.getChildCount(); i++) {
            View childAt = mMainVideoView.getChildAt(i);
            if (childAt.getTag() != null && childAt.getTag().equals(userCode)) {
                if (childAt instanceof BztLivePlayView) {
                    BztLivePlayView v = (BztLivePlayView) childAt;
                    v.stopPlay(true, false);
                    v.detachedFromWindow();
                }
                mMainVideoView.removeView(childAt);
                currentConnectCount--;
                for (int j = 0; j < mMultiVideoView.getChildCount(); j++) {
                    if (mMultiVideoView.getChildAt(j).getTag().equals("screen")) {
                        View view = mMultiVideoView.getChildAt(j);
                        mMultiVideoView.removeView(view);
                        mMainVideoView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        return;
                    }
                }
                return;
            }
        }
    }

    private void addPullMicList(String url, String userCode, String userName, int userRole) {
        // The user's own stream is never pulled.
        if (userCode.equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
            return;
        }
        int numView = mMultiVideoView.getChildCount();
        int flag = 0;
        // A view already tagged with this user code replays the new url in place. flag 1 marks
        // that case, so no second view is added.
        for (int i = 0; i < numView; i++) {
            if (mMultiVideoView.getChildAt(i).getTag() != null && mMultiVideoView.getChildAt(i).getTag().equals(userCode)) {
                ((BztLivePlayView) mMultiVideoView.getChildAt(i)).playLiveVideo(url, "", userName, userRole);
                flag = 1;
                break;
            }
        }
        if (flag == 0) {
            BztLivePlayView bztLivePlayView = new BztLivePlayView(this, 20);

            LinearLayout.LayoutParams linearParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlDynamic.getLayoutParams();

            // A new view gets a 4:3 box from the rlDynamic height and is appended at index
            // numView. The count rises and the manager is asked to check mic connections.
            linearParams.width = 4 * lp.height / 3;
            linearParams.height = lp.height;

            bztLivePlayView.setIndex(numView);
            bztLivePlayView.setTag(userCode);
            bztLivePlayView.playLiveVideo(url, "", userName, userRole);
            mMultiVideoView.addView(bztLivePlayView, numView, linearParams);
            currentConnectCount++;
            LiveClassRoomManager.getInstance().checkMicConnect(LiveClassRoomManager.getInstance().getRoomId());
        }
    }

    /**
     * Called when the IM connection succeeds. It refreshes the room info with no callback, then
     * resumes the players and mic push.
     */
    public void onConnected() {
        LiveClassRoomManager.getInstance().getLiveRoomInfo(null);
        resumeConnected();
    }

    /**
     * 显示直播公告窗口
     */
    private void showNoticeWindow(final String noticeStr) {
        // The notice is stored before the stopped check, so checkUnShownDialog can show it later.
        // The popup and any earlier notice are dismissed first, so only one notice dialog is open.
        currentNotice = noticeStr;
        if (mCommonPopWin != null) {
            mCommonPopWin.dismiss();
        }
        if (mLiveNoticeFragment != null && mLiveNoticeFragment.isAdded()) {
            mLiveNoticeFragment.dismissAllowingStateLoss();
        }
        if (!onStopped) {
            mLiveNoticeFragment = LiveNoticeFragment.newInstance(LiveClassRoomManager.getInstance().getRoomId(), liveType, noticeStr);
            mLiveNoticeFragment.show(getSupportFragmentManager(), "");
            hasUnShownNotice = false;
            // After showing the notice, fresh room info gets this text, so the popup's notice item
            // shows the latest notice.
            LiveClassRoomManager.getInstance().getLiveRoomInfo(new RoomInfoListenerImpl.LiveRoomInfoCall() {
                @Override
                public void getRoomInfo(RoomInfoEntity roomInfoEntity) {
                    roomInfoEntity.getData().setLiveRoomNotice(noticeStr);
                }
            });
        } else {
            hasUnShownNotice = true;
        }
    }

    private void showAnswerCard(MessageAnswerSheetEntity entity, AnswerCardFragment.QueType type) {
        // Any open card is dismissed first. The new one is built from the test code and id, and
        // its question type is set after show.
        dismissAnswerCardDialog();
        mAnswerCardFragment = AnswerCardFragment.newInstance(LiveClassRoomManager.getInstance().getRoomId(), liveType, entity.getTestCode(), entity.getTestId());
        mAnswerCardFragment.show(getSupportFragmentManager(), "");
        mAnswerCardFragment.setQueType(type);
    }

    private void dismissAnswerCardDialog() {
        if (mAnswerCardFragment != null && mAnswerCardFragment.isAdded()) {
            mAnswerCardFragment.dismissAllowingStateLoss();
        }
    }

    private void endAnswerCard() {
        // When a card is showing it submits itself; otherwise the end event does nothing.
        if (mAnswerCardFragment != null && mAnswerCardFragment.isAdded()) {
            mAnswerCardFragment.autoSubmit();
        }
    }

    @Network(netType = NetType.AUTO)
    public void onNetworkEnable(NetType netType) {
        // A regained connection is ignored when there is no network type, or the activity is
        // finishing or stopped. Otherwise teacher playback resumes and the mic members are fetched
        // again.
        if (netType == null || netType == NetType.NONE) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (onStopped) {
            return;
        }
        resumeTeacherPlayer();
        LiveHandsMicManager.getInstance().getRoomMicMember();
    }

    @Network(netType = NetType.NONE)
    public void onNetworkDisable(NetType netType) {
        // A toast reports the disconnect, and the mic push is marked offline.
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, "网络已断开", Toast.LENGTH_SHORT).show();
        LiveHandsMicManager.getInstance().offlineMicPush();
    }

    private void resumeTeacherPlayer() {
        ResponseDelivery.getInstance().resumePlay();
    }

    public void showAnswerMachine(LiveAnswerVoEntity answerVoEntity) {
        // Any open question is replaced. stopLiveAnswer cancels the old timer and clears the
        // deferred flag before the new entity is stored.
        if (mAnswerQuestionFragment != null && mAnswerQuestionFragment.isAdded()) {
            mAnswerQuestionFragment.dismissAllowingStateLoss();
        }
        stopLiveAnswer();
        currentAnswerMachineEntity = answerVoEntity;
        // Dequeues the pending operation built from the question set code and -1L.
        LiveRoomOperationCheckManager.getInstance().dequeue(
                AnswerMachineGetOperation.create(answerVoEntity.getData().getQuestionsetCode(), -1L));
        // While stopped, the question is deferred, and a timer counts down its answer time until
        // onStart can show it.
        if (!onStopped) {
            mAnswerQuestionFragment = AnswerQuestionFragment.newInstance(LiveClassRoomManager.getInstance().getRoomId(), liveType, answerVoEntity);
            mAnswerQuestionFragment.show(getSupportFragmentManager(), "");
            hasUnShownAnswerMachine = false;
        } else {
            hasUnShownAnswerMachine = true;
            startAnswerMachineCountDownTimer();
        }
    }

    private void cancelAnswerMachineCountDownTimer() {
        if (answerMachineCountDownTimer != null) {
            answerMachineCountDownTimer.cancel();
            answerMachineCountDownTimer = null;
        }
    }

    private void startAnswerMachineCountDownTimer() {
        cancelAnswerMachineCountDownTimer();
        if (currentAnswerMachineEntity == null || currentAnswerMachineEntity.getData() == null) {
            return;
        }
        // Worked example: an answerTime of 60 gives a 60000 ms timer with 1 s ticks. After 25 s,
        // onTick writes 35 back, so a later showing starts with the time actually left.
        answerMachineCountDownTimer = new CountDownTimer(1000L * currentAnswerMachineEntity.getData().getAnswerTime(), 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (currentAnswerMachineEntity != null && currentAnswerMachineEntity.getData() != null) {
                    currentAnswerMachineEntity.getData().setAnswerTime(millisUntilFinished / 1000L);
                }
            }

            @Override
            public void onFinish() {
                // On expiry the deferred flag is cleared, so checkUnShownDialog never shows a
                // question that has already ended.
                hasUnShownAnswerMachine = false;
            }
        }.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In landscape, a touch inside a teacher player's retry button, measured in raw screen
        // coordinates, calls that retry directly. Returning false skips normal dispatch for that
        // touch.
        if (LiveScreenManager.getInstance().isLandscape()) {
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();

            if (mBztLivePlayView != null
                    && isTouchPointInView(mBztLivePlayView.getTvFailReTry(), x, y)) {
                mBztLivePlayView.onMotionEventReTry();
                return false;
            }
            if (mBztLiveCameraView != null
                    && isTouchPointInView(mBztLiveCameraView.getTvFailReTry(), x, y)) {
                mBztLiveCameraView.onMotionEventReTry();
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void resumeConnected() {
        // Skipped while stopped or once the room is OVER. Each teacher player is restarted only if
        // it is not playing, the camera only when it is on, and mic push is brought online last.
        if (onStopped) {
            return;
        }
        if (LiveClassRoomManager.getInstance().getLiveRoomStatus() == Constants.LiveStatus.OVER) {
            return;
        }
        if (mBztLivePlayView != null && !mBztLivePlayView.isPlaying()) {
            mBztLivePlayView.resume();
            mBztLivePlayView.start();
        }
        if (mBztLiveCameraView != null && !mBztLiveCameraView.isPlaying() && PullInfoConfig.getInstance().isCameraOn()) {
            mBztLiveCameraView.resume();
            mBztLiveCameraView.start();
        }
        LiveHandsMicManager.getInstance().onlineMicPush();
    }

    /**
     * 监听不同界面的主操作界面消息处理
     */
    @Override
    public Object resultCall(String operation, Object[] params) {
        // Handles the operations this activity registered in initData, and always returns null.
        switch (operation) {
            case "handsCallDistribute":
                // params[0] is compared with the boxed Integers 0 and 1. 0 resets the hands view,
                // 1 builds the push view, and any other value is ignored.
                if (params[0].equals(0)) {
                    mHandsUpView.resetHandsStatus();
                } else if (params[0].equals(1)) {
                    initPushMicView();
                }
                break;
            case "liveNoticeDistribute":
                // The notice arrives as JSON and is parsed into its content. A null or empty
                // payload is ignored.
                if (params[0] != null && !((String) params[0]).isEmpty()) {
                    NoticeMessageEntity noticeMessageEntity = GsonUtils.fromJson(((String) params[0]),
                            NoticeMessageEntity.class);
                    showNoticeWindow(noticeMessageEntity.getContent());
                }
                break;
            case "liveMicSwitchDistribute":
                // The hand-up button is toggled only for limited roles: 1 shows it, and any other
                // value hides it.
                if (LiveHandsMicManager.getInstance().isLimitRole()) {
                    if ((int) params[0] == 1) {
                        rlHandUp.setVisibility(View.VISIBLE);
                    } else {
                        rlHandUp.setVisibility(View.GONE);
                    }
                }
                break;
            case "liveAnswerMachineDistribute":
                if (params[0] instanceof LiveAnswerVoEntity) {
                    showAnswerMachine((LiveAnswerVoEntity) params[0]);
                }
                break;
            case "liveOnClassDistribute":
                // The class start re-enters the room with the given info, then notifies the room
                // event callback if one is set.
                intoLivingRoom((RoomInfoEntity) params[0]);
                if (getBztLiveRoomEventCall() != null) {
                    getBztLiveRoomEventCall().onClassFlagOn();
                }
                break;
            case "liveOfflineClassDistribute":
                offlineLiveClass();
                if (getBztLiveRoomEventCall() != null) {
                    getBztLiveRoomEventCall().onClassFlagOver();
                }
                break;
            case "liveAnswerMachineStop":
                stopLiveAnswer();
                break;
            case "liveAnswerCardDistribute":
                // The comparison is case-insensitive. "start" and "publish" both show a card from
                // params[1] and params[2], and "end" auto-submits the open card.
                if (String.valueOf(params[0]).equalsIgnoreCase("start")) {
                    showAnswerCard((MessageAnswerSheetEntity) params[1], (AnswerCardFragment.QueType) params[2]);
                } else if (String.valueOf(params[0]).equalsIgnoreCase("end")) {
                    endAnswerCard();
                } else if (String.valueOf(params[0]).equalsIgnoreCase("publish")) {
                    showAnswerCard((MessageAnswerSheetEntity) params[1], (AnswerCardFragment.QueType) params[2]);
                }
                break;
            case "livingRoomSwitch":
                // Listeners are re-registered, the user is reported online again, and the room is
                // re-entered. The live-switch flag is cleared only after room info arrives. The entry
                // cleared the managers' observers, so this screen registers again as initData does.
                LiveClassRoomManager.getInstance().init(mContext, LiveClassRoomManager.getInstance().getRoomId(), this.uid, this);
                LiveHandsMicManager.getInstance().init(mContext, LiveClassRoomManager.getInstance().getRoomId(), this.uid, this);
                registerIMListener();
                if (mChatMsgFragment != null) {
                    mChatMsgFragment.retryRegisterIMListener();
                }
                new RoomInfoListenerImpl(mContext).getLiveRoomPresenter().userOnline(
                        LiveClassRoomManager.getInstance().getRoomId(), uid);
                LiveClassRoomManager.getInstance().getLiveRoomInfo(new RoomInfoListenerImpl.LiveRoomInfoCall() {
                    @Override
                    public void getRoomInfo(RoomInfoEntity roomInfoEntity) {
                        intoLivingRoom(roomInfoEntity);
                        LiveSettingConfig.getInstance().setLiveSwitch(false);
                    }
                });
                break;
            case "liveTokenInvalid":
                // The work runs on the UI thread. The isTokenInvalid guard lets only the first
                // event through. unActive blocks lifecycle reconnects, the
                // liveOfflineClassDistribute post reaches this same resultCall and stops playback,
                // and the dialog cannot be cancelled, so it always ends in outLiveRoom.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isTokenInvalid) {
                            return;
                        }
                        isTokenInvalid = true;
                        unActive = true;
                        ObservableManager.getInstance().notifyObserver("liveOfflineClassDistribute", "");
                        new MaterialDialog.Builder(mContext).title("提示").content("会话超时，请重新进入").positiveText("确定").cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                LiveClassRoomManager.getInstance().outLiveRoom();
                            }
                        }).show();
                    }
                });
                break;
            default:
                break;
        }
        return null;
    }

    private void offlineLiveClass() {
        // The screen player is expected to exist, since initView creates it. The camera falls back
        // to its image, and the push view closes its mic push.
        mBztLivePlayView.stopPlay(true, true);
        if (mBztLiveCameraView != null) {
            cameraShowImg(LiveClassRoomManager.getInstance().getRoomInfoEntity().getData().getCameraImgUrl());
        }
        if (mBztLivePushView != null) {
            mBztLivePushView.closeMicPush();
        }
    }

    private void stopLiveAnswer() {
        // Cancels the countdown and clears the deferred flag, then closes an open question with
        // false.
        cancelAnswerMachineCountDownTimer();
        hasUnShownAnswerMachine = false;
        if (mAnswerQuestionFragment != null && mAnswerQuestionFragment.isAdded()) {
            mAnswerQuestionFragment.close(false);
        }
    }

    @LiveRoomEvents(LiveRoomEventEnum.STREAM_SCREEN)
    public void screenVideoPlay(String playUrl) {
        // While stopped, playback is allowed only on the whiteboard path. An empty url stops the
        // screen player.
        if (onStopped && !ignoreBackgroundStopAndResume) {
            return;
        }
        if (!TextUtils.isEmpty(playUrl)) {
            // 展示直播视频
            mBztLivePlayView.playLiveVideo(playUrl, "", "", 0);
            if (LiveClassRoomManager.getInstance().getLiveRoomStatus() == Constants.LiveStatus.LIVING) {
                // The network watch on the url is started only while the class is LIVING.
                NetWatchUtil.getInstance().netWatch(this, playUrl);
            }
        } else {
            mBztLivePlayView.stopPlay(true, true);
        }
    }

    @LiveRoomEvents(LiveRoomEventEnum.STREAM_CAMERA)
    public void cameraVideoPlay(String playUrl, String teacherName, int userRole) {
        if (onStopped && !ignoreBackgroundStopAndResume) {
            return;
        }
        // With an empty url or the camera off, the camera slot shows the image url from the cached
        // room info.
        if (!TextUtils.isEmpty(playUrl) && PullInfoConfig.getInstance().isCameraOn()) {
            if (mBztLiveCameraView != null) {
                mBztLiveCameraView.playLiveVideo(playUrl, "", teacherName, userRole);
            }
        } else {
            cameraShowImg(LiveClassRoomManager.getInstance().getRoomInfoEntity().getData().getCameraImgUrl());
        }
    }

    @LiveRoomEvents(LiveRoomEventEnum.IMG_CAMERA)
    public void cameraShowImg(String url) {
        // With no camera view, which is the case for template 20, nothing happens.
        if (mBztLiveCameraView != null) {
            mBztLiveCameraView.showCameraImg(url);
        }
    }

    public void showChatEdit() {//发送文本消息
        // A new chat editor fragment is created on each click.
        mChatEditFragment = ChatEditFragment.newInstance();
        mChatEditFragment.show(getSupportFragmentManager(), "");
    }

    private void registerIMListener() {
        // The old listener is removed first, so calling this again, as livingRoomSwitch does,
        // leaves one IM listener. The four managers' message listeners are added again each time.
        unregisterIMListener();
        imsdkListener = new IMSDKListener() {
            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnectSuccess() {
                // On connect, the user is reported online to the server, then room info and
                // playback are refreshed.
                new RoomInfoListenerImpl(mContext).getLiveRoomPresenter().userOnline(
                        LiveClassRoomManager.getInstance().getRoomId(), uid);
                onConnected();
            }

            @Override
            public void onConnectFailed(int errorCode, String errorMsg) {
                LogUtil.error(BztLiveRoomActivity.class, "onConnectFailed, code: %d, msg: %s", errorCode, errorMsg);
                // A failed connect marks the mic push offline.
                LiveHandsMicManager.getInstance().offlineMicPush();
            }

            @Override
            public void onKickedOffline() {
                // On a kick, the user is logged out, the session is marked inactive and the
                // editing screens are closed. After 300 ms the flag is cleared so onStop takes the
                // full teardown path, then a dialog leads to outLiveRoom.
                LogUtil.error(BztLiveRoomActivity.class, "onKickedOffline, code: %d", ErrorCode.MESSAGE_KICKED_OFFLINE);
                BIMManager.getInstance().logout(null);
                unActive = true;
                BaseApplication.finishActivity(WhiteboardEditActivity.class);
                BaseApplication.finishActivity(IMGEditActivity.class);
                BaseApplication.finishActivity(ImgPreviewActivity.class);
                // 延时后停止直播间并提示已在其他设备登录
                ivBackClose.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ignoreBackgroundStopAndResume = false;
                        onPause();
                        onStop();
                        new MaterialDialog.Builder(mContext).content("你已在其他设备上登录").positiveText("确定").canceledOnTouchOutside(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                outLiveRoom();
                            }
                        }).show();
                    }
                }, 300L);
            }

            @Override
            public void onUserTokenExpired() {
                LogUtil.error(BztLiveRoomActivity.class, "onUserTokenExpired, code: %d", ErrorCode.MESSAGE_USER_TOKEN_EXPIRED);
                // The token is fetched again and the activity's uid is logged in. The callback's
                // parameter shadows the field, hence the qualified name; errors are ignored.
                BIMManager.getInstance().getUserToken(BztLiveRoomActivity.this, null, uid, new IMValueCallback<String>() {
                    @Override
                    public void onSuccess(String uid) {
                        BIMManager.getInstance().login(BztLiveRoomActivity.this.uid, null);
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                    }
                });
            }
        };
        BIMManager.getInstance().addIMSDKListener(imsdkListener);
        LiveClassRoomManager.getInstance().addSimpleMsgListener();
        LiveChatManager.getInstance().addSimpleMsgListener();
        LiveHandsMicManager.getInstance().addSimpleMsgListener();
        LiveScreenManager.getInstance().addSimpleMsgListener();
    }

    private void unregisterIMListener() {
        if (imsdkListener != null) {
            // Removes the listener from the IM SDK. The field keeps the old reference, and
            // registerIMListener replaces it.
            BIMManager.getInstance().removeIMSDKListener(imsdkListener);
        }
    }

    private void intoLivingRoom(RoomInfoEntity entity) {
        // The warm player is stopped first. With null info only a toast follows, and nothing else
        // in the room changes.
        mBztWarmPlayView.stopPlay(true, false);
        if (entity != null && entity.getData() != null) {
            if (mMultiVideoView != null) {
                // The strip is cleared and a new screen player is built. The main area gets the
                // warm player only when the class has NOT_STARTED and warm-up is allowed;
                // otherwise it gets the screen player.
                mMultiVideoView.removeAllViews();
                mMultiVideoView.removeAllViewsInLayout();
            }
            initScreenView();
            if (entity.getData().getStatus() == Constants.LiveStatus.NOT_STARTED && LiveClassRoomManager.getInstance().isAllowWarm()) {
                setMainVideoPlayer(true);
                mBztWarmPlayView.warmLiveRoom(entity);
            } else {
                setMainVideoPlayer(false);
            }
            if (!PushBuildConfig.getInstance().isLinkMicAllow()) {
                rlHandUp.setVisibility(LiveHandsMicManager.getInstance().isLimitRole() ? View.GONE : View.VISIBLE);
            }
            if (!TextUtils.isEmpty(entity.getData().getLiveRoomNotice())) {
                showNoticeWindow(entity.getData().getLiveRoomNotice());
            }
            // 获取房间上麦成员
            LiveHandsMicManager.getInstance().getRoomMicMember();
            // Templates other than 20 get a camera view. They request MULTI_STREAM when the camera
            // is on, or MULTI_SCREEN plus the camera image when it is off. Template 20 gets no
            // camera view and requests MULTI_SCREEN.
            if (entity.getData().getRoomTemplate() != 20) {
                addCameraView();
                if (PullInfoConfig.getInstance().isCameraOn) {
                    // 开启摄像头
                    LiveClassRoomManager.getInstance().getLiveScreenData(Constants.MULTI_STREAM);
                } else {
                    LiveClassRoomManager.getInstance().getLiveScreenData(Constants.MULTI_SCREEN);
                    cameraShowImg(entity.getData().getCameraImgUrl());
                }
            } else {
                LiveClassRoomManager.getInstance().getLiveScreenData(Constants.MULTI_SCREEN);
            }
            // The layout is applied again, because the sub container margins depend on the room
            // template.
            updateVideo(LiveScreenManager.getInstance().isLandscape());
        } else {
            ToastUtils.showShort("获取直播间信息失败");
        }
    }

    private void setMainVideoPlayer(boolean isWarmup) {
        // The main area is cleared first, so it holds exactly one player after the add.
        mMainVideoView.removeAllViews();
        mMainVideoView.removeAllViewsInLayout();
        mMainVideoView.addView(isWarmup ? mBztWarmPlayView : mBztLivePlayView);
    }

    private void handleWhiteboardPic() {
        // The path comes from getTempImage, called before the editor opened. The image is sent as
        // chat message type 20, using the picture JSON from the chat manager.
        File file = new File(currentWhiteboardImgPath);
        if (!file.exists()) {
            return; //如果图片没有生成，则直接返回，不发送
        }
        String message = LiveChatManager.getInstance().getPicMessageJson(file);
        sendChatContent(20, message);
    }

    private void sendChatContent(int msgType, String content) {
        // The third argument to sendChat is passed as null.
        LiveChatManager.getInstance().sendChat(msgType, content, null);
    }

    private File getTempImage() {
        // The path is stored so that onActivityResult can find the image after the editor returns.
        File file = CommonUtil.getTempImage(this, "whiteboard");
        currentWhiteboardImgPath = file.getAbsolutePath();
        return file;
    }

}
