/*
 * Adapts the Tencent IM V2 SDK to the shared engine API: it fetches a user signature from the
 * backend, initializes the SDK, logs in with that signature, joins or quits groups, and sends text
 * or custom messages to a user or a group. Incoming messages arrive through one listener that
 * wraps each into a TencentMessageWrapper, converts it to an IMMessage and dispatches it. SDK
 * error codes are replaced by the engine's own ErrorCode values, with the SDK code and text kept
 * in the message. getUserToken has to succeed before login, since login passes the stored
 * userToken.
 */
package com.pribetia.message.sdk.engine.impl.tencent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.message.sdk.callback.IMCallback;
import com.pribetia.message.sdk.callback.IMValueCallback;
import com.pribetia.message.sdk.config.SDKConfig;
import com.pribetia.message.sdk.constant.ErrorCode;
import com.pribetia.message.sdk.constant.tencent.TimConstants;
import com.pribetia.message.sdk.engine.factory.IMMessageFactory;
import com.pribetia.message.sdk.engine.impl.BaseMessageEngine;
import com.pribetia.message.sdk.listener.IMSDKListener;
import com.pribetia.message.sdk.message.IMMessage;
import com.pribetia.message.sdk.request.IMApiServiceBiz;
import com.pribetia.message.sdk.request.IMUserSigEntity;
import com.pribetia.live.util.log.LogUtil;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class TencentMessageEngine extends BaseMessageEngine<TencentMessageWrapper> {

    @Override
    protected IMMessageFactory<TencentMessageWrapper> provideMessageFactory() {
        return new TencentMessageFactory();
    }

    @Override
    public void getUserToken(Context context, String appKey, String userId, final IMValueCallback<String> callback) {
        // Asks the backend for the user's signature; the trimmed value is kept in userToken for a
        // later login and also handed to the callback.
        new IMApiServiceBiz(context).getUserSig(userId, new BaseDisposableObserver<IMUserSigEntity>() {
            @Override
            public void onSuccess(IMUserSigEntity imUserSigEntity) {
                // A null entity or empty data counts as failure and is reported with the same
                // MESSAGE_USER_SIG_FAIL code and text as a request error.
                if (imUserSigEntity != null && !TextUtils.isEmpty(imUserSigEntity.getData())) {
                    userToken = imUserSigEntity.getData().trim();
                    if (null != callback) {
                        callback.onSuccess(userToken);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(ErrorCode.MESSAGE_USER_SIG_FAIL, "获取用户token失败");
                    }
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable throwable) {
                if (callback != null) {
                    callback.onError(ErrorCode.MESSAGE_USER_SIG_FAIL, "获取用户token失败");
                }
            }
        });
    }

    /**
     * One listener serves all four receive paths: each builds a wrapper for its kind of message,
     * converts it, dispatches it, and only then logs the converted message as JSON.
     */
    private V2TIMSimpleMsgListener simpleMsgListener = new V2TIMSimpleMsgListener() {
        @Override
        public void onRecvC2CTextMessage(final String msgId, final V2TIMUserInfo sender, final String messageBody) {
            logger.info(String.format("onRecvC2CTextMessage ==> msgId = %s, message = %s", msgId, messageBody));
            IMMessage msg = imMessageFactory.copyFrom(TencentMessageWrapperFactory.createFromC2CTextMessage(msgId, sender, messageBody));
            dispatchMessage(msg);

            logger.info("onRecvC2CTextMessage Json ==> " + GsonUtils.toJson(msg));
        }

        @Override
        public void onRecvC2CCustomMessage(final String msgId, final V2TIMUserInfo sender, final byte[] bytes) {
            // Custom payloads arrive as raw bytes and are decoded as UTF-8 here for the log, and
            // again in the wrapper factory.
            logger.info(String.format("onRecvC2CCustomMessage ==> msgId = %s, message = %s", msgId, new String(bytes, StandardCharsets.UTF_8)));
            IMMessage msg = imMessageFactory.copyFrom(TencentMessageWrapperFactory.createFromC2CCustomMessage(msgId, sender, bytes));
            dispatchMessage(msg);

            logger.info("onRecvC2CCustomMessage Json ==> " + GsonUtils.toJson(msg));
        }

        @Override
        public void onRecvGroupTextMessage(final String msgId, final String groupId, final V2TIMGroupMemberInfo groupSender, final String messageBody) {
            logger.info(String.format("onRecvGroupTextMessage ==> msgId = %s, groupId = %s, message = %s", msgId, groupId, messageBody));
            IMMessage msg = imMessageFactory.copyFrom(TencentMessageWrapperFactory.createFromGroupTextMessage(msgId, groupId, groupSender, messageBody));
            dispatchMessage(msg);

            logger.info("onRecvGroupTextMessage Json ==> " + GsonUtils.toJson(msg));
        }

        @Override
        public void onRecvGroupCustomMessage(final String msgId, final String groupId, final V2TIMGroupMemberInfo groupSender, final byte[] bytes) {
            logger.info(String.format("onRecvGroupCustomMessage ==> msgId = %s, groupId = %s, message = %s", msgId, groupId, new String(bytes, StandardCharsets.UTF_8)));
            IMMessage msg = imMessageFactory.copyFrom(TencentMessageWrapperFactory.createFromGroupCustomMessage(msgId, groupId, groupSender, bytes));
            dispatchMessage(msg);

            logger.info("onRecvGroupCustomMessage Json ==> " + GsonUtils.toJson(msg));
        }
    };

    @Override
    public void initSDK(Context context, String appKey, SDKConfig sdkConfig, final IMSDKListener callback) {
        // -1 marks a missing or non-numeric app id; a null sdkConfig also throws inside the try
        // and is caught, leaving -1, so the check below rejects every such case.
        int sdkAppId = -1;
        try {
            sdkAppId = Integer.parseInt(sdkConfig.getSdkAppId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An id of zero or less stops here with MESSAGE_NO_SDK_APP_ID and an empty message, before
        // the SDK is touched.
        if (sdkConfig == null || sdkAppId <= 0) {
            if (callback != null) {
                callback.onConnectFailed(ErrorCode.MESSAGE_NO_SDK_APP_ID, "");
            }
            return;
        }

        // Clears any earlier initialization so the SDK is set up again with the new app id and
        // listener.
        V2TIMManager.getInstance().unInitSDK();

        V2TIMSDKConfig config = new V2TIMSDKConfig();

        config.setLogLevel(4);
        if (callback != null) {
            // The listener is stored keyed by itself, so registering the same listener twice keeps
            // a single entry.
            sdkListenerMap.put(callback, callback);
        }
        // Each connection event from the SDK is logged and forwarded to the inherited handler of
        // the same name.
        V2TIMManager.getInstance().initSDK(context, sdkAppId, config, new V2TIMSDKListener() {
            @Override
            public void onConnecting() {
                logger.info("onConnecting...");
                TencentMessageEngine.this.onConnecting();
            }

            @Override
            public void onConnectSuccess() {
                logger.info("onConnectSuccess...");
                TencentMessageEngine.this.onConnectSuccess();
            }

            @Override
            public void onConnectFailed(int code, String error) {
                logger.error("onConnectFailed... code = " + code + ", error = " + error);
                // The SDK code and text stay in the message: code 7 with text "x" becomes "7，x"
                // under MESSAGE_CONNECT_FAIL, with the full-width comma every formatter in this
                // class uses.
                TencentMessageEngine.this.onConnectFailed(ErrorCode.MESSAGE_CONNECT_FAIL, String.format(Locale.CHINA, "%d，%s", code, error));
            }

            @Override
            public void onKickedOffline() {
                logger.info("onKickedOffline...");
                TencentMessageEngine.this.onKickedOffline();
            }

            @Override
            public void onUserSigExpired() {
                logger.info("onUserSigExpired...");
                TencentMessageEngine.this.onUserSigExpired();
            }

            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
                super.onSelfInfoUpdated(info);
            }
        });

        // The receive listener is added only after the SDK has been initialized.
        V2TIMManager.getInstance().addSimpleMsgListener(simpleMsgListener);
    }

    @Override
    public void login(final String userId, final IMCallback callback) {
        // Any current session is logged out first, with no callback, before logging in as userId.
        if (V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED) {
            V2TIMManager.getInstance().logout(null);
        }
        // Uses the token last stored by getUserToken; the engine's userId changes only once login
        // succeeds.
        V2TIMManager.getInstance().login(userId, userToken, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                TencentMessageEngine.this.userId = userId;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(ErrorCode.MESSAGE_LOGIN_FAIL, String.format(Locale.CHINA, "%d，%s", code, error));
                }
            }
        });
    }

    @Override
    public void logout(final IMCallback callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // userId is cleared only on success, so a failed logout keeps the old id.
                TencentMessageEngine.this.userId = null;
                if (callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(ErrorCode.MESSAGE_LOGOUT_FAIL, String.format(Locale.CHINA, "%d，%s", code, error));
                }
            }
        });
    }

    @Override
    public void sendMessage(IMMessage message, IMCallback callback) {
        if (message == null) {
            if (callback != null) {
                callback.onError(ErrorCode.MESSAGE_SEND_NULL, "message is null");
            }

            return;
        }

        // elemType 1 is sent as text and 2 as custom, the same codes TencentMessageFactory assigns
        // to received messages; any other value sends nothing and calls no callback.
        if (message.getElemType() == 1) {
            sendTextMessage(message, callback);

        } else if (message.getElemType() == 2) {
            sendCustomMessage(message, callback);
        }
    }

    @Override
    public void joinGroup(String groupId, final IMCallback callback) {
        // Joins with an empty request message.
        V2TIMManager.getInstance().joinGroup(groupId, "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                // Being already a member is reported as success, so joining the same group twice
                // raises no error.
                if (code == TimConstants.ERROR_ALREADY_GROUP_MEMBER) {//按照加入成功处理
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onError(ErrorCode.MESSAGE_JOIN_GROUP_FAIL, String.format(Locale.CHINA, "%d，%s", code, error));
                }
                // Other failures are both reported to the callback and logged.
                LogUtil.error(TencentMessageEngine.class, "加入群组失败，code = %d, errormsg = %s", code, error);
            }
        });
    }

    @Override
    public void quitGroup(String groupId, final IMCallback callback) {
        V2TIMManager.getInstance().quitGroup(groupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(ErrorCode.MESSAGE_QUIT_GROUP_FAIL, String.format(Locale.CHINA, "%d，%s", code, error));
                }
                Log.d(TencentMessageEngine.class.getSimpleName(), String.format("退出群组失败，code = %d, errormsg = %s", code, error));
            }
        });
    }

    private void sendCustomMessage(IMMessage message, IMCallback callback) {
        if (message == null) {
            if (callback != null) {
                callback.onError(ErrorCode.MESSAGE_SEND_NULL, "message is null");
            }

            return;
        }
        // messageType 1 sends to one user and 2 to a group, with target as the user or group id;
        // the body goes out as UTF-8 bytes, which the receive side decodes as UTF-8. Only the
        // group send takes a priority.
        if (message.getMessageType() == 1) {
            V2TIMManager.getInstance().sendC2CCustomMessage(message.getMessageBody().getBytes(StandardCharsets.UTF_8),
                    message.getTarget(),
                    new CommonV2TIMValueCallback(callback, ErrorCode.MESSAGE_SEND_FAIL));

        } else if (message.getMessageType() == 2) {
            V2TIMManager.getInstance().sendGroupCustomMessage(message.getMessageBody().getBytes(StandardCharsets.UTF_8),
                    message.getTarget(),
                    getTencentMessagePriority(message),
                    new CommonV2TIMValueCallback(callback, ErrorCode.MESSAGE_SEND_FAIL));

        }
    }

    private void sendTextMessage(IMMessage message, IMCallback callback) {
        if (message == null) {
            if (callback != null) {
                callback.onError(ErrorCode.MESSAGE_SEND_NULL, "message is null");
            }

            return;
        }

        // Routes the same way as sendCustomMessage, but sends the body as plain text.
        if (message.getMessageType() == 1) {
            V2TIMManager.getInstance().sendC2CTextMessage(message.getMessageBody(),
                    message.getTarget(),
                    new CommonV2TIMValueCallback(callback, ErrorCode.MESSAGE_SEND_FAIL));

        } else if (message.getMessageType() == 2) {
            V2TIMManager.getInstance().sendGroupTextMessage(message.getMessageBody(),
                    message.getTarget(),
                    getTencentMessagePriority(message),
                    new CommonV2TIMValueCallback(callback, ErrorCode.MESSAGE_SEND_FAIL));

        }
    }

    /**
     * Maps the message priority to the SDK priority: 1 and 3 pass through unchanged, while 2, any
     * other value or a null message give 2.
     */
    private int getTencentMessagePriority(IMMessage message) {
        if (message == null) {
            return 2;
        }

        int priority;
        switch (message.getPriority()) {
            case 1:
                priority = 1;
                break;

            case 3:
                priority = 3;
                break;

            default:
                priority = 2;
                break;
        }

        return priority;
    }

    /**
     * Adapts an SDK send callback to IMCallback; on success the sent V2TIMMessage is dropped and
     * only onSuccess is called.
     */
    public static class CommonV2TIMValueCallback implements V2TIMValueCallback<V2TIMMessage> {
        private IMCallback callback;
        /**
         * When set, errors are reported under this code with the SDK code and text in the message;
         * when null, the SDK code and text pass through as they are.
         */
        private Integer defaultErrorCode;

        public CommonV2TIMValueCallback(IMCallback callback) {
            this(callback, null);
        }

        public CommonV2TIMValueCallback(IMCallback callback, Integer defaultErrorCode) {
            this.callback = callback;
            this.defaultErrorCode = defaultErrorCode;
        }

        @Override
        public void onError(int code, String error) {
            // With no callback, the result is dropped without notice.
            if (callback == null) {
                return;
            }

            // For example, with MESSAGE_SEND_FAIL and SDK error 7 "x", the callback gets
            // MESSAGE_SEND_FAIL and "7，x".
            if (defaultErrorCode != null) {
                callback.onError(defaultErrorCode, String.format(Locale.CHINA, "%d，%s", code, error));

            } else {
                callback.onError(code, error);
            }
        }

        @Override
        public void onSuccess(V2TIMMessage message) {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }
}
