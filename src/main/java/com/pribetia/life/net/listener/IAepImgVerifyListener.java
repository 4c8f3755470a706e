/*
 * Receives the result of one request: an AepImgVerifyEntity on success, or a message string on
 * failure.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.AepImgVerifyEntity;

public interface IAepImgVerifyListener {

    void onGetAepImgVerifySuc(AepImgVerifyEntity aepImgVerifyEntity);

    void onGetAepImgVerifyFail(String msg);

}
