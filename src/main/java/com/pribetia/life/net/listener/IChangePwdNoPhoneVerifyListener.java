/*
 * Success passes a ChangePwdNoPhoneVerifyEntity and failure passes a message string; the method
 * names match IChangePwdListener.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.ChangePwdNoPhoneVerifyEntity;

/**
 * 无需手机号验证 接口回调
 */
public interface IChangePwdNoPhoneVerifyListener {

    void onChangePwdSuc(ChangePwdNoPhoneVerifyEntity changePwdNoPhoneVerifyEntity);

    void onChangePwdFail(String msg);
}
