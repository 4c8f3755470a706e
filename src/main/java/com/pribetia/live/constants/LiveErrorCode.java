package com.pribetia.live.constants;

/**
 * 错误码
 */
public final class LiveErrorCode {

    // 网络未连接，请检查设置
    public final static int LIVE_NETWORK_ERROR = 300100001;
    // 服务器数据异常
    public final static int LIVE_RESPONSE_DATA_ERROR = 300100002;
    // 数据解析失败
    public final static int LIVE_PARSE_DATA_ERROR = 300100003;

    /**
     * 服务端 token 失效
     */
    public final static int LIVE_SERVER_INVALID_TOKEN = 700100004;

}
