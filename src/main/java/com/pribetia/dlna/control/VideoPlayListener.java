package com.pribetia.dlna.control;

import org.cybergarage.upnp.Device;

/**
 * @Description 播放视频的回调接口 主要写需要连接的设备回调
 */
public interface VideoPlayListener {

    /**
     *
     * @param device 当前要连接的设备
     * @param playSource  播放地址状态
     * @param playState  当前的播放状态
     * @param error  错误信息
     */
    void  onDeviceStatus(Device device,String playSource,String playState,String error);
}
