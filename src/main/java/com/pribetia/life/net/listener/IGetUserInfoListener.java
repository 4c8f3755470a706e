/*
 * Success passes the UserInfoEntity, and failure passes only a message string with no entity.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.UserInfoEntity;

/**
 * 获取用户信息接口回调
 */
public interface IGetUserInfoListener {

    void getUserInfoSuccess(UserInfoEntity userInfoEntity);

    void getUserInfoFailed(String msg);
}
