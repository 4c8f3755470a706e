/*
 * Holds mutable static values read when starting the player: three required fields, a preset video
 * id and a source type string.
 */
package com.pribetia.live.constants;

/**
 * 直播播放器初始化参数
 */
public class PlayParameter {
    /**
     * 必填参数
     */
    public static String PLAY_PARAM_AK_ID = "";
    public static String PLAY_PARAM_AK_SECRE = "";
    public static String PLAY_PARAM_SCU_TOKEN = "";

    /**
     * 播放参数 vid
     */
    public static String PLAY_PARAM_VID = "9fb028c29acb421cb634c77cf4ebe078";
    /**
     * 播放源类型
     */
    public static String PLAY_PARAM_TYPE = "vidsts";

}
