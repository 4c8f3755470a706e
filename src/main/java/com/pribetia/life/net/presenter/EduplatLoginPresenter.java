/*
 * Drives the phone-based account flows through EduplatBztBiz: image captchas, SMS verification
 * codes, phone login, code checks and password changes. Each constructor builds an EduplatBztBiz
 * from the context and client id and sets only its own listeners. Every request method returns
 * without doing anything when the listener it reports to is null, so an instance serves only the
 * calls its constructor wired up. Replies of the retCode style succeed only when retCode equals
 * "000000" ignoring case, and other replies use code 1 or the presence of data. A successful phone
 * login also stores the access token in Constants.UserAccessToken.
 */
package com.pribetia.life.net.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.pribetia.life.constants.Constants;
import com.pribetia.life.net.biz.EduplatBztBiz;
import com.pribetia.life.net.entity.AepImgVerifyEntity;
import com.pribetia.life.net.entity.AepVerifyCodeEntity;
import com.pribetia.life.net.entity.ChangePwdNoPhoneVerifyEntity;
import com.pribetia.life.net.entity.ImgVerifyEntity;
import com.pribetia.life.net.entity.LoginByPhoneSucEntity;
import com.pribetia.life.net.entity.VerificationCodeEntity;
import com.pribetia.life.net.listener.IChangePwdListener;
import com.pribetia.life.net.listener.IChangePwdNoPhoneVerifyListener;
import com.pribetia.life.net.listener.ICodeVerifyListener;
import com.pribetia.life.net.listener.IImgVerifyListener;
import com.pribetia.life.net.listener.IPhoneLoginListener;

import rx.Observer;

public class EduplatLoginPresenter {

    private Context context;
    private IImgVerifyListener mIImgVerifyListener;
    private EduplatBztBiz mEduplatBztBiz;
    /**
     * Set by both the login constructor and the password-reset constructor, so the SMS code
     * requests work on either kind of instance.
     */
    private ICodeVerifyListener mICodeVerifyListener;
    private IPhoneLoginListener mIPhoneLoginListener;
    private IChangePwdListener mIChangePwdListener;
    private IChangePwdNoPhoneVerifyListener iChangePwdNoPhoneVerifyListener;

    /**
     * Builds an image-captcha instance. getImgVer, getRegisterVerificationCode and getAepImgVerify
     * all report to this listener.
     */
    public EduplatLoginPresenter(Context context, IImgVerifyListener listener, String clientId) {
        this.context = context;
        this.mIImgVerifyListener = listener;
        mEduplatBztBiz = new EduplatBztBiz(context, clientId);
    }

    /**
     * Wires only the listener used by changePwdNoPhoneVerify; every other request method returns
     * early on this instance.
     */
    public EduplatLoginPresenter(Context context, IChangePwdNoPhoneVerifyListener listener, String clientId) {
        this.context = context;
        this.iChangePwdNoPhoneVerifyListener = listener;
        mEduplatBztBiz = new EduplatBztBiz(context, clientId);
    }

    /**
     * Builds a login instance for SMS code requests and loginByPhone. changePwdByModifyCode and
     * the image-captcha methods return early here because their listeners stay null.
     */
    public EduplatLoginPresenter(Context context, ICodeVerifyListener iCodeVerifyListener, IPhoneLoginListener iPhoneLoginListener, String clientId) {
        this.context = context;
        this.mICodeVerifyListener = iCodeVerifyListener;
        this.mIPhoneLoginListener = iPhoneLoginListener;
        mEduplatBztBiz = new EduplatBztBiz(context, clientId);
    }

    /**
     * Builds a password-reset instance for SMS code requests, getModifyCode and
     * changePwdByModifyCode. loginByPhone returns early here because its listener stays null.
     */
    public EduplatLoginPresenter(Context context, ICodeVerifyListener listener, IChangePwdListener iChangePwdListener, String clientId) {
        this.context = context;
        this.mICodeVerifyListener = listener;
        this.mIChangePwdListener = iChangePwdListener;
        mEduplatBztBiz = new EduplatBztBiz(context, clientId);
    }

    public void getImgVer(String mobile) {
        if (mIImgVerifyListener == null)
            return;

        // Sends the current time in milliseconds along with the mobile number. Success needs only
        // non-null data, with no code check.
        mEduplatBztBiz.getImgVerify(mobile, System.currentTimeMillis()).subscribe(new Observer<ImgVerifyEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mIImgVerifyListener.onGetImgVerifyFail("获取图片验证码失败");
            }

            @Override
            public void onNext(ImgVerifyEntity imgVerify) {
                if (imgVerify != null) {
                    if (imgVerify.getData() != null) {
                        mIImgVerifyListener.onGetImgVerifySuc(imgVerify);
                    } else {
                        // Forwards msg unchanged, with no default when it is empty, unlike the
                        // fixed messages on the other two failure paths.
                        mIImgVerifyListener.onGetImgVerifyFail(imgVerify.getMsg());
                    }
                } else {
                    mIImgVerifyListener.onGetImgVerifyFail("获取图片验证码失败");
                }
            }
        });
    }

    //注册短信验证
    public void getRegisterVerificationCode(String mobile, String captchaId) {
        if (mIImgVerifyListener == null)
            return;

        // Reports through the image-captcha listener rather than the code listener, so it only
        // works on instances from the first constructor. Code 1 means success, and otherwise msg
        // is forwarded as it stands.
        mEduplatBztBiz.getRegisterVerificationCode(mobile, captchaId).subscribe(new Observer<VerificationCodeEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mIImgVerifyListener.onGetVerifyCodeFail("获取短信验证码失败");
            }

            @Override
            public void onNext(VerificationCodeEntity verificationCode) {
                if (verificationCode != null) {
                    if (verificationCode.getCode() == 1) {
                        mIImgVerifyListener.onGetVerifyCodeSuc(verificationCode);
                    } else {
                        mIImgVerifyListener.onGetVerifyCodeFail(verificationCode.getMsg());
                    }
                } else {
                    mIImgVerifyListener.onGetVerifyCodeFail("获取短信验证码失败");
                }
            }
        });
    }

    public void getAepImgVerify(String phoneNum, long timeStamp) {
        if (mIImgVerifyListener == null)
            return;

        // The caller supplies the timestamp here, whereas getImgVer takes the clock time itself.
        // Success needs non-null data and a retCode of "000000"; otherwise retDesc goes to the
        // failure callback.
        mEduplatBztBiz.getAepImgVerify(phoneNum, timeStamp).subscribe(new Observer<AepImgVerifyEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mIImgVerifyListener.onGetAepImgVerifyFail("获取图片验证码失败");
            }

            @Override
            public void onNext(AepImgVerifyEntity aepImgVerifyEntity) {
                if (aepImgVerifyEntity != null) {
                    if (aepImgVerifyEntity.getData() != null && aepImgVerifyEntity.getRetCode().equalsIgnoreCase("000000")) {
                        mIImgVerifyListener.onGetAepImgVerifySuc(aepImgVerifyEntity);
                    } else {
                        mIImgVerifyListener.onGetAepImgVerifyFail(aepImgVerifyEntity.getRetDesc());
                    }
                } else {
                    mIImgVerifyListener.onGetAepImgVerifyFail("获取图片验证码失败");
                }
            }
        });
    }

    //获取短信验证码
    public void getAepVerificationCode(String imgCode, String phoneNum, long timeStamp) {
        // Success needs a non-empty data string and a retCode of "000000". Both a transport error
        // and a rejected reply call onGetAepVerifyCodeFail, and they differ only in the message
        // passed.
        if (mICodeVerifyListener == null)
            return;

        mEduplatBztBiz.getAepVerificationCode(imgCode, phoneNum, timeStamp).subscribe(new Observer<AepVerifyCodeEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mICodeVerifyListener.onGetAepVerifyCodeFail("获取短信验证码失败");
            }

            @Override
            public void onNext(AepVerifyCodeEntity aepVerificationCodeEntity) {
                if (aepVerificationCodeEntity != null) {
                    if (!TextUtils.isEmpty(aepVerificationCodeEntity.getData()) && aepVerificationCodeEntity.getRetCode().equalsIgnoreCase("000000")) {
                        mICodeVerifyListener.onGetAepVerifyCodeSuc(aepVerificationCodeEntity);
                    } else {
                        mICodeVerifyListener.onGetAepVerifyCodeFail(aepVerificationCodeEntity.getRetDesc());
                    }
                } else {
                    mICodeVerifyListener.onGetAepVerifyCodeFail("获取短信验证码失败");
                }
            }
        });
    }

    //登录短信验证码验证接口
    public void getVerificationCodeByLogin(String imgCode, String phoneNum, long timeStamp) {
        // Applies the same checks and callbacks as getAepVerificationCode and differs only in the
        // biz request. A listener shared by both flows cannot tell which of the two requests
        // produced a result.
        if (mICodeVerifyListener == null)
            return;

        mEduplatBztBiz.getVerificationCodeByLogin(imgCode, phoneNum, timeStamp).subscribe(new Observer<AepVerifyCodeEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mICodeVerifyListener.onGetAepVerifyCodeFail("获取短信验证码失败");
            }

            @Override
            public void onNext(AepVerifyCodeEntity aepVerificationCodeEntity) {
                if (aepVerificationCodeEntity != null) {
                    if (!TextUtils.isEmpty(aepVerificationCodeEntity.getData()) && aepVerificationCodeEntity.getRetCode().equalsIgnoreCase("000000")) {
                        mICodeVerifyListener.onGetAepVerifyCodeSuc(aepVerificationCodeEntity);
                    } else {
                        mICodeVerifyListener.onGetAepVerifyCodeFail(aepVerificationCodeEntity.getRetDesc());
                    }
                } else {
                    mICodeVerifyListener.onGetAepVerifyCodeFail("获取短信验证码失败");
                }
            }
        });
    }

    //手机号登录
    public void loginByPhone(String phoneNum, String verificationCode, String loginWay) {
        if (mIPhoneLoginListener == null)
            return;

        // Success needs non-null data and a retCode of "000000". A rejected reply forwards
        // retDesc, and the error and null paths pass fixed messages.
        mEduplatBztBiz.loginByPhone(phoneNum, verificationCode, loginWay).subscribe(new Observer<LoginByPhoneSucEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mIPhoneLoginListener.onLoginByPhoneFail("手机号登录失败");
            }

            @Override
            public void onNext(LoginByPhoneSucEntity loginByPhoneSucEntity) {
                if (loginByPhoneSucEntity != null) {
                    if (loginByPhoneSucEntity.getData() != null && loginByPhoneSucEntity.getRetCode().equalsIgnoreCase("000000")) {
                        // Written before the listener call, so the token is already in
                        // Constants.UserAccessToken when onLoginByPhoneSuc runs. A failed login
                        // leaves the previous value as it was.
                        Constants.UserAccessToken = loginByPhoneSucEntity.getData().getAccessToken();
                        mIPhoneLoginListener.onLoginByPhoneSuc(loginByPhoneSucEntity);
                    } else {
                        mIPhoneLoginListener.onLoginByPhoneFail(loginByPhoneSucEntity.getRetDesc());
                    }
                } else {
                    mIPhoneLoginListener.onLoginByPhoneFail("获取短信验证码失败");
                }
            }
        });
    }

    //修改密码验证码验证接口
    public void getModifyCode(String phoneNum, String verificationCode) {
        if (mICodeVerifyListener == null)
            return;

        // Reports through the check callbacks of the code listener rather than the get-code ones,
        // while using the same rule of non-empty data plus a retCode of "000000".
        mEduplatBztBiz.getModifyCode(phoneNum, verificationCode).subscribe(new Observer<AepVerifyCodeEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mICodeVerifyListener.onCheckVerifyCodeFail("验证码校验失败");
            }

            @Override
            public void onNext(AepVerifyCodeEntity aepVerificationCodeEntity) {
                if (aepVerificationCodeEntity != null) {
                    if (!TextUtils.isEmpty(aepVerificationCodeEntity.getData()) && aepVerificationCodeEntity.getRetCode().equalsIgnoreCase("000000")) {
                        mICodeVerifyListener.onCheckVerifyCodeSuc(aepVerificationCodeEntity);
                    } else {
                        mICodeVerifyListener.onCheckVerifyCodeFail(aepVerificationCodeEntity.getRetDesc());
                    }
                } else {
                    mICodeVerifyListener.onCheckVerifyCodeFail("验证码校验失败");
                }
            }
        });
    }

    //修改密码
    public void changePwdByModifyCode(String phoneNum, String newPwd, String modifyCode) {
        if (mIChangePwdListener == null)
            return;

        // Only retCode is checked, so a reply with empty data still counts as success. A rejected
        // reply forwards retDesc.
        mEduplatBztBiz.changePwdByModifyCode(phoneNum, newPwd, modifyCode).subscribe(new Observer<AepVerifyCodeEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mIChangePwdListener.onChangePwdFail("修改密码失败");
            }

            @Override
            public void onNext(AepVerifyCodeEntity aepVerificationCodeEntity) {
                if (aepVerificationCodeEntity != null) {
                    if (aepVerificationCodeEntity.getRetCode().equalsIgnoreCase("000000")) {
                        mIChangePwdListener.onChangePwdSuc(aepVerificationCodeEntity);
                    } else {
                        mIChangePwdListener.onChangePwdFail(aepVerificationCodeEntity.getRetDesc());
                    }
                } else {
                    mIChangePwdListener.onChangePwdFail("修改密码失败");
                }
            }
        });
    }

    //无手号修改密码单接口
    public void changePwdNoPhoneVerify(String oldPwd, String newPwd, String accessToken) {
        if (iChangePwdNoPhoneVerifyListener == null)
            return;

        // Uses the code-1 rule with msg, not retCode and retDesc. The access token comes from the
        // caller's argument, not from Constants.UserAccessToken.
        mEduplatBztBiz.changePwdNoPhoneVerify(oldPwd, newPwd, accessToken).subscribe(new Observer<ChangePwdNoPhoneVerifyEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iChangePwdNoPhoneVerifyListener.onChangePwdFail("修改密码失败");
            }

            @Override
            public void onNext(ChangePwdNoPhoneVerifyEntity changePwdNoPhoneVerifyEntity) {
                if (changePwdNoPhoneVerifyEntity != null) {
                    if (changePwdNoPhoneVerifyEntity.getCode() == 1) {
                        iChangePwdNoPhoneVerifyListener.onChangePwdSuc(changePwdNoPhoneVerifyEntity);
                    } else {
                        iChangePwdNoPhoneVerifyListener.onChangePwdFail(changePwdNoPhoneVerifyEntity.getMsg());
                    }
                } else {
                    iChangePwdNoPhoneVerifyListener.onChangePwdFail("修改密码失败");
                }
            }
        });
    }

}
