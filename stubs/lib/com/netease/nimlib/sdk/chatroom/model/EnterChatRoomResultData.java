/*
 * Stand-in for Netease NIM (com.netease.nimlib.sdk), which is not served (only 3.2.0, without these
 * classes): only the members the project calls, working against the stand-in IM service through
 * ImConnection.
 */
package com.netease.nimlib.sdk.chatroom.model;

public class EnterChatRoomResultData {
    private final String roomId;

    public EnterChatRoomResultData(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
