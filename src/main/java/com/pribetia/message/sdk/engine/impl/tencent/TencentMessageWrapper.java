/*
 * Carries one received Tencent message in a single shape for all four receive callbacks, with two
 * flags telling which kind it is and which sender field is filled.
 */
package com.pribetia.message.sdk.engine.impl.tencent;

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;

/**
 * 腾讯IM，响应消息包装实体类
 */

public class TencentMessageWrapper {
    private String msgId;

    /**
     * When true, groupId and groupSender are filled and sender is left null; when false, only
     * sender is filled.
     */
    private boolean isGroup;
    /**
     * True when the body came from a custom byte payload that was decoded as UTF-8 before being
     * stored in messageBody.
     */
    private boolean isCustom;

    private String groupId;
    private V2TIMUserInfo sender;
    /**
     * TencentMessageFactory reads the sender id of group messages from here, in place of sender.
     */
    private V2TIMGroupMemberInfo groupSender;
    /**
     * Always held as a string, whether the message arrived as text or as custom bytes.
     */
    private String messageBody;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public V2TIMUserInfo getSender() {
        return sender;
    }

    public void setSender(V2TIMUserInfo sender) {
        this.sender = sender;
    }

    public V2TIMGroupMemberInfo getGroupSender() {
        return groupSender;
    }

    public void setGroupSender(V2TIMGroupMemberInfo groupSender) {
        this.groupSender = groupSender;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }
}
