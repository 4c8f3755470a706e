/*
 * Declares the operations for casting media to a UPnP renderer Device, from init and URL loading
 * through playback, seeking and volume to release, plus a few state queries. Each control takes
 * the target Device explicitly, except isSeeking, deviceContinue and isPlaying, which take none.
 * Methods that query volume, duration or status return void, while the nested PlayerMonitor
 * declares callbacks carrying position, duration, volume and transport events as strings and ints.
 */
package com.pribetia.dlna.control;

import org.cybergarage.upnp.Device;

/**
 * 投屏接口管理类
 */

public interface IControl {

    /**
     * 初始化
     */
    boolean init(Device device);

    /**
     * 释放资源
     */
    void destory(Device device);

    /**
     * 设置url
     */
    void setPlayUrl(String url, Device device);


    /**
     * 播放
     */
    void play(Device device,boolean shouldStop);

    /**
     * 停止
     */
    void stop(Device device);


    /**
     * 暂停
     */
    void pause(Device device);


    /**
     * 从暂停状态播放
     */
    void resume(Device device, int position);

    /**
     * 查看投屏设备状态
     */
    void getDeviceStatus(Device device);


    /**
     * 快退
     */
    void playBack(Device device, int position);


    /**
     * 快进
     */
    void playFast(Device device, int position);

    /**
     * 拖动位置
     */
    void seekTo(Device device, int position);

    /**
     * 获取设备当前音量值
     */
    void getCurrentVolumeValue(Device device);

    /*
    获取设备最大音量值
     */
    void getMaxVolumeValue(Device device);


    /**
     * 获取播放时长
     */
    void getMediaDuration(Device device);

    /**
     * 增加音量
     */
    void addVolume(Device device);

    /**
     * 减少音量
     */
    void removeVolume(Device device);

    /**
     * 拖动进度  正在拖动的事件
     */
    void isSeeking(boolean seeking);

    /**
     * 设备继续
     */
    void  deviceContinue();

    /**
     * 是否正在播放
     */
    boolean isPlaying();


    /**
     * Receives playback results as callbacks: lifecycle events, position and duration as strings,
     * volume values as ints, and transport event status as text.
     */
    interface PlayerMonitor {
        /**
         * 初始化成功
         */
        void onInitUrl();

        /**
         * 播放回调
         */
        void onPlay();

        /**
         * 暂停中回调
         */
        void onPause();

        /**
         * 恢复播放回调
         */
        void onResume();

        /**
         * 停止播放回调
         */
        void onStop();

        /**
         * 错误回调
         */
        void onError();

        /**
         * 当前设备播放位置
         */
        void onPlayPosition(String position);

        /**
         * 当前视频总时长
         */
        void onGetMediaDuration(String duration);

        /**
         * 当前设备音量
         */
        void onGetCurrentVolume(int volumeValue);

        /**
         * 投屏设备最大音量
         */
        void onGetMaxVolume(int volumeValue);

        /**
         * 播放事件
         */
        void onEventNotifyReceived(String status);
    }
}
