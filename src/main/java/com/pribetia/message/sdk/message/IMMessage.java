package com.pribetia.message.sdk.message;

/**
 * A message as the SDK sends and receives it, whatever the engine. elemType: 1 text, 2 custom;
 * messageType: 1 to one user, 2 to a group; target: the user or group id; priority: 1 high,
 * 3 low, anything else normal.
 */
public class IMMessage {
    private int elemType;
    private int messageType;
    private String sender;
    private String messageBody;
    private String target;
    private int priority;

    public int getElemType() {
        return elemType;
    }

    public void setElemType(int elemType) {
        this.elemType = elemType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
