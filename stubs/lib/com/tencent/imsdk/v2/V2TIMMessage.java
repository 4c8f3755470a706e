/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), which is not served: only the members
 * the project calls, working against the stand-in IM service through ImConnection.
 */
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    private final String msgID;

    public V2TIMMessage(String msgID) {
        this.msgID = msgID;
    }

    public String getMsgID() {
        return msgID;
    }
}
