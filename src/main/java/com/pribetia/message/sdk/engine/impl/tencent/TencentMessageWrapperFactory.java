/*
 * Builds a TencentMessageWrapper for each of the four receive callbacks of the Tencent listener.
 * Each method sets the group and custom flags to match its kind of message and fills only the
 * sender fields that fit: sender for single-user messages, and groupSender with groupId for group
 * messages. TencentMessageFactory then reads these flags to pick the element type, the message
 * type and the sender.
 */
package com.pribetia.message.sdk.engine.impl.tencent;

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;

import java.nio.charset.StandardCharsets;

/**
 * 腾讯IM响应消息包装类工厂方法类
 */

public class TencentMessageWrapperFactory {
    public static TencentMessageWrapper createFromC2CTextMessage(String msgId, V2TIMUserInfo sender, String messageBody) {
        TencentMessageWrapper msg = new TencentMessageWrapper();
        msg.setMsgId(msgId);
        msg.setCustom(false);
        msg.setGroup(false);
        msg.setSender(sender);
        msg.setMessageBody(messageBody);
        return msg;
    }

    public static TencentMessageWrapper createFromC2CCustomMessage(String msgId, V2TIMUserInfo sender, byte[] message) {
        TencentMessageWrapper msg = new TencentMessageWrapper();
        msg.setMsgId(msgId);
        msg.setCustom(true);
        msg.setGroup(false);
        msg.setSender(sender);
        // Custom payloads are decoded as UTF-8, matching the encoding used when custom messages
        // are sent.
        msg.setMessageBody(new String(message, StandardCharsets.UTF_8));
        return msg;
    }

    public static TencentMessageWrapper createFromGroupTextMessage(String msgId, String groupId, V2TIMGroupMemberInfo groupSender, String messageBody) {
        TencentMessageWrapper msg = new TencentMessageWrapper();
        msg.setMsgId(msgId);
        msg.setCustom(false);
        msg.setGroup(true);
        msg.setGroupId(groupId);
        msg.setGroupSender(groupSender);
        msg.setMessageBody(messageBody);
        return msg;
    }

    /**
     * Sets both flags to true, so the factory later gives elemType 2 and messageType 2, with the
     * sender taken from groupSender.
     */
    public static TencentMessageWrapper createFromGroupCustomMessage(String msgId, String groupId, V2TIMGroupMemberInfo groupSender, byte[] message) {
        TencentMessageWrapper msg = new TencentMessageWrapper();
        msg.setMsgId(msgId);
        msg.setCustom(true);
        msg.setGroup(true);
        msg.setGroupId(groupId);
        msg.setGroupSender(groupSender);
        msg.setMessageBody(new String(message, StandardCharsets.UTF_8));
        return msg;
    }
}
