/*
 * Stand-in for Netease NIM (com.netease.nimlib.sdk), which is not served (only 3.2.0, without these
 * classes): only the members the project calls, working against the stand-in IM service through
 * ImConnection.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, custom
}
