/*
 * Handles the current user's side of classroom mic linking (连麦). Incoming messages reach
 * onMessageReceive and are dispatched by tag to handlers for teacher invites, hand-up replies,
 * link-permission changes, camera invites, forced removal and other users' on-mic notices. State
 * is shared through the PushBuildConfig and UserInfoConfig singletons and through this singleton's
 * fields: the pending invite dialog and its countdown, the uuid echoed in replies, the connect id
 * and the auto-push flag. Accepting a link goes through checkPrepareMicLink, which needs the
 * record-audio permission before muteVoice applies the saved mute state and the hand-up panel is
 * told. onEventObserveInvoke must run first so that invalidateMic can forward on-mic notices to
 * the observer method it finds by reflection.
 */
package com.pribetia.live.manager;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.common.event.MicStateAop;
import com.pribetia.live.common.event.PermissionFlagBus;
import com.pribetia.live.common.interfaces.MicHelpListenerImpl;
import com.pribetia.live.common.interfaces.RoomEventObserver;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.PushBuildConfig;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.message.content.BaseContent;
import com.pribetia.live.message.content.ClassMessageContent;
import com.pribetia.live.message.content.HandUpPushContent;
import com.pribetia.live.message.content.HandUpResContent;
import com.pribetia.live.message.content.InviteResContent;
import com.pribetia.live.message.content.MicLineContent;
import com.pribetia.live.message.content.RoomSettingsChangeContent;
import com.pribetia.live.message.content.UserOnlineMsgContent;
import com.pribetia.live.model.CommonMsgEntity;
import com.pribetia.live.model.MicPullStreamModel;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.util.log.LogUtil;
import com.pribetia.live.views.interface4view.LiveMsgListenerImpl;
import com.pribetia.live.views.widget.BztLivePushView;
import com.pribetia.live.views.widget.CameraImageView;
import com.pribetia.live.views.widget.MicAudioImageView;
import com.pribetia.message.sdk.message.MessageBody;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Uses a BztLivePushView as its reference view. getReferenceView can return null, so every call on
 * the view below is guarded.
 */
public class LiveHandsMicManager extends
        BaseLiveManager<BztLivePushView> {

    /**
     * Created lazily by getInstance. All callers share one manager, so the dialogs, uuid, flags
     * and views stored in its fields carry over between calls.
     */
    private static LiveHandsMicManager sInstance;

    /**
     * 老师邀请连麦的弹框
     */
    private MaterialDialog inviteMicDialog;
    /**
     * 接收到老师邀请连麦后10秒定时
     */
    private Disposable inviteMicDisposable;
    /**
     * Uuid taken from the uuid list at the same index as this user's code in the user list of an
     * invite or hand-up reply. micInvitedResAnchor sends it back. It keeps its old value when a
     * message's uuid list is too short.
     */
    private String micUuid;

    /**
     * Toolbar icons registered through setCameraView. Either one can be null, so every use checks
     * for that first.
     */
    private MicAudioImageView mMicAudioImageView;
    private CameraImageView mCameraImageView;

    /**
     * Sent with getMicPushStream. agreeWithMicInvite resets it to -1, and setMicConnectId replaces
     * it.
     */
    private int micConnectId = -1;
    /**
     * off line invalidateMic;
     */
    private Method m_invalidateMic = null;
    /**
     * 下线是否需要推流
     */
    private boolean isNeedAutoPush = false;

    /**
     * The whole list is replaced by each non-empty onEventObserveInvoke call.
     */
    private ArrayList<RoomEventObserver> mEventObserverArrayList = new ArrayList<>();
    /**
     * Receives the observers and pull-stream results. It also supplies the presenter used for
     * stream and member requests.
     */
    private MicHelpListenerImpl mIMicHelpListener = new MicHelpListenerImpl(mContext);

    /**
     * @return 单例
     */
    public static LiveHandsMicManager getInstance() {
        // Lazy creation: the first call builds the manager and later calls return the same one.
        if (sInstance == null) {
            sInstance = new LiveHandsMicManager();
        }
        return sInstance;
    }

    @Override
    public void onMessageReceive(MessageBody message) {
        // Messages with a tag not listed here are ignored. Each case parses the JSON content into
        // the type that matches its tag.
        switch (message.getMessageTag()) {
            case "BZT:MESSAGE_CLASS_MIC_INVITE":      // 老师邀请连麦
                InviteResContent received = GsonUtils.fromJson(message.getMessageContent(),
                        InviteResContent.class);
                anchorInviteMic(received);
                break;
            case "BZT:MESSAGE_CLASS_HAND_UP_CALL":   //老师连麦响应
                handsUpCallMic(GsonUtils.fromJson(message.getMessageContent(),
                        HandUpResContent.class));
                break;
            case "BZT:MESSAGE_CLASS_LINK_MIC":     //连麦状态改变通知
                ClassMessageContent linkMicStatus = GsonUtils.fromJson(message.getMessageContent(),
                        ClassMessageContent.class);
                // Direct link-status notices pass showToast true. Settings changes reuse the same
                // path with false.
                updateMicLinkStatus(linkMicStatus.getFlagOn(), true, linkMicStatus);
                break;
            case "BZT:MESSAGE_CLASS_SETTINGS_CHANGE":   //房间设置改变
                handleRoomSettingMessage(message);
                break;
            case "BZT:MESSAGE_CLASS_INVITE_CAMERA":      // 老师邀请打开摄像头
                inviteCameraOpen(GsonUtils.fromJson(message.getMessageContent(),
                        HandUpResContent.class));
                break;
            case "BZT:MESSAGE_CLASS_FORCE_OFF_MIC":  //老师强制下线
                forceOfflineMic(GsonUtils.fromJson(message.getMessageContent(), CommonMsgEntity.class));
                break;
            case "BZT:MESSAGE_CLASS_MIC_LINE":  //上麦推流通知
                // The raw JSON is logged before parsing so that on-mic notices can be traced.
                LogUtil.getInstance().getLogger().info(String.format(Locale.CHINA, "receive class mic line, message = %s", message.getMessageContent()));
                invalidateMic(GsonUtils.fromJson(message.getMessageContent(), MicLineContent.class));
                break;
        }
    }

    @Override
    public void onEventObserveInvoke(ArrayList<RoomEventObserver> observers) {
        // A null or empty list returns early, which keeps the previous observers and the previous
        // resolved method.
        if (observers == null || observers.size() == 0) {
            return;
        }
        mEventObserverArrayList = observers;
        for (RoomEventObserver observer : observers) {
            // getMethods returns public methods, inherited ones included. If several observers
            // carry the INVALIDATE_MIC annotation, the method scanned last is the one kept.
            Class<? extends RoomEventObserver> clazz = observer.getClass();
            Method[] methods = clazz.getMethods();
            for (Method method : methods) {
                MicStateAop micStateAop = method.getAnnotation(MicStateAop.class);
                if (micStateAop != null) {
                    if (micStateAop.value() == MicStateAop.MicEvent.INVALIDATE_MIC) {
                        m_invalidateMic = method;
                    }
                }
            }
        }

        if (mIMicHelpListener != null) {
            mIMicHelpListener.setLiveRoomInvoke(observers);
        }
    }

    /**
     * 处理房间设置变化的推送
     *
     * @param message 消息体
     */
    private void handleRoomSettingMessage(MessageBody message) {
        // Returns quietly on a null message or on content that does not parse.
        if (message == null) {
            return;
        }

        RoomSettingsChangeContent roomSettingsChangeContent = GsonUtils.fromJson(message.getMessageContent(),
                RoomSettingsChangeContent.class);
        if (roomSettingsChangeContent == null) {
            return;
        }

        //推送过来的是否可连麦设置
        int openMicConnect = roomSettingsChangeContent.getFlagOpenMicConnect();
        // Settings pushes update the same link flag without a toast. The system chat line is still
        // inserted.
        updateMicLinkStatus(openMicConnect, false, roomSettingsChangeContent);
    }

    /**
     * 更新连麦开启状态
     *
     * @param openMicConnect 是否可连麦
     * @param showToast      更新后是否弹提示
     */
    private void updateMicLinkStatus(int openMicConnect, boolean showToast, BaseContent content) {
        //老师修改连麦设置状态,通知学生端和允许上麦按钮改变
        ObservableManager.getInstance().notifyObserver("liveMicSwitchDistribute", openMicConnect);
        // Only the value 1 opens linking. 0 or any other value closes it.
        if (openMicConnect == 1) {
            PushBuildConfig.getInstance().setLinkMicAllow(true);
            // Only students and inspectors see the toast. Teachers get the chat line alone.
            if (isLimitRole()) {
                if (showToast)
                    ToastUtils.showShort("老师允许举手");
            }
        } else {
            PushBuildConfig.getInstance().setLinkMicAllow(false);
            if (isLimitRole()) {
                if (showToast)
                    ToastUtils.showShort("老师禁止举手");
            }
        }

        //老师修改连麦设置状态,在消息列表插入一条老师修改状态的消息
        String message = openMicConnect == 1 ? "主讲已开放学员举手" : "主讲已禁止学员举手";
        // The chat text names the main lecturer by default. It switches to the assistant wording
        // when the sending user's role is TCH_HELPER.
        if (content != null && content.getUser() != null
                && content.getUser().getUserRole() == Constants.UserRole.TCH_HELPER) {
            message = openMicConnect == 1 ? "助教已开放学员举手" : "助教已禁止学员举手";
        }
        // Posted locally as a system chat entry, whatever the user's role and showToast.
        LiveChatManager.getInstance().sendChat(Constants.ChatContentType.TYPE_SYSTEM, message, null);
    }

    private void anchorInviteMic(InviteResContent received) {
        // A missing payload or user list is ignored.
        if (received == null || received.getUserList() == null) {
            return;
        }

        // Searches for this user's code, ignoring case. The index found also selects the matching
        // uuid. Only the first match is handled, because of the break.
        for (int i = 0; i < received.getUserList().size(); i++) {
            if (received.getUserList().get(i).equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                // While an invite dialog is up, later invites are dropped. The dismiss listener
                // clears this flag.
                if (!PushBuildConfig.getInstance().isMicInvited()) {
                    PushBuildConfig.getInstance().setMicInvited(true);

                    //重新连麦前,关闭上一个连麦邀请的弹框和状态
                    if (inviteMicDisposable != null) {
                        inviteMicDisposable.dispose();
                    }
                    if (inviteMicDialog != null) {
                        inviteMicDialog.dismiss();
                    }

                    // Copies the index into a final local so the button lambdas can look up the
                    // uuid.
                    final int receiverId = i;
                    inviteMicDialog = new MaterialDialog.Builder(mContext)
                            .content(
                                    "老师邀请你连麦（10s）"
                            )
                            .positiveText("同意").negativeText("拒绝")
                            .onPositive((dialog, which) -> {
                                // The room status is fetched again. Its callback only stores
                                // roomInfoEntity and shows a toast when the class is not live.
                                // agreeWithMicInvite below runs straight after the request is
                                // made.
                                getLiveRoomInfo(roomInfoEntity -> {
                                    this.roomInfoEntity = roomInfoEntity;

                                    //当前已经上课  才可以接受老师连麦邀请
                                    if (this.roomInfoEntity.getData() == null
                                            || this.roomInfoEntity.getData().getStatus() != Constants.LiveStatus.LIVING
                                    ) {
                                        ToastUtils.showShort("当前已经下课，无法接受老师连麦邀请");
                                    }
                                });

                                // Both buttons store the uuid before replying, but only when the
                                // uuid list reaches this index.
                                if (received.getUuidList() != null && received.getUuidList().size() > receiverId) {
                                    setMicUuid(received.getUuidList().get(receiverId));
                                }
                                agreeWithMicInvite();
                            })
                            .onNegative((dialog, which) -> {
                                if (received.getUuidList() != null && received.getUuidList().size() > receiverId) {
                                    setMicUuid(received.getUuidList().get(receiverId));
                                }
                                // A refusal replies with flagOn 0 to the inviting user, or to an
                                // empty code when the invite has no sender.
                                micInvitedResAnchor(false, received.getUser() == null ? "" : received.getUser().getUserCode());
                            })
                            .dismissListener(dialog -> {
                                // Runs on every dismissal, whether from a button, the countdown or
                                // a new invite. It releases the invited flag and stops the
                                // countdown.
                                PushBuildConfig.getInstance().setMicInvited(false);
                                inviteMicDialog = null;

                                if (inviteMicDisposable != null) {
                                    inviteMicDisposable.dispose();
                                }
                            })
                            .canceledOnTouchOutside(false)
                            .show();

                    // intervalRange(0, 11, 0, 1s) emits 0 to 10, the first value at once and then
                    // one per second. The text shows 10 - aLong, so aLong = 3 at about 3s reads
                    // "（7s）". Completion comes right after the value 10, about 10s in, and
                    // dismisses the dialog.
                    inviteMicDisposable = Observable.intervalRange(0, 11, 0, 1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(aLong -> {
                                if (inviteMicDialog != null && inviteMicDialog.isShowing()) {
                                    inviteMicDialog.setContent(String.format(Locale.CHINA, "老师邀请你连麦（%ds）", 10 - aLong));
                                }
                            })
                            .doOnComplete(() -> {
                                if (inviteMicDialog != null) {
                                    inviteMicDialog.dismiss();
                                }
                            })
                            .subscribe();

                }
                break;
            }
        }

    }

    public void setMicUuid(String micUuid) {
        this.micUuid = micUuid;
    }

    public String getMicUuid() {
        return micUuid;
    }

    /**
     * 同意连麦邀请,需要进行连麦前的检测,首先进行权限校验
     */
    public void agreeWithMicInvite() {
        // Resets the connect id before the permission check, so a push request made after
        // accepting sends -1 unless setMicConnectId changes it.
        micConnectId = -1;
        checkPrepareMicLink();
    }

    public void micInvitedResAnchor(boolean isAgree, String teacherCode) {
        // Without a context no reply is sent.
        if (mContext == null) {
            return;
        }
        // Builds the reply from the current user. flagOn is 1 for agree and 0 for refuse,
        // addressed to teacherCode and carrying the stored uuid.
        HandUpPushContent handUpPushContent = new HandUpPushContent(UserInfoUtil.getInstance(mContext).getUser());
        handUpPushContent.setFlagOn(isAgree ? 1 : 0);
        handUpPushContent.setToUserCode(teacherCode);
        handUpPushContent.setUuid(getMicUuid());
        new LiveMsgListenerImpl(mContext).getLiveMsgPresenter().micInviteCall(LiveClassRoomManager.getInstance().getRoomId(), GsonUtils.toJson(handUpPushContent),
                teacherCode, handUpPushContent.getFlagOn(), getMicUuid());
    }

    /**
     * 老师拒绝或同意学生的举手
     */
    private void handsUpCallMic(HandUpResContent upResContent) {
        if (upResContent == null) {
            return;
        }
        // Only the first entry matching this user's code is handled. flagOn values other than 0
        // and 1 do nothing.
        for (int i = 0; i < upResContent.getUserList().size(); i++) {
            if (upResContent.getUserList().get(i).equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                if (upResContent.getFlagOn() == 1) {  //老师同意后开始推流修改状态
                    // The uuid is taken from the same index as the user code before linking
                    // starts.
                    if (upResContent.getUuidList() != null && upResContent.getUuidList().size() > i) {
                        setMicUuid(upResContent.getUuidList().get(i));
                    }
                    checkPrepareMicLink();
                } else if (upResContent.getFlagOn() == 0) {
                    ToastUtils.showShort("老师拒绝了你的举手");
                    // A refusal clears the hand-up state and sends 0 to the hand-up panel, the
                    // same key that success sets to 1.
                    PushBuildConfig.getInstance().setHandUping(false);
                    ObservableManager.getInstance().notifyObserver("handsCallDistribute", 0);
                }
                break;
            }
        }
    }


    /**
     * 申请连麦,首先进行麦克风权限的校验
     */
    public void checkPrepareMicLink() {
        //连麦前先判断是否有录音权限,
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.RECORD_AUDIO)
                , new CheckRequestPermissionsListener() {
                    // Once record-audio is granted, muteVoice re-applies the saved mute state to
                    // the icon, the push view and the config. The hand-up panel is then told that
                    // linking succeeded.
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        //根据静音状态拉起推流
                        LiveHandsMicManager.getInstance().muteVoice(PushBuildConfig.getInstance().isMuteVoice());
                        //通知举手面板同意连麦申请
                        ObservableManager.getInstance().notifyObserver("handsCallDistribute", 1);
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        // On denial the user is forced to muted and the icon matches. Other
                        // listeners get a mic-push FLAG_OFF event. A dialog that cannot be
                        // cancelled offers the permission settings, and its negative button only
                        // closes it.
                        PushBuildConfig.getInstance().setMuteVoice(true);
                        if (mMicAudioImageView != null) {
                            mMicAudioImageView.setSelected(PushBuildConfig.getInstance().isMuteVoice());
                        }
                        EventBus.getDefault().post(new PermissionFlagBus(PermissionFlagBus.TYPE_MIC_PUSH, PermissionFlagBus.FLAG_OFF));
                        new MaterialDialog.Builder(mContext)
                                .title("提示")
                                .content("需要您提供录音权限，请前往设置－>权限管理，打开相关权限。")
                                .positiveText("去设置")
                                .negativeText("取消")
                                .cancelable(false)
                                .onPositive((dialog1, which) -> {
                                    SoulPermission.getInstance().goPermissionSettings();
                                })
                                .show();
                    }
                });
    }


    /**
     * 勾选摄像头后,老师邀请打开摄像头
     */
    private void inviteCameraOpen(HandUpResContent commonMsgEntity) {
        // Entries for other users are skipped. The first entry that matches is handled and the
        // loop stops.
        for (int i = 0; i < commonMsgEntity.getUserList().size(); i++) {
            if (!commonMsgEntity.getUserList().get(i).equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                continue;
            }
            if (commonMsgEntity.getFlagOn() == 1) {
                // The prompt appears only while the camera is hidden and no camera invite is
                // already showing. Both buttons clear the invited flag.
                if (PushBuildConfig.getInstance().isBlindPreview() && !PushBuildConfig.getInstance().isCameraInvited()) {  //盲预览状态
                    PushBuildConfig.getInstance().setCameraInvited(true);
                    new MaterialDialog.Builder(mContext)
                            .content("老师邀请你打开摄像头，确定打开吗?")
                            .positiveText("确定").negativeText("取消")
                            .canceledOnTouchOutside(false)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Refusing keeps blind preview on, reports the device state at
                                    // once, and replies flag 0 to the inviter, or to an empty
                                    // code.
                                    PushBuildConfig.getInstance().setCameraInvited(false);
                                    PushBuildConfig.getInstance().setBlindPreview(true);
                                    sendDeviceStatus();  //立刻发送一次状态

                                    if (commonMsgEntity != null && commonMsgEntity.getUser() != null) {
                                        cameraResponse(0, commonMsgEntity.getUser().getUserCode());
                                    } else {
                                        cameraResponse(0, "");
                                    }
                                }
                            }).onPositive((dialog, which) -> {
                        // Accepting asks for the camera through blindPreview(false).
                        // cameraResponse(1) then broadcasts the device state with cam=1.
                        PushBuildConfig.getInstance().setCameraInvited(false);
                        blindPreview(false); //打开前置摄像头
                        cameraResponse(1, commonMsgEntity != null && commonMsgEntity.getUser() != null ? commonMsgEntity.getUser().getUserCode() : "");
                    }).show();
                }
            } else if (commonMsgEntity.getFlagOn() == 0) {
                // flagOn 0 turns the camera off only when it is currently shown, so the toast is
                // not repeated.
                if (!PushBuildConfig.getInstance().isBlindPreview()) {
                    blindPreview(true);
                    ToastUtils.showShort("老师关闭了你连麦摄像头");
                }
            }
            break;
        }
    }

    /**
     * 发送设备状态消息
     */
    public void sendDeviceStatus() {
        // cam is 0 while blind preview is on, and mic is 0 while muted. Both are read from
        // PushBuildConfig at send time.
        UserOnlineMsgContent userOnlineMsgContent = new UserOnlineMsgContent(UserInfoUtil.getInstance(mContext).getUser());
        userOnlineMsgContent.setCam(PushBuildConfig.getInstance().isBlindPreview() ? 0 : 1);
        userOnlineMsgContent.setMic(PushBuildConfig.getInstance().isMuteVoice() ? 0 : 1);

        new LiveMsgListenerImpl(mContext).getLiveMsgPresenter().sendDevice(LiveClassRoomManager.getInstance().getRoomId(), GsonUtils.toJson(userOnlineMsgContent));
    }

    /**
     * 对老师邀请自己开启摄像头并设置成功后里回执消息
     */
    private void cameraResponse(int flag, String userCode) {
        UserOnlineMsgContent userOnlineMsgContent = new UserOnlineMsgContent(UserInfoUtil.getInstance(mContext).getUser());
        userOnlineMsgContent.setFlagAgree(flag);  //flag  1 同意   0  拒绝
        // Flag 0 sends a camera reply addressed to the inviter. Any other flag sends a general
        // device update with cam forced to 1 and the current mic state.
        if (flag == 0) {
            userOnlineMsgContent.setToUserCode(userCode);
            new LiveMsgListenerImpl(mContext).getLiveMsgPresenter().cameraResponse(LiveClassRoomManager.getInstance().getRoomId(), GsonUtils.toJson(userOnlineMsgContent), userCode);
        } else {
            userOnlineMsgContent.setMic(PushBuildConfig.getInstance().isMuteVoice() ? 0 : 1);
            userOnlineMsgContent.setCam(1);
            new LiveMsgListenerImpl(mContext).getLiveMsgPresenter().sendDevice(LiveClassRoomManager.getInstance().getRoomId(), GsonUtils.toJson(userOnlineMsgContent));
        }
    }

    /**
     * 设置盲预览状态
     */
    public void blindPreview(boolean showView) {
        // false shows the camera. The state changes only after the CAMERA permission is granted,
        // and a denial leaves blind preview as it was. true hides the camera and needs no
        // permission.
        if (!showView) {
            SoulPermission.getInstance().checkAndRequestPermissions(
                    Permissions.build(Manifest.permission.CAMERA)
                    , new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(Permission[] allPermissions) {
                            PushBuildConfig.getInstance().setBlindPreview(false);
                            if (getReferenceView() != null) {
                                getReferenceView().blindPreview(PushBuildConfig.getInstance().isBlindPreview());
                            }
                            sendDeviceStatus();
                        }

                        @Override
                        public void onPermissionDenied(Permission[] refusedPermissions) {
                            ToastUtils.showShort("需要开启相机权限");
                        }
                    });
        } else {
            PushBuildConfig.getInstance().setBlindPreview(true);
            if (getReferenceView() != null) {
                getReferenceView().blindPreview(PushBuildConfig.getInstance().isBlindPreview());
            }
            sendDeviceStatus();
        }
        // The icon is selected while blind preview is on, so selected means the camera is hidden.
        if (mCameraImageView != null)
            mCameraImageView.setSelected(PushBuildConfig.getInstance().isBlindPreview());
    }

    /**
     * 上线后是否需要推流
     */
    public void onlineMicPush() {
        // One-shot: the flag is cleared before re-linking, so a second online event does nothing.
        if (isNeedAutoPush) {
            isNeedAutoPush = false;
            checkPrepareMicLink();
        }
    }

    /**
     * 下线后是否需要推流
     */
    public void offlineMicPush() {
        // Only a user who was on mic is marked for auto re-link. The link is closed through the
        // helper with a null argument.
        if (PushBuildConfig.getInstance().isMic()) {
            isNeedAutoPush = true;

            if (mIMicHelpListener != null) {
                mIMicHelpListener.onCloseLinkMic(null);
            }
        }
    }

    /**
     * 强制下线
     */
    private void forceOfflineMic(CommonMsgEntity commonMsgEntity) {
        // Payloads without a user list are ignored.
        if (commonMsgEntity.getUserList() == null) {
            return;
        }
        // Collection.stream needs API 24 (N), so older devices take the loop. The loop stops at
        // the first match, while the stream branch runs for every matching code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            for (int i = 0; i < commonMsgEntity.getUserList().size(); i++) {
                // Empty codes are skipped before comparing, ignoring case, with this user's code.
                if (!TextUtils.isEmpty(commonMsgEntity.getUserList().get(i)) && commonMsgEntity.getUserList().get(i).equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                    if (getReferenceView() != null) {
                        getReferenceView().closeMicPush();
                    }
                    //自动推流标识改变
                    isNeedAutoPush = false;
                    break;
                }
            }
        } else {
            commonMsgEntity.getUserList()
                    .stream()
                    .filter(code -> code.equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode()))
                    .forEach(code -> {
                        if (getReferenceView() != null) {
                            getReferenceView().closeMicPush();
                        }
                        //自动推流标识改变
                        isNeedAutoPush = false;
                    });
        }
    }

    @MicStateAop(value = MicStateAop.MicEvent.INVALIDATE_MIC)
    public void invalidateMic(MicLineContent micLineContent) {
        // Notices without a user cannot be matched to a student and are dropped.
        if (micLineContent.getUser() == null) {
            return;
        }
        String studentCode = micLineContent.getUser().getUserCode();
        //自己的上麦消息不处理
        if (!TextUtils.isEmpty(studentCode) && studentCode.equals(UserInfoConfig.getInstance().getUserCode()))
            return;
        // Every other user's notice, on or off, is first forwarded to the observer method found by
        // onEventObserveInvoke.
        notifyMethod(m_invalidateMic, micLineContent);
        if (mIMicHelpListener == null) {
            return;
        }
        // Only flagOn 1 starts pulling a stream. Off-mic notices reach only the observer.
        if (micLineContent.getFlagOn() == 1) {
            /*
             *  获取麦上同学拉流地址,通知上麦
             * 消息中带有拉流地址时直接使用,否则请求远程数据
             */
            MicPullStreamModel.MicStreamInfo.MicBean micBean = micLineContent.getMic();
            // A URL that is non-empty after trimming is used directly. A model with code 1 is
            // built locally and handed to onGetMicPullList, as a server result would be. Otherwise
            // the stream is requested by room and student code.
            if (micBean != null && !TextUtils.isEmpty(micBean.getRtmpUrl()) && !TextUtils.isEmpty(micBean.getRtmpUrl().trim())) {
                MicPullStreamModel mMicPullStreamModel = new MicPullStreamModel();
                mMicPullStreamModel.setCode(1);
                MicPullStreamModel.MicStreamInfo info = new MicPullStreamModel.MicStreamInfo();
                info.setMic(micBean);
                info.setUserCode(micLineContent.getUserCode());
                info.setUserName(micLineContent.getUserName());
                info.setUserRole(micLineContent.getUserRole());
                mMicPullStreamModel.setData(info);
                mIMicHelpListener.onGetMicPullList(mMicPullStreamModel);
            } else {
                mIMicHelpListener
                        .getLiveMicPullPresenter()
                        .getMicPullStream(LiveClassRoomManager.getInstance().getRoomId(), studentCode);
            }
        }
    }

    /**
     * 切换美颜
     */
    public void switchBeauty(boolean isOpenSlice) {
        // Passes the beauty toggle to the push view when one is attached.
        if (getReferenceView() != null) {
            getReferenceView().switchBeauty(isOpenSlice);
        }
    }

    /**
     * 静音推流
     */
    public void muteVoice(boolean isMuteVoice) {
        // Updates the icon first and then the push view. The config is written last, so
        // isMuteVoice still holds the old value while the view handles the change.
        if (mMicAudioImageView != null) {
            mMicAudioImageView.setSelected(isMuteVoice);
        }
        if (getReferenceView() != null) {
            getReferenceView().muteVoice(isMuteVoice);
        }
        PushBuildConfig.getInstance().setMuteVoice(isMuteVoice);
    }

    /**
     * 设置是否需要自动推流
     */
    public void setNeedAutoPush(boolean needAutoPush) {
        // Lets callers arm or disarm the re-link that onlineMicPush performs after reconnecting.
        isNeedAutoPush = needAutoPush;
    }

    public void setCameraView(AppCompatImageView... appCompatImageView) {
        // Icons are stored by their runtime type, and other types are ignored. When several icons
        // of one type are passed, the last one wins.
        for (int i = 0; i < appCompatImageView.length; i++) {
            if (appCompatImageView[i] instanceof MicAudioImageView) {
                mMicAudioImageView = (MicAudioImageView) appCompatImageView[i];
            } else if (appCompatImageView[i] instanceof CameraImageView) {
                mCameraImageView = (CameraImageView) appCompatImageView[i];
            }
        }
    }

    /**
     * Requests this user's push stream for the room, sending type, code, name and the current
     * connect id.
     */
    public void getMicPushStream() {
        if (mIMicHelpListener != null) {
            mIMicHelpListener
                    .getLiveMicPullPresenter()
                    .getMicPushStream(
                            LiveClassRoomManager.getInstance().getRoomId(),
                            UserInfoUtil.getInstance(mContext).getUserType(),
                            UserInfoConfig.getInstance().getUserCode(),
                            UserInfoConfig.getInstance().getUserName(),
                            getInstance().getMicConnectId()
                    );
        }
    }

    /**
     * Requests the room's current mic members, but only when the helper exists.
     */
    public void getRoomMicMember() {
        if (mIMicHelpListener != null) {
            mIMicHelpListener.getLiveMicPullPresenter().getMicConnectList(LiveClassRoomManager.getInstance().getRoomId());
        }
    }

    public int getMicConnectId() {
        return micConnectId;
    }

    public void setMicConnectId(int micConnectId) {
        this.micConnectId = micConnectId;
    }

    /**
     * Students and inspectors count as limited. Only they get the hand-up permission toasts.
     */
    public boolean isLimitRole() {
        return (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.STUDENT
                || UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.INSPECTOR);
    }

    /**
     * 老师拉取学生流地址
     *
     * @param userCode 学生userCode
     */
    public void getMicPullStream(String userCode) {
        // Used by the teacher side to fetch one student's pull stream, by room and user code.
        if (mIMicHelpListener != null) {
            mIMicHelpListener
                    .getLiveMicPullPresenter()
                    .getMicPullStream(LiveClassRoomManager.getInstance().getRoomId(),  userCode);
        }
    }
}
