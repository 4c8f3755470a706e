/*
 * Stand-in for Netease NIM (com.netease.nimlib.sdk), which is not served (only 3.2.0, without these
 * classes): only the members the project calls, handed to the current NIMClient.
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.List;

/**
 * Each getter builds a new service that reaches the NIMClient selected at call time; unlike NIM,
 * these ignore resend and retryCount.
 */
public class NIMChatRoomSDK {

    public static ChatRoomService getChatRoomService() {
        return new ChatRoomService();
    }

    public static ChatRoomServiceObserver getChatRoomServiceObserve() {
        return new ChatRoomServiceObserver();
    }

    public static class ChatRoomService {
        public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
            return NIMClient.current().send(message);
        }

        public InvocationFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
            return NIMClient.current().enterChatRoom(data.getRoomId());
        }

        public void exitChatRoom(String roomId) {
            NIMClient.current().exitChatRoom(roomId);
        }
    }

    public static class ChatRoomServiceObserver {
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
            NIMClient.observe(NIMClient.current().chatRoomObservers, observer, register);
        }
    }
}
