/*
 * Stand-in for Netease NIM (com.netease.nimlib.sdk), which is not served (only 3.2.0, without these
 * classes): only the members the project calls, working against the stand-in IM service through
 * ImConnection.
 */
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class ChatRoomMessageBuilder {
    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        return new ChatRoomMessage(null, roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.text, text, null, null);
    }

    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        return new ChatRoomMessage(null, roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.custom, null, attachment, null);
    }
}
