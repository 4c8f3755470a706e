/*
 * Two success/failure pairs, one for checking a code and one for getting one, and both pairs carry
 * an AepVerifyCodeEntity on success.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.AepVerifyCodeEntity;

public interface ICodeVerifyListener {

    void onCheckVerifyCodeSuc(AepVerifyCodeEntity aepVerifyCodeEntity);

    void onCheckVerifyCodeFail(String msg);

    void onGetAepVerifyCodeSuc(AepVerifyCodeEntity aepVerifyCodeEntity);

    void onGetAepVerifyCodeFail(String msg);

}
