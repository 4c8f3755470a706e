package com.pribetia.live.message.content;

/**
 * A line of a room's recorded chat log: the chat message and the live time it was sent at.
 */
public class LiveMessageLogContent extends ChatMessageContent {

    private long msgTime;

    public long getMsgTime() {
        return msgTime;
    }
}
