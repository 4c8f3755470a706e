/*
 * Reports, through result, whether the chat message with msgId was sent.
 */
package com.pribetia.live.views.interface4view;

public interface ILiveChatCallBack {
  void updateChatSendStatus(String msgId, boolean result);
}
