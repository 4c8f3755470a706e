/*
 * Success passes a RemoveTokenEntity and failure passes a message string, the same shape as the
 * refresh listener.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.RemoveTokenEntity;

/**
 * 删除token接口回调
 */
public interface IRemoveAccessTokenListener {

    void removeAccessTokenSuccess(RemoveTokenEntity tokenEntity);

    void removeAccessTokenFailed(String msg);
}
