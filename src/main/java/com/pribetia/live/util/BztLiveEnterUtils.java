/*
 * Drives the SDK's entry into a live room or a playback, as a singleton that keeps the context,
 * the entry parameters and one loading dialog, and listens to every LiveVerifyPresenter it
 * creates. A live entry, by room id or by join code, first clears earlier state and wipes chat
 * records on an IO thread. Back on the main thread it runs a chain: enter-check info, loading
 * dialog, version check (progress 20), authentication (50), auth status handling (80), then IM
 * token, login and group join (100) before BztLiveRoomActivity opens. Each failing stage calls
 * failReTry on the dialog, and onBtnClick uses the stored progress to rerun only the stage that
 * failed. Playback entry skips that chain and picks a playback activity from the fetched room
 * info.
 */
package com.pribetia.live.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.BztLiveSdk;
import com.pribetia.live.common.UserProperty;
import com.pribetia.live.common.interfaces.IEnterLiveCheckListener;
import com.pribetia.live.common.interfaces.IJoinCodeCheckListener;
import com.pribetia.live.common.interfaces.ILiveVerifyListener;
import com.pribetia.live.common.interfaces.RoomInfoListenerImpl;
import com.pribetia.live.common.presenter.LiveVerifyPresenter;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.factory.TokenFactory;
import com.pribetia.live.manager.LiveChatManager;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.LiveHandsMicManager;
import com.pribetia.live.manager.LiveScreenManager;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.message.MessageSeqUtils;
import com.pribetia.live.model.LiveAuthModel;
import com.pribetia.live.model.LiveEnterRoomCheckEntity;
import com.pribetia.live.model.RoomJoinCodeDetailEntity;
import com.pribetia.live.util.cdn.CdnUtils;

import com.pribetia.live.util.log.LogUtil;
import com.pribetia.live.views.activity.BztLiveBackActivity;
import com.pribetia.live.views.activity.BztLiveBackMergeRecordActivity;
import com.pribetia.live.views.activity.BztLiveRoomActivity;
import com.pribetia.live.views.interface4view.BztLiveExitCall;
import com.pribetia.live.views.interface4view.BztLiveRoomEventCall;
import com.pribetia.live.views.widget.LoadingLiveProgressDialog;
import com.pribetia.message.sdk.BIMManager;
import com.pribetia.message.sdk.callback.IMCallback;
import com.pribetia.message.sdk.callback.IMValueCallback;
import com.pribetia.message.sdk.config.IMSettingConfig;
import com.pribetia.message.sdk.db.BztIMDatabase;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.xutils.x;

// 调用sdk入口工具类
public class BztLiveEnterUtils implements ILiveVerifyListener, LoadingLiveProgressDialog.OnBtbClickListener, IEnterLiveCheckListener {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BztLiveEnterUtils instance = null;
    /**
     * Static and replaced on every getInstance call, so dialogs, presenters and network checks use
     * the context of the latest caller; the constructor reads it, which is why getInstance assigns
     * it before construction.
     */
    private static Context mContext;
    /**
     * Replaced by a new presenter at each stage of the entry chain; every one reports back to this
     * object through its listener interfaces.
     */
    private LiveVerifyPresenter mLiveVerifyPresenter;
    /**
     * Single loading dialog shared by all stages; its progress value records how far entry has got
     * and decides in onBtnClick which stage a retry reruns.
     */
    private LoadingLiveProgressDialog mDialog;
    private long roomId; // 房间id
    private String userName = ""; // 用户名字
    private String userCode = ""; // 用户code
    /**
     * Passed unchanged to room-id authentication.
     */
    private String extra; // 扩展参数
    /**
     * Sent to the server by checkVersion.
     */
    private static final String VERSION_CODE = "2.3.4.2";
    private int userRole; // 用户角色
    /**
     * Code sent for room-id authentication; it equals userCode on the room-id path and is replaced
     * by the server's live user code on the join-code path.
     */
    private String liveUserCode; // 直播间用户code
    private String roomName; // 直播间昵称
    private String speakName;
    private String orgName;
    /**
     * Group joined by initIM, taken from the authentication result.
     */
    private String groupId;
    private int enterType = 1;// 1: 房间号进入  0: joinCode进入


    /**
     * Runs once per process because of the singleton: logging, the Qiniu streaming environment,
     * the default HTTPS socket factory and xUtils with the Application context.
     */
    private BztLiveEnterUtils() {
        // 初始化日志
        LogUtil.getInstance().init();
        // 七牛环境初始化
        StreamingEnv.init(mContext);
        // 初始化https
        handleSSLHandshake();
        // The cast requires the application context to be an Application instance.
        x.Ext.init((Application) mContext.getApplicationContext());
    }

    /**
     * Returns the shared instance; the context is overwritten on each call, even when the instance
     * already exists.
     */
    public static BztLiveEnterUtils getInstance(Context context) {
        mContext = context;
        // The first null test skips the lock once the instance exists; the second, inside the
        // lock, keeps two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (BztLiveEnterUtils.class) {
                if (instance == null) {
                    instance = new BztLiveEnterUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 入口方法（userProperty不能为空）
     */
    public void enterBztLive(long roomId, UserProperty userProperty, int enterType, String enterName, BztLiveExitCall bztLiveExitCall, BztLiveRoomEventCall bztLiveRoomEventCall) {
        // Repeated taps inside the fast-click window are dropped, so only one entry chain starts.
        if (ItemClickManagerUtils.getInstance().isFastClick()) {
            return;
        }
        if (userProperty == null) {
            ToastUtils.showShort("用户信息有误");
            return;
        }
        // Drops listeners, the server token and join codes from any earlier session, so this entry
        // starts in the room-id state.
        clearLiveSetting();
        BztLiveSdk.setPartnerInfo(enterType, enterName);
        enterBztLive(roomId, userProperty.getUserName(), userProperty.getUserCode(), userProperty.getUserRole(), userProperty.getAvatar(), userProperty.getExtra());
        // The exit and room-event callbacks are static on BztLiveRoomActivity; setting them after
        // the call is enough because the entry chain finishes asynchronously, first on an IO
        // thread and then in a later main-thread callback.
        BztLiveRoomActivity.setBztLiveExitCall(bztLiveExitCall);
        BztLiveRoomActivity.setBztLiveRoomEventCall(bztLiveRoomEventCall);
    }

    /**
     * 入口方法:通过joinCode进入直播间
     */
    public void enterBztLiveByJoinCode(String joinCode, String userName, BztLiveExitCall bztLiveExitCall, BztLiveRoomEventCall bztLiveRoomEventCall) {
        if (ItemClickManagerUtils.getInstance().isFastClick()) {
            return;
        }
        clearLiveSetting();
        // The presenter first fetches the join-code details; both listener branches lead to
        // enterRoomByJoinCode unless the code belongs to a teacher.
        mLiveVerifyPresenter = new LiveVerifyPresenter(mContext, this, this, new IJoinCodeCheckListener() {
            @Override
            public void onCheckJoinCodeSuc(RoomJoinCodeDetailEntity roomJoinCodeDetailEntity) {
                // A teacher join code stops here with a dialog whose button dismisses the loading
                // dialog if one exists.
                if (roomJoinCodeDetailEntity.getData().getRoleType() == Constants.UserRole.TEACHER) {// 主讲
                    new MaterialDialog.Builder(mContext).title("提示")
                            .content("主讲请使用PC客户端").positiveText("确定")
                            .onPositive((MaterialDialog dialog, DialogAction which) -> {
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                            })
                            .show();
                    return;
                }
                enterRoomByJoinCode(joinCode, userName, bztLiveExitCall, bztLiveRoomEventCall);
            }

            @Override
            public void onCheckJoinCodeFail(String errorMsg) {
                // A failed detail lookup does not block entry; the join code is still used and
                // authentication decides later.
                enterRoomByJoinCode(joinCode, userName, bztLiveExitCall, bztLiveRoomEventCall);
            }
        });
        mLiveVerifyPresenter.joinCodeDetail(joinCode);
    }

    //joinCode进入直播间
    private void enterRoomByJoinCode(String joinCode, String userName, BztLiveExitCall bztLiveExitCall, BztLiveRoomEventCall bztLiveRoomEventCall) {
        // Without a network only a toast is shown, but the room callbacks below are still
        // registered.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            UserInfoUtil.getInstance(mContext).clearBaseContent();
            this.userName = userName;
            // Deleting chat records runs on an IO thread; the join code is passed through so the
            // main-thread observer can continue with it.
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(integer -> {
                        // 清空聊天记录
                        BztIMDatabase.getInstance(mContext).mChatRecordDao().deleteAllMessage();
                        return joinCode;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String s) {
                            UserInfoConfig.getInstance().setUserName(userName);
                            // Join-code users supply no avatar, so a random default is stored.
                            UserInfoConfig.getInstance().setAvatar(getDefaultAvatar());
                            IMSettingConfig.getInstance().setJoinCode(s);
                            LiveSettingConfig.getInstance().setJoinCode(s);
                            // Stops if the calling Activity is finishing, so no presenter or
                            // dialog is started for a closing screen.
                            if ((mContext instanceof Activity) && ((Activity) mContext).isFinishing()) return;
                            // Marks a join-code entry; versionCheckSuc, onBtnClick and
                            // checkLiveAuthStatusAndEnterLive branch on this value.
                            enterType = 0;
                            getEnterLiveCheckInfo();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            ToastUtils.showShort("当前网络不可用");
        }
        BztLiveRoomActivity.setBztLiveExitCall(bztLiveExitCall);
        BztLiveRoomActivity.setBztLiveRoomEventCall(bztLiveRoomEventCall);
    }

    /**
     * 清理直播课相关数据
     */
    private void clearLiveSetting() {
        // Each manager removes all its registered listeners so none from an earlier room receive
        // events from the new one.
        LiveChatManager.getInstance().removeAllRegister();
        LiveClassRoomManager.getInstance().removeAllRegister();
        LiveHandsMicManager.getInstance().removeAllRegister();
        LiveScreenManager.getInstance().removeAllRegister();
        // Stays null until checkLiveAuthStatusAndEnterLive stores the token from the new
        // authentication.
        UserInfoConfig.getInstance().setServerToken(null);
        // Empty join codes mark the room-id path; enterRoomByJoinCode sets them again for a
        // join-code entry.
        IMSettingConfig.getInstance().setJoinCode("");
        LiveSettingConfig.getInstance().setJoinCode("");
    }

    //获取默认头像地址
    public static String getDefaultAvatar() {
        // nextInt(50) yields 0 to 49, so the path ranges from img/a0.jpg to img/a49.jpg; a draw of
        // 17 gives img/a17.jpg.
        return "img/a" + new Random().nextInt(50) + ".jpg";
    }

    /**
     * Room-id entry: stores the caller's identity in fields, then makes the same
     * IO-then-main-thread hop as the join-code path.
     */
    private void enterBztLive(long roomId, String userName, String userCode, int userRole, String avatar, String extra) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            // 所有地方归零
            UserInfoUtil.getInstance(mContext).clearBaseContent();
            this.roomId = roomId;
            this.userName = userName;
            this.userCode = userCode;
            // Both codes start equal here; only the join-code path later replaces them with the
            // server's value.
            this.liveUserCode = userCode;
            this.userRole = userRole;
            this.extra = extra;
            // Live type 1 marks live entry; realEnterPlayback sets 2 for playback.
            UserInfoConfig.getInstance().setLiveType(1);
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(integer -> {
                        // 清空聊天记录
                        BztIMDatabase.getInstance(mContext).mChatRecordDao().deleteAllMessage();
                        // An empty or null avatar is replaced by a random default, chosen on the
                        // IO thread and handed to onNext.
                        return TextUtils.isEmpty(avatar) ? getDefaultAvatar() : avatar;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(String avatar) {
                            // Value 1 makes authenticationByType call authenticate rather than the
                            // join-code authentication.
                            enterType = 1;
                            UserInfoConfig.getInstance().setUserName(userName);
                            UserInfoConfig.getInstance().setUserCode(userCode);
                            UserInfoConfig.getInstance().setUserRole(userRole);
                            UserInfoConfig.getInstance().setOrgName(orgName);
                            UserInfoConfig.getInstance().setAvatar(avatar);
                            if ((mContext instanceof Activity) && ((Activity) mContext).isFinishing()) return;
                            getEnterLiveCheckInfo();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            ToastUtils.showShort("当前网络不可用");
        }
    }

    /**
     * First stage of the chain: the dialog moves to 20 so that a failure retries from here, then
     * VERSION_CODE is sent with 30; versionCheckSuc or versionCheckFail follows.
     */
    private void checkVersion() {
        try {
            if (mDialog != null) {
                mDialog.setProgress(20);
            }
            mLiveVerifyPresenter = new LiveVerifyPresenter(mContext, this, this, null);
            mLiveVerifyPresenter.versionCheck(VERSION_CODE, 30);
        } catch (Exception e) {
            e.printStackTrace();
            if (mDialog != null) {
                mDialog.failReTry("获取当前版本号异常");
            }
        }
    }

    /**
     * Replaces any current dialog with a new one at progress 0 of 100 showing imgUrl with
     * imageStatus; this object becomes its button listener, so retries arrive in onBtnClick.
     */
    private void showDialog(String imgUrl, int imageStatus) {
        if (mDialog != null) {
            // Dismiss errors are caught so a broken old dialog cannot stop the new one from being
            // shown.
            try {
                mDialog.dismiss();
                mDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDialog = new LoadingLiveProgressDialog(mContext, imgUrl, imageStatus);
        mDialog.setMessage("正在加载中，请稍后…");
        mDialog.setProgressStyle(1);
        mDialog.setOnCancelListener(dialog -> {
        });
        mDialog.setMax(100);
        mDialog.setProgress(0);
        mDialog.setOnBtbClickListener(this);
        mDialog.show();
    }

    //进入直播
    private void authenticate() {
        // Room-id authentication; the result arrives in authSuc or onFailed, and role and avatar
        // are read from UserInfoConfig as set on the main thread.
        mLiveVerifyPresenter = new LiveVerifyPresenter(mContext, this, this, null);
        mLiveVerifyPresenter.authenticate(roomId, liveUserCode, UserInfoConfig.getInstance().getUserRole(), Constants.DeviceType.ANDROID, userName, UserInfoConfig.getInstance().getAvatar(), extra);
    }

    //joinCode进入直播
    private void authenticateByJoinCode() {
        // Join-code authentication sends no room id or user code; both come back in
        // onJoinCodeAuthSuc.
        mLiveVerifyPresenter = new LiveVerifyPresenter(mContext, this, this, null);
        mLiveVerifyPresenter.joinCodeAuthentication(Constants.DeviceType.ANDROID, userName, UserInfoConfig.getInstance().getAvatar());
    }

    /**
     * 初始化IM信息
     */
    private void initIM(Context context) {
        // 初始化IM
        BztLiveSdk.init(context.getApplicationContext(), LiveSettingConfig.getInstance().getImAppId());
        // 获取IMToken
        BIMManager.getInstance().getUserToken(context, null, userCode, new IMValueCallback<String>() {
            // After a token arrives, login uses userCode and then joins groupId, each step nested
            // in the previous success callback, so the room opens only when all three succeed.
            @Override
            public void onSuccess(String s) {
                LogUtil.info(BztLiveEnterUtils.class, "get token success");
                // 登录腾讯云
                BIMManager.getInstance().login(userCode, new IMCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.info(BztLiveEnterUtils.class, "tencent login success");
                        // 加入腾讯云群组
                        BIMManager.getInstance().joinGroup(groupId, new IMCallback() {

                            @Override
                            public void onSuccess() {
                                LogUtil.info(BztLiveEnterUtils.class, "tencent join group success");

                                // Progress 100 is set before dismissing, which puts the dialog
                                // beyond every retry threshold in onBtnClick.
                                if (mDialog != null) {
                                    mDialog.setProgress(100);
                                    mDialog.dismiss();
                                }
                                UserInfoUtil.getInstance(context).setGroupId(groupId);

                                // During a room switch the open room page is notified through
                                // livingRoomSwitch with the room id from LiveClassRoomManager,
                                // instead of a second BztLiveRoomActivity being started.
                                if (LiveSettingConfig.getInstance().isLiveSwitch()) {
                                    ObservableManager.getInstance().notifyObserver("livingRoomSwitch", LiveClassRoomManager.getInstance().getRoomId());
                                } else {
                                    // 非切换直播间时打开直播间页面
                                    BztLiveRoomActivity.start(context, roomId, groupId, userCode);
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                LogUtil.error(BztLiveEnterUtils.class, String.format(Locale.CHINA, "tencent join group error, code = %d, error = %s", i, s));
                                // 重试或者退出对话框
                                if (mDialog != null) {
                                    // The dialog is still at 80 here, so its retry reruns all of
                                    // initIM, starting from the token request.
                                    mDialog.failReTry(ErrorMessageUtils.formatErrorMsg(i, s));
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        LogUtil.error(BztLiveEnterUtils.class, String.format(Locale.CHINA, "tencent login error, code = %d, error = %s", i, s));
                        // 重试或者退出对话框
                        if (mDialog != null) {
                            mDialog.failReTry(ErrorMessageUtils.formatErrorMsg(i, s));
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.error(BztLiveEnterUtils.class, String.format(Locale.CHINA, "getUserToken error, code = %d, error = %s", i, s));
                // 重试或者退出对话框
                if (mDialog != null) {
                    mDialog.failReTry(ErrorMessageUtils.formatErrorMsg(i, s));
                }
            }
        });
    }

    @Override
    public void authSuc(LiveAuthModel liveAuthModel) {
        // A null model or data ends the chain with a dialog; the loading dialog stays until that
        // dialog's button dismisses it.
        if (liveAuthModel == null || liveAuthModel.getData() == null) {
            showAuthResultMissing();
            return;
        }
        LiveAuthModel.DataEntity dataEntity = liveAuthModel.getData();
        // Passes 0 and an empty code for role and live user code; checkLiveAuthStatusAndEnterLive
        // reads them only when enterType is 0, while authenticate, which leads here, is called
        // only when it is 1.
        checkLiveAuthStatusAndEnterLive(dataEntity, dataEntity.getLiveAuthStatus(), dataEntity.getGroupId(), dataEntity.getMessageSequence(), 0, "", dataEntity.getRoomType());
    }

    private void showAuthResultMissing() {
        new MaterialDialog.Builder(mContext).title("提示")
                .content("获取鉴权结果失败").positiveText("确定")
                .onPositive((MaterialDialog dialog, DialogAction which) -> {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onFailed(String errMsg) {
        // Room-id authentication failed with the dialog at 50, so a retry reruns authentication.
        if (mDialog != null) {
            mDialog.failReTry(errMsg);
        }
    }

    @Override
    public void versionCheckSuc() {
        if (mDialog != null) {
            // Moving to 50 means a later authentication failure retries authentication rather than
            // the version check.
            mDialog.setProgress(50);
        }
        authenticationByType(enterType);
    }

    //版本校验失败提示
    @Override
    public void versionCheckFail(String errMsg) {
        // The dialog is still at 20, so a retry reruns checkVersion.
        if (mDialog != null) {
            mDialog.failReTry(errMsg);
        }
    }

    @Override
    public void onJoinCodeAuthSuc(LiveAuthModel liveAuthModel) {
        if (liveAuthModel == null || liveAuthModel.getData() == null) {
            showAuthResultMissing();
            return;
        }
        LiveAuthModel.DataEntity dataEntity = liveAuthModel.getData();
        // Teachers are stopped here too, since a failed detail check in enterBztLiveByJoinCode
        // lets a teacher code reach authentication.
        if (dataEntity.getRoleType() == Constants.UserRole.TEACHER) {// 主讲
            new MaterialDialog.Builder(mContext).title("提示")
                    .content("主讲请到PC客户端开播").positiveText("好")
                    .canceledOnTouchOutside(false)
                    .onPositive((MaterialDialog dialog, DialogAction which) -> {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    })
                    .show();
            return;
        }
        // On the join-code path the room id and user code are only known from this result.
        roomId = dataEntity.getRoomId();
        UserInfoConfig.getInstance().setUserCode(dataEntity.getLiveUserCode());
        checkLiveAuthStatusAndEnterLive(dataEntity, dataEntity.getLiveAuthStatus(), dataEntity.getGroupId(), dataEntity.getMessageSequence(), dataEntity.getRoleType(), dataEntity.getLiveUserCode(), dataEntity.getRoomType());
    }

    @Override
    public void onJoinCodeAuthFail(String errMsg) {
        if (mDialog != null) {
            mDialog.failReTry(errMsg);
        }
    }

    /**
     * Last check before IM: moves the dialog to 80, rejects unsupported rooms and blocking
     * statuses, and otherwise stores the session data and starts initIM.
     */
    private void checkLiveAuthStatusAndEnterLive(LiveAuthModel.DataEntity dataEntity, int liveAuthStatus, String groupId, long messageSequence, int roleType, String liveUserCode, int roomType) {
        if (mDialog != null) {
            mDialog.setProgress(80);
        }
        // Meeting rooms are rejected before the auth status is looked at.
        if (roomType == Constants.RoomType.TYPE_MEETING) {// 该终端不支持的房间类型
            new MaterialDialog.Builder(mContext).title("提示")
                    .content("该终端暂不支持").positiveText("好")
                    .canceledOnTouchOutside(false)
                    .onPositive((MaterialDialog dialog, DialogAction which) -> {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    })
                    .show();
            return;
        }
        // Statuses 1, 2, 5 and 6 each end in a dialog whose button closes the loading dialog; any
        // other status, including 3, continues to IM setup.
        if (liveAuthStatus == 1) {//被请出直播间
            new MaterialDialog.Builder(mContext).title("提示")
                    .content("您已被请出直播间，请联系老师处理")
                    .positiveText("好").canceledOnTouchOutside(false)
                    .onPositive((MaterialDialog dialog, DialogAction which) -> {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    })
                    .show();
        } else if (liveAuthStatus == 2) {//直播间满
            new MaterialDialog
                    .Builder(mContext).title("提示")
                    .content("该直播课室已满员")
                    .positiveText("好").canceledOnTouchOutside(false)
                    .onPositive((MaterialDialog dialog, DialogAction which) -> {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    })
                    .show();
        } else if (liveAuthStatus == 5) {//直播已结束
            new MaterialDialog
                    .Builder(mContext).title("提示")
                    .content("直播已结束")
                    .positiveText("好").canceledOnTouchOutside(false)
                    .onPositive((MaterialDialog dialog, DialogAction which) -> {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }).show();
        } else if (liveAuthStatus == 6) {//未到允许进入时间
            new MaterialDialog
                    .Builder(mContext).title("提示")
                    .content("未到允许进入时间")
                    .positiveText("好").canceledOnTouchOutside(false)
                    .onPositive((MaterialDialog dialog, DialogAction which) -> {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    })
                    .show();
        } else {
            try {
                // The token formatted by TokenFactory and the IM app id are stored first, because
                // initIM reads the app id when it starts the SDK.
                UserInfoConfig.getInstance().setServerToken(TokenFactory.formatServerToken(dataEntity.getToken()));
                LiveSettingConfig.getInstance().setImAppId(dataEntity.getImAppId());
                // 状态3为禁言
                PreferencesUtils.setFobidTalk(mContext, liveAuthStatus == 3);
                // 群组
                this.groupId = groupId;
                UserInfoConfig.getInstance().setGroupId(this.groupId);
                // Stores the group's message sequence from the authentication result for
                // MessageSeqUtils.
                MessageSeqUtils.setMessageSequence(messageSequence);
                // Join-code path only: takes the server's role and live user code, and sets
                // userCode as well because initIM logs in with userCode.
                if (enterType == 0) {
                    UserInfoConfig.getInstance().setUserRole(roleType);
                    this.liveUserCode = liveUserCode;
                    this.userCode = liveUserCode;
                    UserInfoConfig.getInstance().setUserCode(liveUserCode);
                }
                // 初始化IM
                initIM(mContext);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in this setup leaves the dialog at 80, so a retry goes straight to
                // initIM.
                if (mDialog != null) {
                    mDialog.failReTry("初始化消息失败");
                }
            }
        }
    }

    /**
     * 针对于http,https双支持
     */
    private static void handleSSLHandshake() {
        try {
            // Sets the platform's default SSL factory for every HttpsURLConnection in the process;
            // a failure is only logged.
            HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        } catch (Exception e) {
            KLog.e(e.toString());
        }
    }
    /**
     * 点播课入口
     */
    public void enterPlayback(Activity activity, long roomId, int enterType, int proType, String proName) {
        // Clears both join codes so a playback by room id keeps none from an earlier join-code
        // entry.
        IMSettingConfig.getInstance().setJoinCode("");
        LiveSettingConfig.getInstance().setJoinCode("");
        BztLiveSdk.setPartnerInfo(proType, proName);
        realEnterPlayback(activity, roomId, enterType);
    }

    /**
     * 点播课入口
     */
    public void enterPlaybackByJoinCode(Activity activity, String joinCode, long roomId, int enterType) {
        // Unlike enterPlayback, partner info is not set here; only the join code is stored in both
        // configs.
        IMSettingConfig.getInstance().setJoinCode(joinCode);
        LiveSettingConfig.getInstance().setJoinCode(joinCode);
        realEnterPlayback(activity, roomId, enterType);
    }

    private void realEnterPlayback(Context context, long roomId, int enterType) {
        // The enterType argument is stored as the user role, both here and in UserInfoConfig.
        this.userRole = enterType;
        // Playback runs no live authentication, so a token from an earlier live session is
        // cleared.
        UserInfoConfig.getInstance().setServerToken(null);
        UserInfoConfig.getInstance().setUserRole(enterType);
        UserInfoConfig.getInstance().setLiveType(2);
        // The room id is set on LiveClassRoomManager before the room info is requested.
        LiveClassRoomManager.getInstance().setRoomId(roomId);
        new RoomInfoListenerImpl(mContext, liveRoomInfo -> {
            // A null response or null data ends silently, with no activity started and no message
            // shown.
            if (liveRoomInfo == null) {
                return;
            }
            if (liveRoomInfo.getData() == null) {
                return;
            }
            // flagMergeRecord 1 selects the merged-recording playback; any other value opens the
            // standard playback page.
            if (liveRoomInfo.getData().getFlagMergeRecord() == 1) {
                // 合并录制的回放
                BztLiveBackMergeRecordActivity.start(context, roomId);
            } else {
                BztLiveBackActivity.start(context, roomId);
            }
        }).getLiveRoomInfo(roomId);
    }

    /**
     * The dialog's progress tells which stage failed: up to 20 reruns the version check, up to 50
     * reruns authentication for the current enterType, up to 80 reruns initIM, and above 80
     * nothing; an authentication failure at 50, for example, calls authenticationByType.
     */
    @Override
    public void onBtnClick(int progress) {
        // <=20 版本验证
        // <=50 进入直播间验证
        // <=80 初始化消息验证
        if (progress <= 20) {
            // 版本验证
            checkVersion();
        } else if (progress <= 50) {
            // 进入直播间验证
            authenticationByType(enterType);
        } else if (progress <= 80) {
            // 初始化消息验证
            initIM(mContext);
        }
    }

    @Override
    public void getCheckInfoSuc(LiveEnterRoomCheckEntity liveEnterRoomCheckEntity) {
        // Stays empty when there is no data or no logo, and the dialog then gets an empty image
        // URL.
        String imgUrl = "";
        if (liveEnterRoomCheckEntity.getData() != null && !TextUtils.isEmpty(liveEnterRoomCheckEntity.getData().getLogoURL())) {
            // Logo paths already under /assetsView are passed as they are; others get the prefix,
            // so /logo.png becomes /assetsView/logo.png before CdnUtils builds the URL from the
            // base URL and accelerated domain.
            if (liveEnterRoomCheckEntity.getData().getLogoURL().startsWith("/assetsView")) {
                imgUrl = CdnUtils.getAuthorizedCdnUrl(LiveSettingConfig.getInstance().getBaseUrl(), liveEnterRoomCheckEntity.getData().getAcceleratedDomain(), liveEnterRoomCheckEntity.getData().getLogoURL());
            } else {
                imgUrl = CdnUtils.getAuthorizedCdnUrl(LiveSettingConfig.getInstance().getBaseUrl(), liveEnterRoomCheckEntity.getData().getAcceleratedDomain(), "/assetsView" + liveEnterRoomCheckEntity.getData().getLogoURL());
            }
        }
        // During a room switch no new dialog is created, so later stages update whatever mDialog
        // holds; each use checks it for null.
        if (!LiveSettingConfig.getInstance().isLiveSwitch()) {
            // Without data the image status falls back to 0.
            showDialog(imgUrl, liveEnterRoomCheckEntity.getData() != null ? liveEnterRoomCheckEntity.getData().getFlagAllowLogo() : 0);
        }
        // The version check runs whether or not a dialog was shown.
        checkVersion();
    }

    @Override
    public void getCheckInfoFail(String errMsg) {
        // A failed check is not fatal: a toast, a dialog without logo, and entry continues with
        // the version check.
        ToastUtils.showShort(errMsg);
        showDialog("", 0);
        checkVersion();
    }

    // 获取进入直播间的校验信息
    private void getEnterLiveCheckInfo() {
        // Starts the verification chain for both entry paths; the result goes to getCheckInfoSuc
        // or getCheckInfoFail.
        mLiveVerifyPresenter = new LiveVerifyPresenter(mContext, this, this, null);
        mLiveVerifyPresenter.getEnterLiveCheckInfo();
    }

    public long getRoomId() {
        return roomId;
    }

    public String getUserCode() {
        // After a join-code entry this holds the server's live user code.
        return userCode;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserRole() {
        return userRole;
    }

    private void authenticationByType(int enterType) {
        // Values other than 1 and 0 start no authentication.
        if (enterType == 1) {
            authenticate();
        } else if (enterType == 0) {
            authenticateByJoinCode();
        }
    }
}
