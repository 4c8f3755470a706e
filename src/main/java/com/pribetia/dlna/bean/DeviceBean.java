/*
 * Carries one casting record, a device name, two int flags for same device and same media, and a
 * play address, and lets it pass between Android components as a Parcelable.
 */
package com.pribetia.dlna.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 投屏设备实体
 */
public class DeviceBean implements Parcelable {
    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * 是否同一设备
     */
    private int isSameDevice;
    /**
     * 是否同一视频
     */
    private int isSameMedia;
    /**
     * 播放地址
     */
    private String playUrl;

    public DeviceBean(){}

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIsSameDevice(int isSameDevice) {
        this.isSameDevice = isSameDevice;
    }

    public void setIsSameMedia(int isSameMedia) {
        this.isSameMedia = isSameMedia;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getIsSameDevice() {
        return isSameDevice;
    }

    public int getIsSameMedia() {
        return isSameMedia;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is deviceName, isSameDevice, isSameMedia, playUrl; the Parcel constructor
        // must read in this same order, or fields get swapped or misread.
        dest.writeString(deviceName);
        dest.writeInt(isSameDevice);
        dest.writeInt(isSameMedia);
        dest.writeString(playUrl);
    }

    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel; being private, it is reached
     * only through CREATOR.
     */
    private DeviceBean(Parcel in) {
        deviceName = in.readString();
        isSameDevice = in.readInt();
        isSameMedia = in.readInt();
        playUrl = in.readString();
    }

    /**
     * Required by Parcelable so Parcel readers can recreate DeviceBean objects and typed arrays of
     * them.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel source) {
            return new DeviceBean(source);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };
}
