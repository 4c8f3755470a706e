/*
 * CirclePresenter calls these: success carries no data and failure carries a message.
 */
package com.pribetia.life.net.listener;

/**
 * 发布话题接口回调
 */
public interface IPublishCircleListener {

    void publishCircleSuccess();

    void publishCircleFailed(String msg);
}
