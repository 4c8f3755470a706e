package com.pribetia.message.sdk.engine.impl.netease;

import com.pribetia.message.sdk.engine.factory.IMMessageFactory;
import com.pribetia.message.sdk.engine.impl.netease.custom.CommonCustomAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Converts NIM messages into the SDK's IMMessage, using the same number codes the engine uses for
 * sending.
 */
public class NeteaseMessageFactory implements IMMessageFactory<IMMessage> {

  @Override
  public com.pribetia.message.sdk.message.IMMessage copyFrom(IMMessage msg) {
    if (msg == null) {
      return null;
    }
    com.pribetia.message.sdk.message.IMMessage message = new com.pribetia.message.sdk.message.IMMessage();
    message.setElemType(getElemType(msg));
    message.setMessageType(getMessageType(msg));
    // The sender is the sending account. For group sessions (messageType 2), the session id becomes
    // the target.
    message.setSender(msg.getFromAccount());
    // A text message's body is its text; a custom one's is read from a CommonCustomAttachment.
    if (msg.getAttachment() != null) {
      message.setMessageBody(getMessageBody(msg.getAttachment()));
    } else if (msg.getMsgType() == MsgTypeEnum.text) {
      message.setMessageBody(msg.getContent());
    }
    if (message.getMessageType() == 2) {
      message.setTarget(msg.getSessionId());
    }
    return message;
  }

  private String getMessageBody(MsgAttachment attachment) {
    if (attachment == null) {
      return null;
    }
    if (attachment instanceof CommonCustomAttachment) {
      return ((CommonCustomAttachment) attachment).getData();
    }
    return null;
  }

  /**
   * text maps to 1, custom to 2, and any other NIM type to 0.
   */
  private int getElemType(IMMessage message) {
    if (message == null) {
      return 0;
    }
    switch (message.getMsgType()) {
      case text:
        return 1;
      case custom:
        return 2;
      default:
        return 0;
    }
  }

  /**
   * P2P maps to 1, Team, SUPER_TEAM and ChatRoom (where the engine sends group messages) to 2, and
   * every other session type to 0.
   */
  private int getMessageType(IMMessage message) {
    if (message == null) {
      return 0;
    }

    switch (message.getSessionType()) {
      case P2P:
        return 1;
      case Team:
      case SUPER_TEAM:
      case ChatRoom:
        return 2;
      default:
        return 0;
    }
  }

}
