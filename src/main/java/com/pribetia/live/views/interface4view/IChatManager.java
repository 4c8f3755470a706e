/*
 * Chat event hub: observers register and unregister, and the other four methods mirror
 * ChatSendObserver so that one call can be passed on to each observer.
 */
package com.pribetia.live.views.interface4view;

import com.pribetia.live.model.ChatMsgListEntity;

public interface IChatManager {
  void registerChatObserver(ChatSendObserver chatSendObserver);

  void unregisterChatObserver(ChatSendObserver chatSendObserver);

  void chatObserver(int sendType, ChatMsgListEntity.ChatMessage message);

  void showOrHideChatLayout(boolean isShow);

  void onConfigurationChanged(boolean isConfigurationChanged);

  void onGetAllUnReadMessage(boolean isInit);
}
