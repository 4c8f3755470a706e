/*
 * Pairs a found UPnP Device with a chosen flag; DeviceAdapter reads the flag to show the last-use
 * label and the highlighted background.
 */
package com.pribetia.dlna.bean;

import org.cybergarage.upnp.Device;

/**
 * @Description 设备实体类
 */
public class SearchDeviceBean {
    /**
     * 投屏设备
     */
    private Device device;
    /**
     * 是否当前选中
     */
    private boolean isChosed;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public boolean isChosed() {
        return isChosed;
    }

    public void setChosed(boolean chosed) {
        isChosed = chosed;
    }
}
