/*
 * Carries out classroom controls for hand-raise permission, muting all and unmuting all as a
 * two-step exchange. Each method first asks the server through LiveTchHelperBiz, and the reply's
 * data supplies a message sequence, the recipients and a group flag. On non-null data the method
 * broadcasts a custom message with a fixed type and the caller's string payload through
 * MessageSendUtil. It then tells ILiveTchHelperListener of success and posts a system chat line
 * chosen by the sender's role. Null data and request errors both end in the listener's fail
 * callback with a fixed text and an error log entry.
 */
package com.pribetia.live.common.presenter;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.live.common.biz.LiveTchHelperBiz;
import com.pribetia.live.common.interfaces.ILiveTchHelperListener;
import com.pribetia.live.common.observer.LiveBaseDisposableObserver;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveChatManager;
import com.pribetia.live.message.MessageSendUtil;
import com.pribetia.live.model.V2MessageAuthEntity;
import com.pribetia.live.util.log.LogUtil;
import com.pribetia.message.sdk.message.MessageBody;
import com.pribetia.message.sdk.message.MessageBodyFactory;
import com.pribetia.message.sdk.util.ExceptionUtil;

public class LiveTchHelperPresenter {
    private Context mContext;
    private LiveTchHelperBiz mLiveTeaHelperBiz;
    private ILiveTchHelperListener mILiveTchHelperListener;

    public LiveTchHelperPresenter(Context context, ILiveTchHelperListener listener) {
        mContext = context;
        mILiveTchHelperListener = listener;
        mLiveTeaHelperBiz = new LiveTchHelperBiz(mContext);
    }


    /**
     * 设置用户连麦开关
     *
     * @param roomId    课堂号
     * @param shouldSet 连麦开关状态
     */
    public void setMicLinkStatus(long roomId, final String shouldSet, final int operateType) {
        // shouldSet is only the broadcast payload; the server receives operateType alone.
        mLiveTeaHelperBiz.setMicLinkStatus(roomId, operateType, new LiveBaseDisposableObserver<V2MessageAuthEntity>() {
            @Override
            public void onSuccess(V2MessageAuthEntity v2MessageAuthEntity) {
                if (v2MessageAuthEntity.getData() != null) {
                    // The sequence from safeParseSequence goes into the message body. The body is
                    // serialized to JSON and batch-sent to getSendTo() together with the isGroup()
                    // flag.
                    MessageBody body = MessageBodyFactory.createMessageBody
                            ("BZT:MESSAGE_CLASS_LINK_MIC", shouldSet, v2MessageAuthEntity
                                    .getData().safeParseSequence());
                    MessageSendUtil.sendBatchCustomMessage(mContext, GsonUtils.toJson(body), v2MessageAuthEntity
                            .getData().isGroup(), v2MessageAuthEntity.getData().getSendTo());
                    // The listener is told of success after the broadcast is handed to
                    // MessageSendUtil and before the chat line is posted.
                    mILiveTchHelperListener.onUpdateMicLinkStatusSuccess();
                    String msg = "";
                    // operateType 0 selects the text that closes hand-raising, and any other value
                    // selects the opening text; for example, operateType 1 from the teacher role
                    // gives the teacher's opening text. Any other role leaves msg empty, and the
                    // empty text is still sent as a system chat.
                    switch (UserInfoConfig.getInstance().getUserRole()) {
                        // 主讲
                        case Constants.UserRole.TEACHER:
                            if (operateType == 0) {
                                msg = "主讲已禁止学员举手";
                            } else {
                                msg = "主讲已开放学员举手";
                            }
                            break;
                        // 助教
                        case Constants.UserRole.TCH_HELPER:
                            if (operateType == 0) {
                                msg = "助教已禁止学员举手";
                            } else {
                                msg = "助教已开放学员举手";
                            }
                            break;
                        default:
                            break;
                    }
                    LiveChatManager.getInstance().sendChat(Constants.ChatContentType.TYPE_SYSTEM, msg, null);
                } else {
                    // A reply without data sends no broadcast and no chat line.
                    mILiveTchHelperListener.onUpdateMicLinkStatusFail("操作失败");
                    LogUtil.error(LiveMsgPresenter.class, "设置用户连麦开关消息检查出错");
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                // Base handling runs before the fixed failure text goes to the listener.
                super.onError(responseThrowable);
                mILiveTchHelperListener.onUpdateMicLinkStatusFail("操作失败");
                LogUtil.error(LiveMsgPresenter.class, ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });

    }

    /**
     * 禁止聊天
     *
     * @param roomId    课堂号
     * @param switchVal 禁言状态
     */
    public void forbidChat(long roomId, String mSwitch, int switchVal, String operatorName, String toUsers) {
        // mSwitch is only the broadcast payload. switchVal, operatorName and toUsers are what go to
        // the server.
        mLiveTeaHelperBiz.forbidChat(roomId, switchVal, operatorName, toUsers, new LiveBaseDisposableObserver<V2MessageAuthEntity>() {
            @Override
            public void onSuccess(V2MessageAuthEntity v2MessageAuthEntity) {
                // Same flow as setMicLinkStatus, with the chat-blocked message type. The chat text
                // does not depend on switchVal, so it always announces that everyone is muted.
                if (v2MessageAuthEntity.getData() != null) {
                    MessageBody body = MessageBodyFactory.createMessageBody("BZT:MESSAGE_CHAT_BLOCKED",
                            mSwitch, v2MessageAuthEntity.getData().safeParseSequence());
                    MessageSendUtil.sendBatchCustomMessage(mContext, GsonUtils.toJson(body), v2MessageAuthEntity.getData()
                            .isGroup(), v2MessageAuthEntity.getData().getSendTo());

                    mILiveTchHelperListener.onSwitchChatForbidStatusSuccess();
                    String msg = "";
                    // Any role other than these two cases sends an empty system chat line.
                    switch (UserInfoConfig.getInstance().getUserRole()) {
                        // 主讲
                        case Constants.UserRole.TEACHER:
                            msg = "主讲已将全体禁言";
                            break;
                        // 助教
                        case Constants.UserRole.TCH_HELPER:
                            msg = "助教已将全体禁言";
                            break;
                        default:
                            break;
                    }
                    LiveChatManager.getInstance().sendChat(Constants.ChatContentType.TYPE_SYSTEM, msg, null);
                } else {
                    // Null data and request errors report through onSwitchChatForbidStatusFail
                    // with the same text, so the listener cannot tell them apart.
                    mILiveTchHelperListener.onSwitchChatForbidStatusFail("用户禁言失败");
                    LogUtil.error(LiveMsgPresenter.class, "用户禁言消息检查出错");
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                super.onError(responseThrowable);
                mILiveTchHelperListener.onSwitchChatForbidStatusFail("用户禁言失败");
                LogUtil.error(LiveMsgPresenter.class, ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

    /**
     * 解除禁言
     *
     * @param roomId    课堂号
     * @param switchVal 禁言状态
     */
    public void allowChat(long roomId, String mSwitch, int switchVal, String operatorName, String toUsers) {
        // Mirrors forbidChat: same server fields, the chat-allow message type and the same
        // listener callbacks. A listener shared by both methods must therefore keep track of which
        // action it started.
        mLiveTeaHelperBiz.allowChat(roomId, switchVal, operatorName, toUsers, new LiveBaseDisposableObserver<V2MessageAuthEntity>() {
            @Override
            public void onSuccess(V2MessageAuthEntity v2MessageAuthEntity) {
                if (v2MessageAuthEntity.getData() != null) {
                    MessageBody body = MessageBodyFactory.createMessageBody("BZT:MESSAGE_CHAT_ALLOW", mSwitch,
                            v2MessageAuthEntity.getData().safeParseSequence());
                    MessageSendUtil.sendBatchCustomMessage(mContext, GsonUtils.toJson(body), v2MessageAuthEntity.getData()
                            .isGroup(), v2MessageAuthEntity.getData().getSendTo());

                    mILiveTchHelperListener.onSwitchChatForbidStatusSuccess();
                    String msg = "";
                    // Follows the same role check as forbidChat; other roles leave msg empty.
                    switch (UserInfoConfig.getInstance().getUserRole()) {
                        // 主讲
                        case Constants.UserRole.TEACHER:
                            msg = "主讲已解除全体禁言";
                            break;
                        // 助教
                        case Constants.UserRole.TCH_HELPER:
                            msg = "助教已解除全体禁言";
                            break;
                        default:
                            break;
                    }
                    LiveChatManager.getInstance().sendChat(Constants.ChatContentType.TYPE_SYSTEM, msg, null);
                } else {
                    // Null data sends no broadcast or chat line, only the fixed failure text and a
                    // log entry.
                    mILiveTchHelperListener.onSwitchChatForbidStatusFail("解除禁言失败");
                    LogUtil.error(LiveMsgPresenter.class, "解除禁言消息检查出错");
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                // The base handler runs first, then the listener gets the same fixed text used for
                // null data.
                super.onError(responseThrowable);
                mILiveTchHelperListener.onSwitchChatForbidStatusFail("解除禁言失败");
                LogUtil.error(LiveMsgPresenter.class, ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

}
