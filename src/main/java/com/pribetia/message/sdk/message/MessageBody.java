package com.pribetia.message.sdk.message;

/**
 * The JSON body of a custom message: a tag such as "BZT:MESSAGE_CHAT_CONTENT", its content (JSON
 * text), the sequence the back end issued and an optional message id.
 */
public class MessageBody {
    private String messageTag;
    private String messageContent;
    private long messageSequence;
    private String messageId;

    public String getMessageTag() {
        return messageTag;
    }

    public void setMessageTag(String messageTag) {
        this.messageTag = messageTag;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public long getMessageSequence() {
        return messageSequence;
    }

    public void setMessageSequence(long messageSequence) {
        this.messageSequence = messageSequence;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
