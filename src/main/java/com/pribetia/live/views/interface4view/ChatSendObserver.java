/*
 * Receives chat events fanned out by a chat manager: a sent message with its type, chat layout
 * visibility, configuration changes and unread-message loading.
 */
package com.pribetia.live.views.interface4view;

import com.pribetia.live.model.ChatMsgListEntity;

public interface ChatSendObserver {
  void chatObserver(int sendType, ChatMsgListEntity.ChatMessage message);

  void showOrHideChatLayout(boolean isShow);

  void onConfigurationChanged(boolean isConfigurationChanged);

  void onGetAllUnReadMessage(boolean isInit);
}
