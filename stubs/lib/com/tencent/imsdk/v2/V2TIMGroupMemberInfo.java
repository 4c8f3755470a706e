/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), which is not served: only the members
 * the project calls, working against the stand-in IM service through ImConnection.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo extends V2TIMUserInfo {
    public V2TIMGroupMemberInfo(String userID) {
        super(userID);
    }
}
