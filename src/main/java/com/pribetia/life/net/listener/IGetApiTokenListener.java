/*
 * Success passes a GetApiTokenEntity, and failure passes only a message string.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.GetApiTokenEntity;

/**
 * 获取 Api token接口回调
 */
public interface IGetApiTokenListener {

    void getApiTokenSuccess(GetApiTokenEntity getApiTokenEntity);

    void getApiTokenFailed(String msg);
}
