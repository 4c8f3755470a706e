/*
 * Three success/failure pairs for three requests, which deliver an AepImgVerifyEntity, an
 * ImgVerifyEntity and a VerificationCodeEntity in turn; every failure callback takes only a
 * message string. The first pair has the same method names as IAepImgVerifyListener.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.AepImgVerifyEntity;
import com.pribetia.life.net.entity.ImgVerifyEntity;
import com.pribetia.life.net.entity.VerificationCodeEntity;

public interface IImgVerifyListener {

    void onGetAepImgVerifySuc(AepImgVerifyEntity aepImgVerifyEntity);

    void onGetAepImgVerifyFail(String msg);

    void onGetImgVerifySuc(ImgVerifyEntity imgVerifyEntity);

    void onGetImgVerifyFail(String msg);

    void onGetVerifyCodeSuc(VerificationCodeEntity verificationCodeEntity);

    void onGetVerifyCodeFail(String msg);

}
