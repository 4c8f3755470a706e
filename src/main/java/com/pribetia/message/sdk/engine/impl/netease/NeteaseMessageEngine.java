/*
 * Implements the message engine on the NetEase NIM SDK. initSDK stores the listener and
 * initializes NIMClient with the app key. In the main process only, it also registers the
 * custom-attachment parser and observers for online status and for peer, super-team and chat-room
 * messages. Incoming messages are converted by NeteaseMessageFactory and passed to
 * dispatchMessage, and status codes become the base class's connection events. Calls go in the
 * order initSDK, getUserToken, login, because login sends the token that getUserToken stored, and
 * the userId set on login filters out the user's own messages.
 */
package com.pribetia.message.sdk.engine.impl.netease;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.message.sdk.callback.IMCallback;
import com.pribetia.message.sdk.callback.IMValueCallback;
import com.pribetia.message.sdk.config.SDKConfig;
import com.pribetia.message.sdk.constant.ErrorCode;
import com.pribetia.message.sdk.engine.factory.IMMessageFactory;
import com.pribetia.message.sdk.engine.impl.BaseMessageEngine;
import com.pribetia.message.sdk.engine.impl.netease.custom.CommonCustomAttachment;
import com.pribetia.message.sdk.engine.impl.netease.custom.CustomAttachParser;
import com.pribetia.message.sdk.listener.IMSDKListener;
import com.pribetia.message.sdk.request.IMApiServiceBiz;
import com.pribetia.message.sdk.request.IMUserSigEntity;
import com.pribetia.message.sdk.util.ExceptionUtil;
import com.netease.nimlib.sdk.NIMChatRoomSDK;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.NIMSuperTeamSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.util.NIMUtil;

import java.util.List;
import java.util.Locale;

/**
 * 功能：BaseMessageEngine 对网易云的实现
 */
public class NeteaseMessageEngine extends BaseMessageEngine<IMMessage> {

  // 在线消息监听
  private Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {

    @Override
    public void onEvent(List<IMMessage> imMessages) {
      if (imMessages == null) {
        logger.info("netease receive message，but list is null");
        return;
      }

      // Each message in the batch is converted and dispatched in list order; the log line runs
      // after dispatch, so it is written even when the base class filtered the message out.
      for (IMMessage msg : imMessages) {
        com.pribetia.message.sdk.message.IMMessage message = imMessageFactory.copyFrom(msg);
        dispatchMessage(message);
        logger.info(String.format(
          "onRecvMessage ==> msgId = %s, messageJson = %s",
          msg.getUuid(),
          GsonUtils.toJson(message)
        ));
      }
    }

  };

  // 在线超级群消息监听
  private Observer<List<IMMessage>> superTeamMessageObserver = new Observer<List<IMMessage>>() {

    // Same handling as the peer observer, fed by the super-team service's receive events.
    @Override
    public void onEvent(List<IMMessage> imMessages) {
      if (imMessages == null) {
        logger.info("netease receive message，but list is null");
        return;
      }

      for (IMMessage msg : imMessages) {
        com.pribetia.message.sdk.message.IMMessage message = imMessageFactory.copyFrom(msg);
        dispatchMessage(message);
        logger.info(String.format(
          "onRecvMessage ==> msgId = %s, messageJson = %s",
          msg.getUuid(),
          GsonUtils.toJson(message)
        ));
      }
    }

  };

  // 在线聊天室消息监听
  private Observer<List<ChatRoomMessage>> chatRoomMessageObserver = new Observer<List<ChatRoomMessage>>() {

    @Override
    public void onEvent(List<ChatRoomMessage> imMessages) {
      if (imMessages == null) {
        logger.info("[chatroom] netease receive message，but list is null");
        return;
      }

      // The list holds ChatRoomMessage, which the loop reads as a NIM IMMessage, so the same
      // factory converts it; its ChatRoom session type maps to messageType 2 and the room id
      // becomes the target.
      for (IMMessage msg : imMessages) {
        com.pribetia.message.sdk.message.IMMessage message = imMessageFactory.copyFrom(msg);
        dispatchMessage(message);
        logger.info(String.format(
          "onRecvMessage ==> msgId = %s, messageJson = %s",
          msg.getUuid(),
          GsonUtils.toJson(message)
        ));
      }
    }

  };

  // 在线状态监听
  private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {

    @Override
    public void onEvent(StatusCode statusCode) {
      // A null status is dropped here because switching on a null enum would throw
      // NullPointerException.
      if (statusCode == null) {
        return;
      }
      dispatchOnlineStatus(statusCode);
    }

  };

  /**
   * Maps NIM status codes onto base-class events: KICKOUT and KICK_BY_OTHER_CLIENT both become
   * onKickedOffline, FORBIDDEN becomes onUserSigExpired, and UNLOGIN becomes onConnectFailed with
   * MESSAGE_CONNECT_FAIL. NET_BROKEN is only logged and other statuses are ignored.
   */
  private void dispatchOnlineStatus(StatusCode onlineStatus) {
    switch (onlineStatus) {
      case CONNECTING:
        logger.info("onConnecting...");
        onConnecting();
        break;
      case LOGINED:
        logger.info("logined...");
        onConnectSuccess();
        break;
      case UNLOGIN:
        logger.error("unlogin...");
        onConnectFailed(ErrorCode.MESSAGE_CONNECT_FAIL, "unlogin");
        break;
      case KICKOUT:
      case KICK_BY_OTHER_CLIENT:
        logger.info("onKickedOffline...");
        onKickedOffline();
        break;
      case FORBIDDEN:
        logger.info("forbidden by server...");
        onUserSigExpired();
        break;
      case NET_BROKEN:
        logger.error("network broken...");
        break;
      default:
        break;
    }
  }

  @Override
  protected IMMessageFactory<IMMessage> provideMessageFactory() {
    // Called from the base constructor, so it builds a fresh factory without touching this class's
    // fields.
    return new NeteaseMessageFactory();
  }

  @Override
  public void getUserToken(Context context, String sdkAppId, final String userId, final IMValueCallback<String> callback) {
    IMApiServiceBiz imApiServiceBiz = new IMApiServiceBiz(context);
    imApiServiceBiz.getUserSig(userId, new BaseDisposableObserver<IMUserSigEntity>() {
      @Override
      public void onSuccess(IMUserSigEntity response) {
        // Success needs a non-empty data string, which is stored in userToken for the next login
        // and passed to the callback; a null or empty response reports MESSAGE_USER_SIG_FAIL, the
        // same code as a request error.
        if (response != null && !TextUtils.isEmpty(response.getData())) {
          userToken = response.getData();
          if (callback != null) {
            callback.onSuccess(userToken);
          }
        } else {
          if (callback != null) {
            callback.onError(ErrorCode.MESSAGE_USER_SIG_FAIL, "获取用户token失败");
          }
        }
      }

      @Override
      public void onError(ExceptionHandle.ResponseThrowable e) {
        if (callback != null) {
          callback.onError(ErrorCode.MESSAGE_USER_SIG_FAIL, "获取用户token失败");
        }
      }
    });
  }

  @Override
  public void initSDK(Context context, String accountType, SDKConfig sdkConfig, IMSDKListener listener) {
    // Without an app key nothing is initialized or registered, and only the passed listener hears
    // MESSAGE_NO_SDK_APP_ID with an empty message.
    if (sdkConfig == null || TextUtils.isEmpty(sdkConfig.getSdkAppId())) {
      if (listener != null) {
        listener.onConnectFailed(ErrorCode.MESSAGE_NO_SDK_APP_ID, "");
      }
      return;
    }

    // Added before the status observer is registered, so this listener gets the first
    // online-status events. A null listener is not registered, as ConcurrentHashMap rejects null keys.
    if (listener != null) {
      sdkListenerMap.put(listener, listener);
    }

    SDKOptions sdkOptions = new SDKOptions();
    sdkOptions.appKey = sdkConfig.getSdkAppId();

    // No login info is passed here; the account logs in later through login.
    NIMClient.init(context, null, sdkOptions);

    // The parser and observers are registered only in the app's main process, so other processes
    // receive no message or status events.
    if (NIMUtil.isMainProcess(context)) {
      // 注册自定义附件解析器
      NIMSDK.getMsgService().registerCustomAttachmentParser(new CustomAttachParser());
      // 监听在线状态
      NIMSDK.getAuthServiceObserve().observeOnlineStatus(onlineStatusObserver, true);
      // 监听在线普通消息
      NIMSDK.getMsgServiceObserve().observeReceiveMessage(messageObserver, true);
      // 监听在线超级群消息
      NIMSuperTeamSDK.getSuperTeamServiceObserve().observeReceiveMessage(superTeamMessageObserver, true);
      // 监听在线聊天室消息
      NIMChatRoomSDK.getChatRoomServiceObserve().observeReceiveMessage(chatRoomMessageObserver, true);
    }
  }

  @Override
  public void login(final String userId, final IMCallback callback) {
    // logout first
    if (NIMClient.getStatus() == StatusCode.LOGINED) {
      NIMSDK.getAuthService().logout();
    }

    // Uses the token stored by getUserToken; if that never succeeded, userToken is still null
    // here.
    LoginInfo info = new LoginInfo(userId, userToken);
    NIMSDK.getAuthService().login(info).setCallback(new RequestCallback<LoginInfo>() {

      @Override
      public void onSuccess(LoginInfo param) {
        // userId is recorded only after the server accepts the login, so self-message filtering
        // starts then; a failed login leaves the previous value in place.
        NeteaseMessageEngine.this.userId = userId;
        if (callback != null) {
          callback.onSuccess();
        }
      }

      @Override
      public void onFailed(int code) {
        if (callback != null) {
          // The NIM failure code becomes the message text under MESSAGE_LOGIN_FAIL, e.g. code 408
          // gives "408".
          callback.onError(ErrorCode.MESSAGE_LOGIN_FAIL, String.format(Locale.CHINA, "%d", code));
        }
      }

      @Override
      public void onException(Throwable exception) {
        if (callback != null) {
          callback.onError(ErrorCode.MESSAGE_LOGIN_FAIL, "exception");
        }
      }
    });
  }

  @Override
  public void logout(IMCallback callback) {
    // Clearing userId stops dispatchMessage from filtering the user's own messages; the callback
    // succeeds at once without waiting on NIM.
    NIMSDK.getAuthService().logout();
    userId = null;
    if (callback != null) {
      callback.onSuccess();
    }
  }

  @Override
  public void sendMessage(com.pribetia.message.sdk.message.IMMessage message, IMCallback callback) {
    if (message == null) {
      if (callback != null) {
        callback.onError(ErrorCode.MESSAGE_SEND_NULL, "message is null");
      }
      return;
    }
    // elemType 1 sends text and 2 sends a custom attachment; any other value sends nothing and
    // never calls the callback.
    if (message.getElemType() == 1) {
      sendTextMessage(message, callback);
    } else if (message.getElemType() == 2) {
      sendCustomMessage(message, callback);
    }
  }

  private void sendCustomMessage(com.pribetia.message.sdk.message.IMMessage message, IMCallback callback) {
    if (message == null) {
      if (callback != null) {
        callback.onError(ErrorCode.MESSAGE_SEND_NULL, "message is null");
      }
      return;
    }

    // messageType 1 goes to a single account over P2P and 2 to a chat room by id, with the body
    // string carried inside a CommonCustomAttachment; other values send nothing and leave the
    // callback uncalled.
    if (message.getMessageType() == 1) {
      IMMessage customMessage = MessageBuilder.createCustomMessage(
        message.getTarget(),
        SessionTypeEnum.P2P,
        new CommonCustomAttachment().setData(message.getMessageBody())
      );
      sendCommon(customMessage, callback);
    } else if (message.getMessageType() == 2) {
      ChatRoomMessage chatRoomCustomMessage = ChatRoomMessageBuilder.createChatRoomCustomMessage(
        message.getTarget(),
        new CommonCustomAttachment().setData(message.getMessageBody())
      );
      sendChatRoom(chatRoomCustomMessage, callback);
    }
  }

  private void sendTextMessage(com.pribetia.message.sdk.message.IMMessage message, IMCallback callback) {
    if (message == null) {
      if (callback != null) {
        callback.onError(ErrorCode.MESSAGE_SEND_NULL, "message is null");
      }
      return;
    }
    // Same routing as custom messages, but the body is sent as plain text.
    if (message.getMessageType() == 1) {
      IMMessage imMessage = MessageBuilder.createTextMessage(message.getTarget(), SessionTypeEnum.P2P, message.getMessageBody());
      sendCommon(imMessage, callback);
    } else if (message.getMessageType() == 2) {
      ChatRoomMessage chatRoomMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(message.getTarget(), message.getMessageBody());
      sendChatRoom(chatRoomMessage, callback);
    }
  }

  /**
   * Every send path wraps the caller's callback in MessageSendCallback, so NIM results map to
   * MESSAGE_SEND_FAIL or success.
   */
  private void sendCommon(IMMessage message, IMCallback callback) {
    NIMSDK.getMsgService().sendMessage(message, false).setCallback(new MessageSendCallback(callback));
  }

  private void sendSuperTeam(IMMessage message, IMCallback callback) {
    NIMSuperTeamSDK.getSuperTeamService().sendMessage(message, false).setCallback(new MessageSendCallback(callback));
  }

  private void sendChatRoom(ChatRoomMessage message, IMCallback callback) {
    NIMChatRoomSDK.getChatRoomService().sendMessage(message, false).setCallback(new MessageSendCallback(callback));
  }

  @Override
  public void joinGroup(String target, IMCallback callback) {
    EnterChatRoomData enterChatRoomData = new EnterChatRoomData(target);
    // Success is reported only after NIM confirms entry; a failure maps to MESSAGE_JOIN_GROUP_FAIL
    // with the numeric code as text, and an exception is logged after the callback.
    NIMChatRoomSDK.getChatRoomService().enterChatRoomEx(enterChatRoomData, 3)
      .setCallback(new RequestCallback<EnterChatRoomResultData>() {
        @Override
        public void onSuccess(EnterChatRoomResultData result) {
          logger.info(String.format("join group(%s) success", result.getRoomId()));
          if (callback != null) {
            callback.onSuccess();
          }
        }

        @Override
        public void onFailed(int code) {
          if (callback != null) {
            callback.onError(ErrorCode.MESSAGE_JOIN_GROUP_FAIL, String.format(Locale.CHINA, "%d", code));
          }
          logger.error(String.format(Locale.CHINA, "加入群组失败，code = %d", code));
        }

        @Override
        public void onException(Throwable exception) {
          if (callback != null) {
            callback.onError(ErrorCode.MESSAGE_JOIN_GROUP_FAIL, "join group exception");
          }
          logger.error(ExceptionUtil.getExceptionMessage(exception));
        }
      });
  }

  @Override
  public void quitGroup(String target, IMCallback callback) {
    // The exit is not confirmed: the callback reports success right after the call is made.
    NIMChatRoomSDK.getChatRoomService().exitChatRoom(target);
    if (callback != null) {
      callback.onSuccess();
    }
  }

  /**
   * Static, so it keeps no reference to the engine; it adapts one send's NIM result to the SDK
   * callback, using the NIM code as the failure text.
   */
  private static class MessageSendCallback implements RequestCallback<Void> {

    IMCallback callback;

    public MessageSendCallback(IMCallback callback) {
      this.callback = callback;
    }

    @Override
    public void onSuccess(Void param) {
      if (callback != null) {
        callback.onSuccess();
      }
    }

    @Override
    public void onFailed(int code) {
      if (callback != null) {
        callback.onError(ErrorCode.MESSAGE_SEND_FAIL, String.format(Locale.CHINA, "%d", code));
      }
    }

    @Override
    public void onException(Throwable exception) {
      if (callback != null) {
        callback.onError(ErrorCode.MESSAGE_SEND_FAIL, "send exception");
      }
    }

  }

}
