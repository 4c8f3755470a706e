/*
 * Singleton manager for one live classroom session that turns incoming instant-message bodies into
 * UI and network actions. onMessageReceive switches on the message tag and parses the JSON content
 * with GsonUtils. It then broadcasts the result through ObservableManager under a string key,
 * shows a dialog, calls a presenter, or invokes one of three observer methods that
 * onEventObserveInvoke found by annotation. A lazily built LivePullListenerImpl backs stream
 * pulling, camera switching and line selection. Room status, warm-up flags, the room template and
 * the current answer-machine entity are shared state that later calls read, and
 * onEventObserveInvoke must run before the out-room, member-update and camera-image callbacks can
 * reach an observer.
 */
package com.pribetia.live.manager;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.http.utils.RetrofitFactory;
import com.pribetia.live.BztLiveSdk;
import com.pribetia.live.common.UserProperty;
import com.pribetia.live.common.event.AnswerMachineGetOperation;
import com.pribetia.live.common.event.LiveRoomEventEnum;
import com.pribetia.live.common.event.LiveRoomEvents;
import com.pribetia.live.common.event.RollCallOperation;
import com.pribetia.live.common.interfaces.LiveAnswerListenerImpl;
import com.pribetia.live.common.interfaces.LivePullListenerImpl;
import com.pribetia.live.common.interfaces.RoomEventObserver;
import com.pribetia.live.common.interfaces.RoomInfoListenerImpl;
import com.pribetia.live.common.presenter.LiveAnswerPresenter;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.message.content.BaseContent;
import com.pribetia.live.message.content.CameraMessageContent;
import com.pribetia.live.message.content.ClassMessageContent;
import com.pribetia.live.message.content.PublishRushAnswerContent;
import com.pribetia.live.message.content.RushAnswerContent;
import com.pribetia.live.message.content.SwitchRoomMessageContent;
import com.pribetia.live.message.content.UserPraiseContent;
import com.pribetia.live.message.response.ResponseDelivery;
import com.pribetia.live.model.CommonMsgEntity;
import com.pribetia.live.model.MemberListEvent;
import com.pribetia.live.model.MessageAnswerEntity;
import com.pribetia.live.model.MessageAnswerSheetEntity;
import com.pribetia.live.model.MsgCheckEntity;
import com.pribetia.live.model.PostQuestionEntity;
import com.pribetia.live.netease.NetPingUtil;
import com.pribetia.live.util.BztLiveEnterUtils;
import com.pribetia.live.util.LiveRoomOperationCheckManager;
import com.pribetia.live.util.NetWatchUtil;
import com.pribetia.live.util.log.LogUtil;
import com.pribetia.live.views.Dialog.PraiseDialog;
import com.pribetia.live.views.Dialog.RushAnswerDialog;
import com.pribetia.live.views.Dialog.RushAnswerResultDialog;
import com.pribetia.live.views.activity.BztLiveRoomActivity;
import com.pribetia.live.views.fragment.AnswerCardFragment;
import com.pribetia.live.views.widget.BztLivePlayView;
import com.pribetia.message.sdk.BIMManager;
import com.pribetia.message.sdk.callback.IMCallback;
import com.pribetia.message.sdk.message.MessageBody;
import com.google.gson.JsonArray;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.LoggerFactory;

/**
 * Describe:直播课堂管理入口
 */
public class LiveClassRoomManager extends BaseLiveManager<BztLivePlayView> {

    /**
     * Filled by onEventObserveInvoke with the observer method annotated OUT_ROOM and null until
     * then; the kick, fuse and outLiveRoom paths invoke it.
     */
    private Method m_OutRoom = null;
    /**
     * Observer method annotated MEMBER_UPDATE, called for login-state messages and for kicks that
     * do not remove this user.
     */
    private Method m_RoomMember = null;
    /**
     * Observer method annotated IMG_CAMERA, which cameraShowImg hands the camera image URL.
     */
    private Method m_ImgCamera = null;
    /**
     * Created on the first getInstance call and never cleared in this class.
     */
    private static LiveClassRoomManager sInstance;
    protected LiveAnswerPresenter mLiveAnswerPresenter;
    private LivePullListenerImpl mLivePullListenerImpl;
    /**
     * Starts at NOT_STARTED; setLiveRoomStatus derives its two change flags from the move away
     * from the stored value.
     */
    private int liveRoomStatus = Constants.LiveStatus.NOT_STARTED;


    /**
     * Stored by getAnswerQuestion and read by submitAnswer, so an answer always refers to the last
     * question set received.
     */
    private MessageAnswerEntity messageAnswerEntity;

    /**
     * One-thread scheduler for the delayed online report; removeAllRegister shuts it down, which
     * cancels a report not yet sent.
     */
    private ScheduledExecutorService lazyOnlineService;


    /**
     * Construction schedules the online report unless the live type is 2, and prepares the pull
     * listener so the stream getters have one to use.
     */
    private LiveClassRoomManager() {
        if (UserInfoConfig.getInstance().getLiveType() != 2) {
            lazyOnline();
        }
        if (mLivePullListenerImpl == null) {
            mLivePullListenerImpl = new LivePullListenerImpl(mContext);

        }
    }

    /**
     * Lazily creates the single instance on first use; later calls return the same object, even
     * after removeAllRegister.
     */
    public static LiveClassRoomManager getInstance() {
        if (sInstance == null) {
            sInstance = new LiveClassRoomManager();
        }
        return sInstance;
    }

    @Override
    public void onMessageReceive(MessageBody msg) {
        // Tags not listed here fall through with no action.
        switch (msg.getMessageTag()) {
            case "BZT:MESSAGE_CLASS_STATE":
                ClassMessageContent classMessageContent = GsonUtils.fromJson(msg.getMessageContent(), ClassMessageContent.class);
                checkLiveRoomInfo(classMessageContent);
                break;
            case "BZT:MESSAGE_CLASS_ROLL_CALL":
                LogUtil.getInstance().getLogger().info(String.format(Locale.CHINA, "receive roll call, message = %s", msg.getMessageContent()));
                MsgCheckEntity msgCheckEntity = GsonUtils.fromJson(msg.getMessageContent(), MsgCheckEntity.class);
                checkRollCall(msgCheckEntity);
                break;
            case "BZT:MESSAGE_CLASS_NOTICE":
                ObservableManager.getInstance().notifyObserver("liveNoticeDistribute", msg.getMessageContent());
                LogUtil.getInstance().getLogger().info(String.format(Locale.CHINA, "receive class notice, message = %s", msg.getMessageContent()));
                break;
            case "BZT:MESSAGE_CLASS_ANSWERMACHINE_START":
                LogUtil.getInstance().getLogger().info(String.format(Locale.CHINA, "receive answer machine start, message = %s", msg.getMessageContent()));
                // The parsed entity is kept by getAnswerQuestion for the later submitAnswer call.
                getAnswerQuestion(GsonUtils.fromJson(msg.getMessageContent(), MessageAnswerEntity.class));
                break;
            case "BZT:MESSAGE_CLASS_ANSWERMACHINE_STOP":
                LogUtil.getInstance().getLogger().info(String.format(Locale.CHINA, "receive answer machine stop, message = %s", msg.getMessageContent()));
                ObservableManager.getInstance().notifyObserver("liveAnswerMachineStop", msg.getMessageContent());
                break;
            case "BZT:MESSAGE_CLASS_CAMERA":
                ClassMessageContent switchCameraContent = GsonUtils.fromJson(msg.getMessageContent(), ClassMessageContent.class);
                // Only flagOn is passed on, and liveCameraSwitch then ignores it in template 20
                // rooms.
                liveCameraSwitch(switchCameraContent.getFlagOn());
                break;
            case "BZT:MESSAGE_CLASS_ANSWER_SHEET_START":
                MessageAnswerSheetEntity messageAnswerSheetEntity = GsonUtils.fromJson(msg.getMessageContent(), MessageAnswerSheetEntity.class);
                // A sheet start sends "start" with type QUE under liveAnswerCardDistribute; the
                // show-answer case sends "publish" with type ANSWER under the same key.
                showAnswerCard("start", messageAnswerSheetEntity, AnswerCardFragment.QueType.QUE);
                break;
            case "BZT:MESSAGE_CLASS_ANSWER_SHEET_STOP":
                // Stopping the sheet sends only the text "end" under that key, with no entity or
                // type.
                ObservableManager.getInstance().notifyObserver("liveAnswerCardDistribute", "end");
                break;
            case "BZT:MESSAGE_CLASS_SHOW_ANSWER":
                LogUtil.getInstance().getLogger().info(String.format(Locale.CHINA, "receive show answer, message = %s", msg.getMessageContent()));
                MessageAnswerSheetEntity showAnswer = GsonUtils.fromJson(msg.getMessageContent(), MessageAnswerSheetEntity.class);
                showAnswerCard("publish", showAnswer, AnswerCardFragment.QueType.ANSWER);
                break;
            case "BZT:MESSAGE_CLASS_CONFIRM_ONLINE":
                // A new RoomInfoListenerImpl is built for each message, and the confirmation
                // carries the current roomId and uid.
                new RoomInfoListenerImpl(mContext).getLiveRoomPresenter().confirmOnline(roomId, uid);
                break;
            case "BZT:MESSAGE_USER_KICK":
                // Mic push is stopped inside kickOut once the message is found to kick this user.
                kickOut(msg.getMessageContent());
                break;
            case "BZT:MESSAGE_USER_LOGIN_STATE":
                // The whole message body is passed through to the member-update observer method.
                notifyMethod(m_RoomMember, msg);
                break;
            case "BZT:MESSAGE_USER_FREE":
                // Free-user changes go out over EventBus instead of ObservableManager, and
                // MemberListEvent carries no data.
                EventBus.getDefault().post(new MemberListEvent());
                break;
            case "BZT:MESSAGE_CLASS_CAMERA_IMG":
                cameraShowImg(msg);
                break;
            case "BZT:MESSAGE_CLUSTER_ROOM_SWITCH":
                reEnterLiveRoom(msg);
                break;
            case "BZT:MESSAGE_SYS_TOKEN_CHANGE":
                // The room check is repeated only when the session was entered with a join code.
                if (!TextUtils.isEmpty(LiveSettingConfig.getInstance().getJoinCode())) {
                    new RoomInfoListenerImpl(mContext).getLiveRoomPresenter().roomCheck();
                }
                break;
            case "BZT:MESSAGE_CLASS_NOTICE_CLEAR":
                // Needs roomInfoEntity and its data to be loaded already; the notice becomes an
                // empty string, not null.
                roomInfoEntity.getData().setLiveRoomNotice("");
                break;
            case "BZT:MESSAGE_CLASS_FUSE":
                // The room is left only when the user confirms the dialog, not when it appears.
                new MaterialDialog.Builder(mContext).title("提示").content("本次课程因故被迫中断，即将退出直播间。").positiveText("确定").onPositive((dialog, which) -> {
                    notifyMethod(m_OutRoom);
                }).show();
                break;
            case "BZT:MESSAGE_CLASS_PRAISE_USER":
                UserPraiseContent userPraiseContent = GsonUtils.fromJson(msg.getMessageContent(), UserPraiseContent.class);
                showPraiseDialog(userPraiseContent);
                break;
            case "BZT:MESSAGE_CLASS_RUSH_ANSWER":
                RushAnswerContent rushAnswerContent = GsonUtils.fromJson(msg.getMessageContent(), RushAnswerContent.class);
                showRushAnswerDialog(rushAnswerContent);
                break;
            case "BZT:MESSAGE_CLASS_PUBLISH_RUSH_ANSWER_RESULT":
                PublishRushAnswerContent publishRushAnswerContent = GsonUtils.fromJson(msg.getMessageContent(), PublishRushAnswerContent.class);
                showRushAnswerResultDialog(publishRushAnswerContent);
                break;
            // This tag is consumed with no action.
            case "BZT:MESSAGE_CLASS_ANSWER_RUSH_ANSWER":

                break;

            case "BZT:MESSAGE_CLASS_NETWORK":
                // Reports the singleton's room id together with the latest delay measured by
                // NetPingUtil.
                NetWatchUtil.getInstance()
                        .netPoorReport(LiveClassRoomManager.getInstance().getRoomId(), NetPingUtil.getInstance().getCurrentDelay());

                break;

        }
    }

    /**
     * Collects the three callback methods and hands the observer list to the pull listener.
     * Observers are scanned in list order, so if two carry the same event the later one's method
     * is kept. getMethods returns only public methods, so a non-public annotated method is never
     * found.
     */
    @Override
    public void onEventObserveInvoke(ArrayList<RoomEventObserver> roomEventObservers) {
        if (roomEventObservers == null) {
            return;
        }
        // 按注解收集观察者中的回调方法
        for (RoomEventObserver roomEventObserver : roomEventObservers) {
            for (Method method : roomEventObserver.getClass().getMethods()) {
                LiveRoomEvents liveRoomEvents = method.getAnnotation(LiveRoomEvents.class);
                if (liveRoomEvents != null) {
                    if (liveRoomEvents.value() == LiveRoomEventEnum.OUT_ROOM) {
                        m_OutRoom = method;
                    }
                    if (liveRoomEvents.value() == LiveRoomEventEnum.MEMBER_UPDATE) {
                        m_RoomMember = method;
                    }
                    if (liveRoomEvents.value()==LiveRoomEventEnum.IMG_CAMERA) {
                        m_ImgCamera =method;
                    }

                }
            }
        }
        // The pull listener may already exist from the constructor; it is created here only if
        // missing, then always given the observer list.
        if (mLivePullListenerImpl == null) {
            mLivePullListenerImpl = new LivePullListenerImpl(mContext);

        }
        mLivePullListenerImpl.setLiveRoomInvoke(roomEventObservers);

    }

    /**
     * Builds one line naming everyone praised and posts a system chat line per user. Example:
     * users A, then the current user, then B give "A同学，你，B同学" plus the chats "A被表扬了", "你收到了一条表扬"
     * and "B被表扬了".
     */
    private void showPraiseDialog(UserPraiseContent userPraiseContent) {
        if (userPraiseContent == null || userPraiseContent.getUserList() == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder("");
        // i counts only users actually appended, so a skipped first entry never leaves a leading
        // separator.
        int i = 0;
        for (BaseContent.User user : userPraiseContent.getUserList()) {
            if (user == null) {
                continue;
            }
            if (TextUtils.isEmpty(user.getUserName()) || TextUtils.isEmpty(user.getUserCode())) {
                continue;
            }
            if (i > 0) {
                stringBuilder.append("，");
            }
            // Matching uses exact equals on the user code, unlike kickOut, which ignores case.
            if (user.getUserCode().equals(UserInfoConfig.getInstance().getUserCode())) {
                stringBuilder.append("你");
                LiveChatManager.getInstance().sendChat(Constants.ChatContentType.TYPE_SYSTEM, "你收到了一条表扬", null);
            } else {
                stringBuilder.append(String.format("%s同学", user.getUserName()));
                LiveChatManager.getInstance().sendChat(Constants.ChatContentType.TYPE_SYSTEM, String.format("%s%s", user.getUserName(), "被表扬了"), null);
            }
            i++;
        }
        // Nothing is shown when every entry was null or lacked a name or code.
        if (TextUtils.isEmpty(stringBuilder.toString())) {
            return;
        }
        // A finishing Activity gets no dialog; a context that is not an Activity skips this check.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        PraiseDialog praiseDialog = new PraiseDialog(mContext, stringBuilder.toString());
        praiseDialog.show();
    }

    /**
     * At most one of each dialog is tracked; a new message dismisses and replaces the old one.
     */
    private RushAnswerDialog rushAnswerDialog;
    private RushAnswerResultDialog rushAnswerResultDialog;

    /**
     * Closes any open rush-answer and result dialogs first, even when the new content turns out to
     * be invalid, so a publish always ends the rush round on screen.
     */
    private void showRushAnswerResultDialog(PublishRushAnswerContent publishRushAnswerContent) {
        if (rushAnswerDialog != null && rushAnswerDialog.isShowing()) {
            rushAnswerDialog.dismiss();
            rushAnswerDialog = null;
        }
        if (rushAnswerResultDialog != null && rushAnswerResultDialog.isShowing()) {
            rushAnswerResultDialog.dismiss();
            rushAnswerResultDialog = null;
        }
        if (publishRushAnswerContent == null) {
            return;
        }
        if (TextUtils.isEmpty(publishRushAnswerContent.getUserCode()) || TextUtils.isEmpty(publishRushAnswerContent.getUserName())) {
            return;
        }
        rushAnswerResultDialog = new RushAnswerResultDialog(mContext, publishRushAnswerContent.getUserName(), publishRushAnswerContent.getUserCode(), publishRushAnswerContent.getAvatar(),publishRushAnswerContent.getUuid());
        rushAnswerResultDialog.show();
    }

    /**
     * Inspector and teaching-helper roles never see the rush prompt; for others, a prompt still
     * showing is replaced by a fresh one with the new time and uuid.
     */
    private void showRushAnswerDialog(RushAnswerContent rushAnswerContent) {
        if (rushAnswerContent == null) {
            return;
        }
        if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.INSPECTOR || UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER) {
            return;
        }
        if (rushAnswerDialog != null && rushAnswerDialog.isShowing()) {
            rushAnswerDialog.dismiss();
            rushAnswerDialog = null;
        }
        rushAnswerDialog = new RushAnswerDialog(mContext, "", rushAnswerContent.getTime(),rushAnswerContent.getUuid());
        rushAnswerDialog.show();
    }

    /**
     * Every class-state message first clears the warm-up flag. flagOn 1 starts class and fetches
     * room info, flagOn 0 ends it, and any other value changes nothing further.
     */
    private void checkLiveRoomInfo(ClassMessageContent classMessageContent) {
        setWarmType(false);
        if (classMessageContent.getFlagOn() == 1) {
            ToastUtils.showShort("开始上课了");
            // On success, observers get the fresh room info under liveOnClassDistribute; on
            // failure, a dialog lets the user ask for the info again.
            getLiveRoomInfo(roomInfoEntity -> {
                if (roomInfoEntity != null && roomInfoEntity.getData() != null) {
                    ObservableManager.getInstance().notifyObserver("liveOnClassDistribute", roomInfoEntity);
                } else {
                    new MaterialDialog.Builder(mContext).content("获取直播间信息失败，请重试!").positiveText("确定").onPositive((dialog, which) -> {
                        getLiveRoomInfo(null);
                    }).show();
                }
            });
        } else if (classMessageContent.getFlagOn() == 0) {
            ToastUtils.showShort("下课了");
            // The status is written into the room data before setLiveRoomStatus, so
            // isLiveStateChange becomes true unless the room was already over.
            if (roomInfoEntity != null && roomInfoEntity.getData() != null) {
                roomInfoEntity.getData().setStatus(Constants.LiveStatus.OVER);
                setLiveRoomStatus(roomInfoEntity.getData().getStatus());
            }
            // The offline broadcast is sent even when no room info was loaded.
            ObservableManager.getInstance().notifyObserver("liveOfflineClassDistribute", "");

        }
    }

    private MaterialDialog checkDialog;
    private int checkSecond = 10;
    private Handler mCallHandle;
    private Runnable mCallRunnable;

    /**
     * Roles 16 and 15 never get roll calls. The runnable is posted at once and shows the full
     * count, then decrements once per second. From checkSecond = 10, the text reads 10 at 0 s down
     * to 1 at 9 s, and the run at about 10 s closes the prompt and shows the missed notice. Any
     * other flagOn closes an open prompt and stops its countdown.
     */
    private void checkRollCall(MsgCheckEntity msgCheckEntity) {
        if (UserInfoConfig.getInstance().getUserRole() != Constants.UserRole.INSPECTOR && UserInfoConfig.getInstance().getUserRole() != Constants.UserRole.TCH_HELPER) {
            // checkId is captured as final, so the confirm lambda reports the id of this roll call
            // even if a later one replaces the dialog.
            final int checkId = msgCheckEntity.getCheckInId();
            if (msgCheckEntity.getFlagOn() == 1) {
                // A countdown from an earlier roll call is cancelled before checkSecond is reset,
                // so two runnables never decrement the same counter.
                if (mCallHandle != null && mCallRunnable != null) {
                    mCallHandle.removeCallbacks(mCallRunnable);
                }
                checkSecond = 10;
                // Built rather than shown directly so setCanceledOnTouchOutside can be applied
                // before show.
                checkDialog = new MaterialDialog.Builder(mContext).title("提示").content(String.format("老师发起了点名，请在%s秒内答到。\n", checkSecond)).positiveText("确认").onPositive((dialog, which) -> {
                    if (checkDialog != null) {
                        checkDialog.dismiss();
                    }
                    // Confirming cancels the countdown first, so the missed notice cannot appear
                    // after the user has answered.
                    if (mCallRunnable != null) {
                        mCallHandle.removeCallbacks(mCallRunnable);
                    }
                    //点名上传本地
                    LiveRoomOperationCheckManager.getInstance().enqueue(RollCallOperation.create(checkId, 0L));

                    new RoomInfoListenerImpl(mContext).getLiveRoomPresenter().checkIn(roomId, checkId, UserInfoConfig.getInstance().getUserCode());
                    checkDialog = null;

                }).build();
                checkDialog.setCanceledOnTouchOutside(false);
                checkDialog.show();
                // new Handler() binds to the calling thread's Looper, so checkRollCall must run on
                // a thread that has one.
                mCallHandle = new Handler();
                mCallRunnable = new Runnable() {
                    @Override
                    public void run() {

                        if (checkSecond > 0) {
                            if (checkDialog != null) {
                                checkDialog.setContent(String.format("老师发起了点名，请在%s秒内答到。\n", checkSecond));
                            }
                            checkSecond--;
                            // Reposts itself every 1000 ms until checkSecond reaches 0.
                            mCallHandle.postDelayed(this, 1000);
                        } else {
                            if (checkDialog != null) {
                                checkDialog.dismiss();
                            }
                            if (mCallRunnable != null) {
                                mCallHandle.removeCallbacks(mCallRunnable);
                            }
                            // Shown once when the countdown runs out without a confirmation.
                            new MaterialDialog.Builder(mContext).content("你错过点名了，接下来请认真听课。").positiveText("确定").canceledOnTouchOutside(false).show();
                        }

                    }
                };
                mCallHandle.post(mCallRunnable);
            } else {
                // A stop message closes the prompt and cancels the countdown, with no missed
                // notice and no check-in.
                if (checkDialog != null) {
                    checkDialog.dismiss();
                }
                if (mCallHandle != null && mCallRunnable != null) {
                    mCallHandle.removeCallbacks(mCallRunnable);
                }
            }
        }

    }

    /**
     * Ignored for inspector and helper roles. Otherwise it stores the entity, queues a local
     * operation whose deadline is now plus 2*60*1000 = 120000 ms, and asks the presenter for the
     * question set by its code.
     */
    private void getAnswerQuestion(MessageAnswerEntity messageAnswerEntity) {
        if (UserInfoConfig.getInstance().getUserRole() != Constants.UserRole.INSPECTOR && UserInfoConfig.getInstance().getUserRole() != Constants.UserRole.TCH_HELPER) {
            this.messageAnswerEntity = messageAnswerEntity;
            // A fresh presenter is made for each question set; submitAnswer later replaces it with
            // its own.
            mLiveAnswerPresenter = new LiveAnswerPresenter(mContext, new LiveAnswerListenerImpl());
            //本地操作上传
            LiveRoomOperationCheckManager.getInstance().enqueue(AnswerMachineGetOperation.create(messageAnswerEntity.getQuestionsetCode(), System.currentTimeMillis() + 2 * 60 * 1000));

            mLiveAnswerPresenter.getQuestionSet(roomId, UserInfoConfig.getInstance().getUserCode(), messageAnswerEntity.getQuestionsetCode());

        }
    }

    /**
     * Must follow getAnswerQuestion, since messageAnswerEntity is read without a null check. Sends
     * one answer record for optionCode, and sends nothing when the question set code is empty.
     */
    public void submitAnswer(ArrayList<Integer> choiceList, JsonArray answer, String optionCode) {
        String answerJson;
        if (!TextUtils.isEmpty(messageAnswerEntity.getQuestionsetCode())) {
            PostQuestionEntity postEntity = new PostQuestionEntity();
            List<PostQuestionEntity.AnswerListBean> answers = new ArrayList<>();
            PostQuestionEntity.AnswerListBean beanInner = new PostQuestionEntity.AnswerListBean();
            // Example: choices [0,2] produce the answer text {"answer":[0,2]}.
            answerJson = "{\"answer\":" + GsonUtils.toJson(choiceList) + "}";
            beanInner.setAnswer(answerJson);
            beanInner.setQuestionCode(optionCode);
            beanInner.setResCode("");
            beanInner.setDurationMS(0);
            beanInner.setBlankRightText("");
            String rightAnswer = GsonUtils.toJson(answer).trim();
            String userChoice = GsonUtils.toJson(choiceList).trim();
            // Correctness is a textual match of the two JSON arrays that ignores only case.
            // Example: correct [0,2] with choice [0,2] gives flagRight 1, while choice [2,0] gives
            // 0 because order counts.
            if (rightAnswer.equalsIgnoreCase(userChoice)) {
                beanInner.setFlagRight(1);
            } else {
                beanInner.setFlagRight(0);
            }
            answers.add(beanInner);
            postEntity.setAnswerList(answers);
            mLiveAnswerPresenter = new LiveAnswerPresenter(mContext, new LiveAnswerListenerImpl());
            mLiveAnswerPresenter.submitQuestionSet(roomId, UserInfoConfig.getInstance().getUserCode(), UserInfoConfig.getInstance().getUserName(), messageAnswerEntity.getQuestionsetCode(), GsonUtils.toJson(postEntity), optionCode);
        }
    }


    /**
     * Pulls screen data only while the status is LIVING. OVER broadcasts the offline event
     * instead, and NOT_STARTED or any other status does nothing.
     */
    public void getLiveScreenData(int pullType) {

        if (getInstance().getLiveRoomStatus() == Constants.LiveStatus.LIVING) {
            if (mLivePullListenerImpl == null) {
                mLivePullListenerImpl = new LivePullListenerImpl(mContext);
            }

            mLivePullListenerImpl.getLiveScreenData(pullType, roomId);
        } else if (getInstance().getLiveRoomStatus() == Constants.LiveStatus.OVER) {
            ObservableManager.getInstance().notifyObserver("liveOfflineClassDistribute", "");
        }
    }

    private void liveCameraSwitch(int flagOn) {
        // Rooms with template 20 ignore camera-switch messages.
        if (getRoomTemplate() == 20) {
            return;
        }
        if (mLivePullListenerImpl == null) {
            mLivePullListenerImpl = new LivePullListenerImpl(mContext);
        }
        mLivePullListenerImpl.liveCameraSwitch(flagOn, roomId);
    }


    /**
     * The answer-card broadcast is skipped for inspector and helper roles.
     */
    private void showAnswerCard(String msg, MessageAnswerSheetEntity messageAnswerSheetEntity, AnswerCardFragment.QueType queType) {
        if (UserInfoConfig.getInstance().getUserRole() != Constants.UserRole.INSPECTOR && UserInfoConfig.getInstance().getUserRole() != Constants.UserRole.TCH_HELPER) {
            ObservableManager.getInstance().notifyObserver("liveAnswerCardDistribute", msg, messageAnswerSheetEntity, queType);
        }

    }

    /**
     * kickOut resets this at the start of each call, so it only reflects the current kick
     * message.
     */
    boolean isKickMe = false;


    /**
     * With flagAll 1 every user is removed; otherwise only a listed code that matches this user's
     * code, ignoring case, removes this user. A null parse result returns before isKickMe is
     * reset.
     */
    public void kickOut(String responseData) {
        CommonMsgEntity commonMsgEntity = GsonUtils.fromJson(responseData, CommonMsgEntity.class);
        if (commonMsgEntity == null) {
            return;
        }
        isKickMe = false;
        // isKickMe is not set on this branch, so the member-list callback below still fires after
        // m_OutRoom.
        if (commonMsgEntity.getFlagAll() == 1) {
            ToastUtils.showShort("你已被踢出教室");
            LiveHandsMicManager.getInstance().offlineMicPush();
            notifyMethod(m_OutRoom);
        } else {
            // Streams are used only from API level 24, where java.util.stream is available; older
            // devices use the index loop.
            if (Build.VERSION.SDK_INT < 24) {
                // The loop skips empty codes and stops at the first match.
                for (int i = 0; i < commonMsgEntity.getUserList().size(); i++) {
                    if (TextUtils.isEmpty(commonMsgEntity.getUserList().get(i))) {
                        continue;
                    }
                    if (commonMsgEntity.getUserList().get(i).equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                        ToastUtils.showShort("你已被踢出教室");
                        isKickMe = true;
                        LiveHandsMicManager.getInstance().offlineMicPush();
                        notifyMethod(m_OutRoom);
                        break;
                    }
                }
            } else {
                // The stream runs the exit steps once for every matching entry.
                commonMsgEntity.getUserList().stream().filter(userCode -> userCode.equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())).forEach(userCode -> {
                    ToastUtils.showShort("你已被踢出教室");
                    isKickMe = true;
                    LiveHandsMicManager.getInstance().offlineMicPush();
                    notifyMethod(m_OutRoom);
                });

            }
        }
        // When this user stays, the member-update observer is notified so the remaining list can
        // refresh.
        if (!isKickMe) {
            notifyMethod(m_RoomMember);
        }
    }

    /**
     * Schedules a single userOnline call about 1000 ms later. roomId and uid are read when the
     * task runs, not when it is scheduled. Each call makes a new executor and replaces the field.
     */
    public void lazyOnline() {
        lazyOnlineService = Executors.newScheduledThreadPool(1);
        lazyOnlineService.schedule(new Runnable() {
            @Override
            public void run() {
                new RoomInfoListenerImpl(mContext).getLiveRoomPresenter().userOnline(roomId, uid);
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Stores the chosen line name, then re-pulls with MULTI_STREAM, which fetches only while the
     * room is LIVING; the toast appears in every case.
     */
    public void changeLine(String CurrentLine) {
        if (mLivePullListenerImpl != null) {
            mLivePullListenerImpl.getStreamLineInfo().setCurrentLineName(CurrentLine);
        }

        getLiveScreenData(Constants.MULTI_STREAM);
        ToastUtils.showShort("已切换至" + CurrentLine);
    }

    /**
     * Runs the base cleanup first, then cancels any pending online report, logs out of IM, clears
     * the cached line names and drops all response listeners; the singleton itself stays.
     */
    @Override
    public void removeAllRegister() {
        super.removeAllRegister();
        if (lazyOnlineService != null) {
            lazyOnlineService.shutdownNow();
            lazyOnlineService = null;
        }
        BIMManager.getInstance().logout(new IMCallback() {
            @Override
            public void onSuccess() {
                LoggerFactory.getLogger(BztLiveRoomActivity.class).info("logout success");
            }

            @Override
            public void onError(int code, String s) {
                LoggerFactory.getLogger(BztLiveRoomActivity.class).info(String.format(Locale.CHINA, "logout fail, code = %d, errorMsg = %s", code, s));
            }
        });
        if (mLivePullListenerImpl != null && mLivePullListenerImpl.getStreamLineInfo() != null) {
            // The list that getStreamLineName returns is cleared in place, so callers holding it
            // see it empty.
            mLivePullListenerImpl.getStreamLineInfo().getStreamLineName().clear();
        }
        ResponseDelivery.getInstance().removeAllListener();
    }

    public int getLiveRoomStatus() {
        return liveRoomStatus;
    }

    /**
     * Both flags are recomputed on every call. Example: NOT_STARTED to LIVING sets both true,
     * LIVING to OVER sets only isLiveStateChange, and the same status twice sets both false.
     */
    public void setLiveRoomStatus(int liveRoomStatus) {
        isWarmToLiveChange = this.liveRoomStatus == Constants.LiveStatus.NOT_STARTED && this.liveRoomStatus != liveRoomStatus;
        isLiveStateChange = this.liveRoomStatus != liveRoomStatus;
        this.liveRoomStatus = liveRoomStatus;
    }

    /**
     * Like the other stream getters below, creates the pull listener if needed so the call never
     * finds it null.
     */
    public String getCurrentLineName() {
        if (mLivePullListenerImpl == null) {
            mLivePullListenerImpl = new LivePullListenerImpl(mContext);
        }
        return mLivePullListenerImpl.getStreamLineInfo().getCurrentLineName();
    }

    public List<String> getStreamLineName() {
        if (mLivePullListenerImpl == null) {
            mLivePullListenerImpl = new LivePullListenerImpl(mContext);
        }
        return mLivePullListenerImpl.getStreamLineInfo().getStreamLineName();
    }

    public String getScreenStreamUrl() {
        if (mLivePullListenerImpl == null) {
            mLivePullListenerImpl = new LivePullListenerImpl(mContext);
        }
        return mLivePullListenerImpl.getStreamLineInfo().getScreenStreamUrl();
    }

    /**
     * Forwards the button code to the pull-stream presenter of the lazily created listener.
     */
    public void checkMicConnect(long btnCode) {
        if (mLivePullListenerImpl == null) {
            mLivePullListenerImpl = new LivePullListenerImpl(mContext);
        }
        mLivePullListenerImpl.getLivePullStreamPresenter().checkMicConnect(btnCode);
    }

    /**
     * Cleared by every class-state message in checkLiveRoomInfo; otherwise set only through
     * setWarmType.
     */
    private boolean isWarmType;

    /**
     * 暖场
     */
    public boolean isAllowWarm() {
        // Requires roomInfoEntity with its data loaded. True only when the room's warm-back flag
        // is 1 and the user is a student or inspector.
        return roomInfoEntity.getData().getFlagAllowWarmBack() == 1 && (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.STUDENT || UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.INSPECTOR);
    }

    public boolean isWarmType() {
        return isWarmType;
    }

    public void setWarmType(boolean warmType) {
        isWarmType = warmType;
    }

    /**
     * Written by setLiveRoomStatus; setWarmToLiveChange lets a reader reset it after acting on it.
     */
    private boolean isWarmToLiveChange = false;
    private boolean isLiveStateChange = false;

    public boolean isWarmToLiveChange() {
        return isWarmToLiveChange;
    }

    public void setWarmToLiveChange(boolean warmToLiveChange) {
        isWarmToLiveChange = warmToLiveChange;
    }


    public boolean isLiveStateChange() {
        return isLiveStateChange;
    }

    /**
     * Skipped in template 20 rooms; otherwise the image URL from the message goes to the
     * IMG_CAMERA observer method.
     */
    public void cameraShowImg(MessageBody msg) {
        if (getRoomTemplate() == 20) {
            return;
        }
        CameraMessageContent cameraMessageContent = GsonUtils.fromJson(msg.getMessageContent(), CameraMessageContent.class);
        if (cameraMessageContent != null) {
            notifyMethod(m_ImgCamera,cameraMessageContent.getCameraImgUrl());
        }
    }


    /**
     * Moves the session to another cluster room: it reads unread chat, switches base URLs and the
     * room id, logs out of IM and enters again.
     */
    public void reEnterLiveRoom(MessageBody msg) {
        // Runs before parsing, so it happens even when the switch content cannot be used.
        LiveChatManager.getInstance().getAllUnReadMessage(false);
        SwitchRoomMessageContent switchRoomMessageContent = GsonUtils.fromJson(msg.getMessageContent(), SwitchRoomMessageContent.class);
        if (switchRoomMessageContent == null) {
            return;
        }
        LiveSettingConfig.getInstance().setLiveSwitch(true);
        BztLiveSdk.initBaseUrl(switchRoomMessageContent.getClusterHost());
        setRoomId(switchRoomMessageContent.getRoomId());
        // Retrofit's base URL is read from LiveSettingConfig after initBaseUrl has received the
        // new cluster host.
        RetrofitFactory.getInstance().setBaseUrl(LiveSettingConfig.getInstance().getBaseUrl());
        // The logout result is ignored; re-entry starts right after this call returns, not in its
        // callback.
        BIMManager.getInstance().logout(new IMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {

            }
        });

        // A stored join code takes priority. Otherwise the room is entered by id with a
        // UserProperty rebuilt from the saved user info, plus the partner id and app key.
        if (!TextUtils.isEmpty(LiveSettingConfig.getInstance().getJoinCode())) {
            BztLiveEnterUtils.getInstance(mContext).enterBztLiveByJoinCode(LiveSettingConfig.getInstance().getJoinCode(), UserInfoConfig.getInstance().getUserName(), BztLiveRoomActivity.getBztLiveExitCall(), BztLiveRoomActivity.getBztLiveRoomEventCall());
        } else {
            UserProperty userProperty = new UserProperty();
            userProperty.setUserName(UserInfoConfig.getInstance().getUserName());
            userProperty.setUserCode(UserInfoConfig.getInstance().getUserCode());
            userProperty.setUserRole(UserInfoConfig.getInstance().getUserRole());
            userProperty.setAvatar(UserInfoConfig.getInstance().getAvatar());
            BztLiveEnterUtils.getInstance(mContext).enterBztLive(roomId, userProperty, LiveSettingConfig.getInstance().getPartnerId(), LiveSettingConfig.getInstance().getAppKey(), BztLiveRoomActivity.getBztLiveExitCall(), BztLiveRoomActivity.getBztLiveRoomEventCall());
        }
    }

    /**
     * Invokes the OUT_ROOM observer method found by onEventObserveInvoke.
     */
    public void outLiveRoom() {
        notifyMethod(m_OutRoom);
    }

    /**
     * Set from outside; the value 20 makes liveCameraSwitch and cameraShowImg do nothing.
     */
    private int roomTemplate;

    public int getRoomTemplate() {
        return roomTemplate;
    }

    public void setRoomTemplate(int roomTemplate) {
        this.roomTemplate = roomTemplate;
    }
}
