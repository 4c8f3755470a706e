/*
 * Success passes a LoginByPhoneSucEntity, and failure passes a message string.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.LoginByPhoneSucEntity;

public interface IPhoneLoginListener {

    void onLoginByPhoneSuc(LoginByPhoneSucEntity loginByPhoneSucEntity);

    void onLoginByPhoneFail(String msg);
}
