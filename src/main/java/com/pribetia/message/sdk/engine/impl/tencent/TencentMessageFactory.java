/*
 * Turns a received TencentMessageWrapper into the engine's IMMessage. The custom flag maps to
 * elemType 2 or 1 and the group flag to messageType 2 or 1, the same codes sendMessage reads. A
 * group message takes its sender from the group member info and its target from the group id,
 * while a single-user message leaves target unset.
 */
package com.pribetia.message.sdk.engine.impl.tencent;

import com.pribetia.message.sdk.engine.factory.IMMessageFactory;
import com.pribetia.message.sdk.message.IMMessage;

/**
 * 腾讯IM响应消息抽象工厂类
 */

public class TencentMessageFactory implements IMMessageFactory<TencentMessageWrapper> {
    @Override
    public IMMessage copyFrom(TencentMessageWrapper tencentMessageWrapper) {
        // A null wrapper gives null.
        if (tencentMessageWrapper == null) {
            return null;
        }

        IMMessage msg = new IMMessage();
        msg.setElemType(tencentMessageWrapper.isCustom() ? 2 : 1);
        msg.setMessageType(tencentMessageWrapper.isGroup() ? 2 : 1);
        msg.setSender(tencentMessageWrapper.isGroup() ? tencentMessageWrapper.getGroupSender().getUserID() : tencentMessageWrapper.getSender().getUserID());
        msg.setMessageBody(tencentMessageWrapper.getMessageBody());

        if (tencentMessageWrapper.isGroup()) {
            msg.setTarget(tencentMessageWrapper.getGroupId());
        }

        return msg;
    }
}
