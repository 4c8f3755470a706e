/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), which is not served: only the members
 * the project calls, working against the stand-in IM service through ImConnection.
 */
package com.tencent.imsdk.v2;

public class V2TIMUserInfo {
    private final String userID;

    public V2TIMUserInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
