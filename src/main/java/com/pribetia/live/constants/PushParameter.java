/*
 * Two request type codes: microphone permission requests are 0 and camera permission requests are
 * 1.
 */
package com.pribetia.live.constants;

/**
 * 直播相关参数
 */
public class PushParameter {
    //请求类型
    public static final int PERMISSION_TYPE_MIC = 0;
    public static final int PERMISSION_TYPE_CAMERA = 1;
}
