/*
 * Keeps registered ChatSendObservers in a list and broadcasts each of the four chat events to them
 * in registration order, skipping null entries.
 */
package com.pribetia.live.views.interface4view;

import com.pribetia.live.model.ChatMsgListEntity;

import java.util.ArrayList;

public class IChatManagerImpl implements IChatManager {
  /**
   * A duplicate registration receives each event twice, and remove drops only the first
   * occurrence, so two registrations need two unregisters. Observers must not register or
   * unregister from inside a callback, because the for-each iterator would then throw
   * ConcurrentModificationException.
   */
  private ArrayList<ChatSendObserver> chatObserverList = new ArrayList<>();

  @Override
  public void registerChatObserver(ChatSendObserver chatSendObserver) {
    chatObserverList.add(chatSendObserver);
  }

  @Override
  public void unregisterChatObserver(ChatSendObserver chatSendObserver) {
    chatObserverList.remove(chatSendObserver);
  }

  @Override
  public void chatObserver(int sendType, ChatMsgListEntity.ChatMessage message) {
    for (ChatSendObserver chatSendObserver : chatObserverList) {
      // add accepts null, so null entries can be present and are passed over.
      if (chatSendObserver != null) {
        chatSendObserver.chatObserver(sendType, message);
      }
    }
  }

  @Override
  public void showOrHideChatLayout(boolean isShow) {
    for (ChatSendObserver chatSendObserver : chatObserverList) {
      if (chatSendObserver != null) {
        chatSendObserver.showOrHideChatLayout(isShow);
      }
    }
  }

  @Override
  public void onConfigurationChanged(boolean isConfigurationChanged) {
    for (ChatSendObserver chatSendObserver : chatObserverList) {
      if (chatSendObserver != null) {
        chatSendObserver.onConfigurationChanged(isConfigurationChanged);
      }
    }
  }

  @Override
  public void onGetAllUnReadMessage(boolean isInit) {
    for (ChatSendObserver chatSendObserver : chatObserverList) {
      if (chatSendObserver != null) {
        chatSendObserver.onGetAllUnReadMessage(isInit);
      }
    }
  }
}
