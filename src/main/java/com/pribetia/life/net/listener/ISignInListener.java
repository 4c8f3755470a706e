/*
 * Success passes a SignInEntity, and failure passes a message string.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.SignInEntity;

/**
 * 点击签到接口回调
 */
public interface ISignInListener {
    void signInSuccess(SignInEntity signInEntity);

    void signInFailed(String msg);
}
