/*
 * Success passes a RefreshAccessTokenEntity named tokenEntity, and failure passes a message
 * string.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.RefreshAccessTokenEntity;

/**
 * 刷新Accesstoken回调接口
 */
public interface IRefreshAccessTokenListener {

    void refreshAccessTokenSuccess(RefreshAccessTokenEntity tokenEntity);

    void refreshAccessTokenFailed(String msg);
}
