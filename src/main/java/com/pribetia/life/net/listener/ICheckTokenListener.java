/*
 * Success passes the parsed CheckTokenEntity, and failure passes only a message string.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.CheckTokenEntity;

/**
 * 验证Access Token 回调接口
 */
public interface ICheckTokenListener {

    void checkTokenSuccess(CheckTokenEntity checkTokenEntity);

    void checkTokenFailed(String msg);

}
