/*
 * Success hands over an AepVerifyCodeEntity, and failure hands over a message string.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.AepVerifyCodeEntity;

public interface IChangePwdListener {

    void onChangePwdSuc(AepVerifyCodeEntity aepVerifyCodeEntity);

    void onChangePwdFail(String msg);
}
