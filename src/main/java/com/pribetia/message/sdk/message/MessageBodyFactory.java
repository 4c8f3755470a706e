package com.pribetia.message.sdk.message;

/**
 * Builds message bodies; without a sequence the body carries 0, which receivers do not compare.
 */
public class MessageBodyFactory {

    public static MessageBody createMessageBody(String messageTag, String messageContent) {
        return createMessageBody(messageTag, messageContent, 0);
    }

    public static MessageBody createMessageBody(String messageTag, String messageContent, long messageSequence) {
        MessageBody body = new MessageBody();
        body.setMessageTag(messageTag);
        body.setMessageContent(messageContent);
        body.setMessageSequence(messageSequence);
        return body;
    }
}
