/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), which is not served: only the members
 * the project calls, working against the stand-in IM service through ImConnection.
 */
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
    public void onConnecting() {
    }

    public void onConnectSuccess() {
    }

    public void onConnectFailed(int code, String error) {
    }

    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }

    public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
    }
}
