/*
 * Holds one boolean telling whether chat is public, set at construction and changeable through its
 * setter.
 */
package com.pribetia.live.common.event;

public class ChatModleEvent {
    private boolean isPublicChat;

    public ChatModleEvent(boolean isPublicChat) {
        this.isPublicChat = isPublicChat;
    }

    public boolean isPublicChat() {
        return isPublicChat;
    }

    public void setPublicChat(boolean publicChat) {
        isPublicChat = publicChat;
    }
}
