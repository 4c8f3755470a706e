/*
 * Holds the UPnP type strings, action names, device event codes and transport state values that
 * the casting code compares against, plus a sample media address.
 */
package com.pribetia.dlna;

public class Constants {
    //多屏互动设备类型
    //电视设备：urn:schemas-upnp-org:device:MediaRenderer:1
    public static final String DLNA_DMR_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";

    /**
     * Service types from the UPnP AV standard: RenderingControl covers volume, AVTransport covers
     * loading and playing media.
     */
    public static final String RenderingControl = "urn:schemas-upnp-org:service:RenderingControl:1";
    public static final String AVTransport1 = "urn:schemas-upnp-org:service:AVTransport:1";


    public static final String SetAVTransportURI = "SetAVTransportURI";
    /**
     * 动作名
     * SetAVTransportURI: 设置播放URI
     * Play：开始播放
     */
    public static final String Play = "Play";

    /**
     * 搜索到设备
     */
    public static final int DEVICE_ADDED = 1;
    /**
     * 删除设备
     */
    public static final int DEVICE_REMOVED = 2;

    /**
     * 播放状态
     */
    public static final String PLAYING = "PLAYING";

    /**
     * These strings match the TransportState values of the UPnP AVTransport service.
     */
    public static final String RECORDING = "RECORDING";

    /**
     * Named STOP but holds the standard STOPPED state string, so compare reported states against
     * this value.
     */
    public static final String STOP = "STOPPED";

    public static final String NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";

    public static final String TRANSITIONING = "TRANSITIONING";

    public static final String PAUSED_PLAYBACK = "PAUSED_PLAYBACK";

    public static final String PAUSED_RECORDING = "PAUSED_RECORDING";

    public static final String ERROR = "ERROR";

    /**
     * 测试视频
     */
    public static final String testPlayUrl = "http://test.media.example:5920/videoView/ls/20200402/518/1585793258518.mp4";

}
