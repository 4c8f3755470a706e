/*
 * Each classroom signal (device info, hand raise, mic invite reply, mic on/off, chat, recall,
 * camera reply, rush answer) first goes through an auth request on LiveMsgBiz. Only a successful
 * response with non-null data leads to a MessageBody being built and sent with
 * MessageSendUtil.sendBatchCustomMessage. Recipients and the group flag always come from that
 * response, not from the caller. The constructor used decides which callback exists: sendDevice,
 * handUp, micInviteCall and micConnect need the LiveMsgListenerImpl one, and chat needs the
 * ILiveChatCallBack one. Results arrive asynchronously through the observers.
 */
package com.pribetia.live.common.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.live.common.biz.LiveMsgBiz;
import com.pribetia.live.common.interfaces.ILiveMsgListener;
import com.pribetia.live.common.observer.LiveBaseDisposableObserver;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.LiveHandsMicManager;
import com.pribetia.live.message.MessageSendUtil;
import com.pribetia.live.message.content.AnswerRushAnswerContent;
import com.pribetia.live.message.content.HandUpMsgContent;
import com.pribetia.live.message.content.MicLineContent;
import com.pribetia.live.message.content.RecallMessageContent;
import com.pribetia.live.model.ChatMsgListEntity;
import com.pribetia.live.model.MicPullStreamModel;
import com.pribetia.live.model.V2MessageAuthEntity;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.util.log.LogUtil;
import com.pribetia.live.views.interface4view.ILiveChatCallBack;
import com.pribetia.live.views.interface4view.LiveMsgListenerImpl;
import com.pribetia.message.sdk.message.MessageBody;
import com.pribetia.message.sdk.message.MessageBodyFactory;
import com.pribetia.message.sdk.util.ExceptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveMsgPresenter extends BaseRequestPresenter {

    private Context mContext;
    private LiveMsgBiz mLiveMsgBiz;

    /**
     * Only one of these two callbacks is set, depending on the constructor; the other stays null,
     * and the methods guarded on it return without sending anything.
     */
    private ILiveMsgListener mILiveMsgListenImpl;
    private ILiveChatCallBack mILiveChatCallBack;

    public LiveMsgPresenter(Context context, LiveMsgListenerImpl callBack) {
        this.mContext = context;
        this.mLiveMsgBiz = new LiveMsgBiz(this.mContext);
        addApi(this.mLiveMsgBiz);

        this.mILiveMsgListenImpl = callBack;
    }

    public LiveMsgPresenter(Context context, ILiveChatCallBack callBack) {
        this.mContext = context;
        this.mLiveMsgBiz = new LiveMsgBiz(this.mContext);
        addApi(this.mLiveMsgBiz);

        this.mILiveChatCallBack = callBack;
    }

    /**
     * 发送硬件信息鉴权
     */
    public void sendDevice(long gid, final String messageBody) {
        // With no listener there is nowhere to report success or failure, so the auth request is
        // not even made.
        if (this.mILiveMsgListenImpl == null) {
            return;
        }
        this.mLiveMsgBiz.sendDevice(gid, new LiveBaseDisposableObserver<V2MessageAuthEntity>() {

            @Override
            public void onSuccess(V2MessageAuthEntity v2MessageAuthEntity) {
                // A response without data counts as failed auth; the listener is told and nothing
                // is broadcast.
                if (v2MessageAuthEntity.getData() == null) {
                    mILiveMsgListenImpl.sendDeviceFail();
                    LogUtil.error(LiveMsgPresenter.class, "发送硬件信息检查出错");
                    return;
                }
                // The caller's string goes in as the content unchanged, stamped with the sequence
                // parsed from the auth response.
                MessageBody messageBody1 = MessageBodyFactory.createMessageBody("BZT:MESSAGE_CLASS_DEVICE",
                        messageBody, v2MessageAuthEntity.getData().safeParseSequence());
                // Whether the send is group or direct, and to whom, is decided by the server
                // response rather than by gid.
                MessageSendUtil.sendBatchCustomMessage(mContext, GsonUtils.toJson(messageBody1)
                        , v2MessageAuthEntity.getData().isGroup(), v2MessageAuthEntity.getData().getSendTo());
                // Success is reported as soon as sendBatchCustomMessage returns; its outcome is
                // not checked here.
                mILiveMsgListenImpl.sendDeviceSuccess();
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                // Unlike the other onError overrides, this one does not call super.onError, so the
                // base observer's error handling is skipped.
                mILiveMsgListenImpl.sendDeviceFail();
                LogUtil.error(LiveMsgPresenter.class, ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

    /**
     * 举手鉴权
     *
     * @param contentEntity 举手发送消息内容
     */
    public void handUp(final HandUpMsgContent contentEntity) {
        if (this.mILiveMsgListenImpl == null || contentEntity == null) {
            return;
        }
        // Room id and user code are read from singletons at call time, so they must already be set
        // when a hand is raised.
        mLiveMsgBiz.handUp(LiveClassRoomManager.getInstance().roomId,
                UserInfoConfig.getInstance().getUserCode(),
                contentEntity.getFlagOn(), new LiveBaseDisposableObserver<V2MessageAuthEntity>() {
                    @Override
                    public void onSuccess(V2MessageAuthEntity v2MessageAuthEntity) {
                        if (v2MessageAuthEntity.getData() == null) {
                            mILiveMsgListenImpl.handUpFail();
                            LogUtil.error(LiveMsgPresenter.class, "举手检查出错");
                            return;
                        }
                        try {
                            // The auth data is parsed as JSON so a server-issued uuid can be
                            // copied into the caller's content object; on a parse error only the
                            // stack trace is printed and the message is still sent with its
                            // existing uuid.
                            JSONObject object = new JSONObject(v2MessageAuthEntity.getData().getData());
                            if (object.has("uuid")) {
                                contentEntity.setUuid((String) object.get("uuid"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The content is serialized only after the uuid step, so the sent message
                        // carries the server's uuid when there is one.
                        MessageBody messageBody1 = MessageBodyFactory.createMessageBody("BZT:MESSAGE_CLASS_HAND_UP",
                                GsonUtils.toJson(contentEntity), v2MessageAuthEntity.getData().safeParseSequence());
                        MessageSendUtil.sendBatchCustomMessage(mContext, GsonUtils.toJson(messageBody1)
                                , v2MessageAuthEntity.getData().isGroup(), v2MessageAuthEntity.getData().getSendTo());
                        mILiveMsgListenImpl.handUpSuc();
                    }

                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                        super.onError(responseThrowable);
                        mILiveMsgListenImpl.handUpFail();
                        LogUtil.error(LiveMsgPresenter.class, ExceptionUtil.getExceptionMessage(responseThrowable));
                    }
                });
    }

    /**
     * 邀请上麦回应鉴权
     *
     * @param message 发送消息内容
     */
    public void micInviteCall(final long gid, final String message, String sendTo, int flagOn, String uuid) {
        if (this.mILiveMsgListenImpl == null) {
            return;
        }

        // The current user's code is sent as the responder; sendTo and uuid go only to
        // the auth request, while the real recipients come from the response.
        mLiveMsgBiz.micInviteCall(gid, sendTo, UserInfoConfig.getInstance().getUserCode(), flagOn, uuid, new LiveBaseDisposableObserver<V2MessageAuthEntity>() {
            @Override
            public void onSuccess(V2MessageAuthEntity v2MessageAuthEntity) {
                if (v2MessageAuthEntity.getData() == null) {
                    mILiveMsgListenImpl.micInviteCallFail();
                    LogUtil.error(LiveMsgPresenter.class, "邀请上麦回应检查出错");
                    return;
                }
                // The message string is forwarded unchanged.
                MessageBody messageBody = MessageBodyFactory.createMessageBody("BZT:MESSAGE_CLASS_MIC_INVITE_CALL",
                        message, v2MessageAuthEntity.getData().safeParseSequence());
                MessageSendUtil.sendBatchCustomMessage(mContext, GsonUtils.toJson(messageBody)
                        , v2MessageAuthEntity.getData().isGroup(), v2MessageAuthEntity.getData().getSendTo());
                mILiveMsgListenImpl.micInviteCallSuc();
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                super.onError(responseThrowable);
                mILiveMsgListenImpl.micInviteCallFail();
                LogUtil.error(LiveMsgPresenter.class, ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }


    /**
     * 上下麦鉴权
     *
     * @param flagOn 操作类型，1为上麦
     */
    public void micConnect(final long gid, final int flagOn, String sendTo) {
        if (this.mILiveMsgListenImpl == null) {
            return;
        }
        // The mic message is built from the current user; its uuid and the uuid sent in the auth
        // request both come from LiveHandsMicManager, which must hold the current mic uuid before
        // this call.
        final MicLineContent micLineEntity = new MicLineContent(UserInfoUtil.getInstance(mContext).getUser());
        micLineEntity.setFlagOn(flagOn);
        micLineEntity.setUserCode(UserInfoConfig.getInstance().getUserCode());
        micLineEntity.setUserName(UserInfoConfig.getInstance().getUserName());
        micLineEntity.setUserRole(UserInfoConfig.getInstance().getUserRole());
        micLineEntity.setUuid(LiveHandsMicManager.getInstance().getMicUuid());
        // This JSON snapshot is taken before any mic info from the response is added, so the
        // failure callbacks receive the message without it.
        final String message = GsonUtils.toJson(micLineEntity);
        mLiveMsgBiz.micConnect(gid, flagOn, sendTo, LiveHandsMicManager.getInstance().getMicUuid(),
                new LiveBaseDisposableObserver<V2MessageAuthEntity>() {

                    @Override
                    public void onSuccess(V2MessageAuthEntity v2MessageAuthEntity) {
                        if (v2MessageAuthEntity.getData() == null) {
                            // flagOn == 1 tells the listener whether the failed attempt was going
                            // on mic (true) or off mic (false).
                            mILiveMsgListenImpl.micConnectFail(message, flagOn == 1);
                            LogUtil.error(LiveMsgPresenter.class, "上下麦通知消息检查出错");
                            return;
                        }
                        // When the server returns data, it is read as MicStreamInfo and its mic
                        // value is copied into the message; a parse failure is printed and the
                        // message is sent without it.
                        if (!TextUtils.isEmpty(v2MessageAuthEntity.getData().getData())) {
                            try {
                                MicPullStreamModel.MicStreamInfo micStreamInfo = GsonUtils.fromJson(v2MessageAuthEntity.getData().getData(), MicPullStreamModel.MicStreamInfo.class);
                                micLineEntity.setMic(micStreamInfo.getMic());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // micLineEntity is serialized again here, not the earlier snapshot, so the
                        // mic value set above is included.
                        MessageBody messageBody = MessageBodyFactory.createMessageBody("BZT:MESSAGE_CLASS_MIC_LINE",
                                GsonUtils.toJson(micLineEntity), v2MessageAuthEntity.getData().safeParseSequence());
                        MessageSendUtil.sendBatchCustomMessage(mContext, GsonUtils.toJson(messageBody)
                                , v2MessageAuthEntity.getData().isGroup(), v2MessageAuthEntity.getData().getSendTo());
                        mILiveMsgListenImpl.micConnectSuc();
                    }

                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                        super.onError(responseThrowable);
                        mILiveMsgListenImpl.micConnectFail(message, flagOn == 1);
                        LogUtil.error(LiveMsgPresenter.class, ExceptionUtil.getExceptionMessage(responseThrowable));
                    }
                });
    }


    /**
     * 文本消息鉴权
     *
     * @param groupId 消息id
     */
    public void chat(long gid, final String groupRoomMsg, final String groupId) {
        // chat works only with the ILiveChatCallBack constructor.
        if (this.mILiveChatCallBack == null) {
            return;
        }

        mLiveMsgBiz.chat(gid, groupRoomMsg, groupId, new LiveBaseDisposableObserver<V2MessageAuthEntity>() {
            @Override
            public void onSuccess(V2MessageAuthEntity v2MessageAuthEntity) {
                // The second argument of updateChatSendStatus is true on every failure path and
                // false on success; groupId serves as the id of this message.
                if (v2MessageAuthEntity == null || v2MessageAuthEntity.getData() == null) {
                    mILiveChatCallBack.updateChatSendStatus(groupId, true);
                    LogUtil.error(LiveMsgPresenter.class, "消息鉴权出错");
                    return;
                }
                // The suggestion defaults to "block", so if the response data is empty, has no
                // suggestion, or fails to parse, the message is still sent but tagged "block".
                ChatMsgListEntity.ChatMessage chatMessage = GsonUtils.fromJson(groupRoomMsg, ChatMsgListEntity.ChatMessage.class);
                chatMessage.setSuggestion("block");
                String response = v2MessageAuthEntity.getData().getData();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("suggestion")) {
                            // A "block" verdict, in any letter case, shows a toast and returns
                            // without sending and without calling updateChatSendStatus.
                            if (jsonObject.getString("suggestion").equalsIgnoreCase("block")) {
                                ToastUtils.showShort("你发送的内容含有敏感信息，未能发送成功");
                                return;
                            } else {
                                // Any other verdict is copied onto the message as given.
                                chatMessage.setSuggestion(jsonObject.getString("suggestion"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Chat bodies are built without a sequence, unlike the class signals above.
                MessageBody messageBody = MessageBodyFactory.createMessageBody("BZT:MESSAGE_CHAT_CONTENT", GsonUtils.toJson(chatMessage));
                // The caller's id is used as the message id, so the sent message and the local
                // status update share one id.
                messageBody.setMessageId(groupId);
                MessageSendUtil.sendBatchCustomMessage(mContext, GsonUtils.toJson(messageBody)
                        , v2MessageAuthEntity.getData().isGroup(), v2MessageAuthEntity.getData().getSendTo());
                mILiveChatCallBack.updateChatSendStatus(groupId, false);
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                super.onError(responseThrowable);
                mILiveChatCallBack.updateChatSendStatus(groupId, true);
                LogUtil.error(LiveMsgPresenter.class, ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

    /**
     * 撤回消息鉴权
     */
    public void recallMessage(final long gid, final String messageId, final String recalledUserCode, final String userName) {
        // No callback is required or used here; success and failure are only logged.
        mLiveMsgBiz.recallMessage(gid, messageId, new LiveBaseDisposableObserver<V2MessageAuthEntity>() {
            @Override
            public void onSuccess(V2MessageAuthEntity v2MessageAuthEntity) {
                if (v2MessageAuthEntity == null || v2MessageAuthEntity.getData() == null) {
                    LogUtil.error(LiveMsgPresenter.class, "撤回消息鉴权出错");
                    return;
                }
                // The recall content starts from the current user, but user code and name are then
                // set to those of the recalled message's sender passed in by the caller.
                RecallMessageContent recallMessageContent = new RecallMessageContent(UserInfoUtil.getInstance(mContext).getUser());
                recallMessageContent.setMessageId(messageId);
                recallMessageContent.setUserCode(recalledUserCode);
                recallMessageContent.setUserName(userName);
                MessageBody messageBody = MessageBodyFactory.createMessageBody("BZT:MESSAGE_RECALL_MESSAGE", GsonUtils.toJson(recallMessageContent));
                MessageSendUtil.sendBatchCustomMessage(mContext, GsonUtils.toJson(messageBody)
                        , v2MessageAuthEntity.getData().isGroup(), v2MessageAuthEntity.getData().getSendTo());
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                super.onError(responseThrowable);
                LogUtil.error(LiveMsgPresenter.class, ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

    /**
     * 摄像头受邀回执消息鉴权
     */
    public void cameraResponse(final long gid, final String message, final String teacherUserCode) {
        // The teacher's user code is sent only to the auth request; the message string is
        // forwarded unchanged.
        mLiveMsgBiz.cameraResponse(gid, teacherUserCode, new LiveBaseDisposableObserver<V2MessageAuthEntity>() {
            @Override
            public void onSuccess(V2MessageAuthEntity v2MessageAuthEntity) {
                if (v2MessageAuthEntity.getData() == null) {
                    LogUtil.error(LiveMsgPresenter.class, "摄像头受邀回执消息检查出错");
                    return;
                }
                MessageBody messageBody = MessageBodyFactory.createMessageBody("BZT:MESSAGE_CLASS_INVITE_CAMERA_RESPONSE",
                        message, v2MessageAuthEntity.getData().safeParseSequence());
                MessageSendUtil.sendBatchCustomMessage(mContext, GsonUtils.toJson(messageBody)
                        , v2MessageAuthEntity.getData().isGroup(), v2MessageAuthEntity.getData().getSendTo());
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                super.onError(responseThrowable);
                LogUtil.error(LiveMsgPresenter.class, ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

    /**
     * 抢答回应消息鉴权
     */
    public void responseToRushAnswer(final long gid, final String uuid) {
        // This uses the group auth request and a plain BaseDisposableObserver with no onError
        // override, so errors get only the base handling and no log line here.
        mLiveMsgBiz.getGroupMsgAuth(gid, new BaseDisposableObserver<V2MessageAuthEntity>() {
            @Override
            public void onSuccess(V2MessageAuthEntity v2MessageAuthEntity) {
                if (v2MessageAuthEntity.getData() == null) {
                    LogUtil.error(LiveMsgPresenter.class, "抢答回应消息鉴权出错");
                    return;
                }

                // The answer carries the current user's code, name and avatar plus the caller's
                // uuid.
                AnswerRushAnswerContent contentEntity = new AnswerRushAnswerContent(UserInfoUtil.getInstance(mContext).getUser());
                contentEntity.setUserCode(UserInfoConfig.getInstance().getUserCode());
                contentEntity.setUserName(UserInfoConfig.getInstance().getUserName());
                contentEntity.setAvatar(UserInfoConfig.getInstance().getAvatar());
                contentEntity.setUuid(uuid);
                MessageBody messageBody = MessageBodyFactory.createMessageBody("BZT:MESSAGE_CLASS_ANSWER_RUSH_ANSWER",
                        GsonUtils.toJson(contentEntity), v2MessageAuthEntity.getData().safeParseSequence());
                MessageSendUtil.sendBatchCustomMessage(mContext, GsonUtils.toJson(messageBody)
                        , v2MessageAuthEntity.getData().isGroup(), v2MessageAuthEntity.getData().getSendTo());
            }
        });
    }
}
