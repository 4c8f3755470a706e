/*
 * One failure callback takes a message, and two separate success callbacks deliver a
 * LoginSucEntity and a CaptchaEntity.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.CaptchaEntity;
import com.pribetia.life.net.entity.LoginSucEntity;

public interface ILoginListener {

    void onAepLoginFail(String msg);

    void onLoginByUserId(LoginSucEntity loginSucEntity);

    void onGetCaptchaSuc(CaptchaEntity captchaEntity);
}
