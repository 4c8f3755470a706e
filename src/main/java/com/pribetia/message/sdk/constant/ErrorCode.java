/*
 * Error codes for the messaging SDK, eleven distinct values numbered consecutively from 300200001
 * to 300200011. Each constant's comment names its failure, and none overlaps the Tencent code held
 * in TimConstants.
 */
package com.pribetia.message.sdk.constant;

public final class ErrorCode {
    /**
     * 没有partner id 和 secret key
     */
    public static final int MESSAGE_NO_SDK_APP_ID = 300200001;
    /**
     * 获取userSig失败
     */
    public static final int MESSAGE_USER_SIG_FAIL = 300200002;
    /**
     * 聊天服务器连接失败
     */
    public static final int MESSAGE_CONNECT_FAIL = 300200003;
    /**
     * 用户被踢下线
     */
    public static final int MESSAGE_KICKED_OFFLINE = 300200004;
    /**
     * 用户票据过期
     */
    public static final int MESSAGE_USER_TOKEN_EXPIRED = 300200005;
    /**
     * 登录IM系统失败
     */
    public static final int MESSAGE_LOGIN_FAIL = 300200006;
    /**
     * 登出IM系统失败
     */
    public static final int MESSAGE_LOGOUT_FAIL = 300200007;
    /**
     * 加入群失败
     */
    public static final int MESSAGE_JOIN_GROUP_FAIL = 300200008;
    /**
     * 退出群失败
     */
    public static final int MESSAGE_QUIT_GROUP_FAIL = 300200009;
    /**
     * 消息为空
     */
    public static final int MESSAGE_SEND_NULL = 300200010;
    /**
     * 消息发送失败
     */
    public static final int MESSAGE_SEND_FAIL = 300200011;
}
