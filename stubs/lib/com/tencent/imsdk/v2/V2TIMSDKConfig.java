/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), which is not served: only the members
 * the project calls, working against the stand-in IM service through ImConnection.
 */
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    private int logLevel;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
