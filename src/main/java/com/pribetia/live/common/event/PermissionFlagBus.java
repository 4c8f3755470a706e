/*
 * Pairs a permission type with a flag value as a plain event object. Type codes and flag codes
 * reuse the same numbers (TYPE_MIC_PUSH and FLAG_ON are both 0x01), so a value means something
 * only together with the field it sits in.
 */
package com.pribetia.live.common.event;

/**
 * 权限flag总线
 */
public class PermissionFlagBus {

    //权限类型
    public static final int TYPE_CAMERA_PUSH = 0x00;//是否允许推摄像头
    public static final int TYPE_MIC_PUSH = 0x01;//是否允许推麦克风
    public static final int TYPE_CAMERA_SETTING = 0x02;//是否允许设置摄像头
    public static final int TYPE_MIC_SETTING = 0x03;//是否允许设置麦克风

    //权限标志
    public static final int FLAG_OFF = 0x00;
    public static final int FLAG_ON = 0x01;
    public static final int FLAG_FORBID_ALL = 0x04;//禁止发言
    public static final int FLAG_HANDS_ABLE = 0x05;//允许举手

    /**
     * 权限类型
     * {@link #TYPE_CAMERA_PUSH}
     * {@link #TYPE_MIC_PUSH}
     * {@link #TYPE_CAMERA_SETTING}
     * {@link #TYPE_MIC_SETTING}
     */
    private int permissionType;
    /**
     * 权限标志
     * {@link #FLAG_OFF}
     * {@link #FLAG_ON}
     * {@link #FLAG_FORBID_ALL}
     */
    private int flagOn;

    /**
     * Any int is accepted for either argument; nothing checks it against the constants above.
     */
    public PermissionFlagBus(int permissionType, int flagOn) {
        this.permissionType = permissionType;
        this.flagOn = flagOn;
    }

    public int getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    public int getFlagOn() {
        return flagOn;
    }

    public void setFlagOn(int flagOn) {
        this.flagOn = flagOn;
    }

    /**
     * 返回设置摄像头的flag标志
     */
    public static int getTypeCameraSetting() {
        // Same value as the TYPE_CAMERA_SETTING constant, 0x02.
        return TYPE_CAMERA_SETTING;
    }

    /**
     * 返回设置麦的flag标志
     */
    public static int getTypeMicSetting() {
        // Same value as the TYPE_MIC_SETTING constant, 0x03.
        return TYPE_MIC_SETTING;
    }

}
