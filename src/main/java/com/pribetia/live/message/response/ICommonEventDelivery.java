package com.pribetia.live.message.response;

/**
 * 一些结构性的事件
 *
 */
public interface ICommonEventDelivery {

    /**
     * 结束直播事件
     */
    void onOutLive();

    /**
     * 恢复播放
     */
    void resumePlay();
}
