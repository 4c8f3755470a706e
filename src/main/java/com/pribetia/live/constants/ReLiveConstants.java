package com.pribetia.live.constants;

/**
 * 回放记录类型
 */
public class ReLiveConstants {
    //聊天室
    public static Integer LIVE_ROOM_RECORD_TYPE_CHAT = 10;
    //userLog
    public static Integer LIVE_ROOM_RECORD_TYPE_USERLOG = 20;
    //屏幕
    public static Integer LIVE_ROOM_RECORD_TYPE_SCREEN = 30;
    //摄像头
    public static Integer LIVE_ROOM_RECORD_TYPE_CANERA = 40;
    //连麦
    public static Integer LIVE_ROOM_RECORD_TYPE_MIC = 50;
}
