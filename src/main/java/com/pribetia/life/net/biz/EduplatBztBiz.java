/*
 * Wraps the login, captcha, verification-code, password and register calls of one
 * EduplatApiService, built in the constructor from RetrofitFactory's Retrofit for a base URL. Each
 * public method hands its arguments to a service method and passes the returned Observable through
 * onMain, so the request runs on the IO scheduler and the result reaches subscribers on the
 * Android main thread. The other biz classes in this package reuse onMain, which is
 * package-private and static. Of the two fields, the context is read only by
 * changePwdNoPhoneVerify, to fetch the stored session.
 */
package com.pribetia.life.net.biz;

import android.content.Context;

import com.pribetia.http.utils.RetrofitFactory;
import com.pribetia.life.net.entity.ChangePwdNoPhoneVerifyEntity;
import com.pribetia.life.net.entity.AepImgVerifyEntity;
import com.pribetia.life.net.entity.AepVerifyCodeEntity;
import com.pribetia.life.net.entity.CaptchaEntity;
import com.pribetia.life.net.entity.ExternaLoginSucEntity;
import com.pribetia.life.net.entity.ImgVerifyEntity;
import com.pribetia.life.net.entity.LoginByPhoneSucEntity;
import com.pribetia.life.net.entity.LoginSucEntity;
import com.pribetia.life.net.entity.RegisterResEntity;
import com.pribetia.life.net.entity.VerificationCodeEntity;
import com.pribetia.life.net.service.EduplatApiService;
import com.pribetia.life.utils.PreferencesUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Login, captcha, SMS-code, password and register requests of EduplatApiService. Arguments are
 * handed on in the order the service declares them; results arrive on the main thread.
 */
public class EduplatBztBiz {

    /** The portal that serves the session login when a caller names no base URL. */
    public static final String BASE_URL = "http://portal.example";

    private Context context;
    private EduplatApiService service;

    /**
     * Delegates to the two-argument constructor with BASE_URL, so this instance talks to the
     * portal.
     */
    public EduplatBztBiz(Context context) {
        this(context, BASE_URL);
    }

    public EduplatBztBiz(Context context, String baseUrl) {
        this.context = context;
        // The service is created once per instance, so every method of this object sends to the
        // same base URL.
        service = RetrofitFactory.getInstance().getRetrofit(baseUrl).create(EduplatApiService.class);
    }

    /**
     * Without subscribeOn the call would run on the thread that subscribes, and without observeOn
     * results would arrive on the IO thread, where subscribers could not touch views.
     */
    static <T> Observable<T> onMain(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ExternaLoginSucEntity> externalLogin(String username, String password, String captchaKey, String code) {
        return onMain(service.externalLogin(username, password, captchaKey, code));
    }

    public Observable<LoginSucEntity> doLoginByUserId(String userId) {
        return onMain(service.doLoginByUserId(userId));
    }

    public Observable<CaptchaEntity> getCaptcha(String username) {
        return onMain(service.getCaptcha(username));
    }

    public Observable<ImgVerifyEntity> getImgVerify(String mobilePhone, long timestamp) {
        return onMain(service.getImgVerify(mobilePhone, timestamp));
    }

    public Observable<VerificationCodeEntity> getRegisterVerificationCode(String mobilePhone, String imgCode) {
        return onMain(service.getRegisterVerificationCode(mobilePhone, imgCode));
    }

    public Observable<AepImgVerifyEntity> getAepImgVerify(String num, long timestamp) {
        return onMain(service.getAepImgVerify(num, timestamp));
    }

    public Observable<AepVerifyCodeEntity> getAepVerificationCode(String imgCode, String phoneNum, long timestamp) {
        // The service method behind this one is getVerificationCodeByResetPwd; it takes imgCode,
        // phoneNum and timestamp in the same order as getVerificationCodeByLogin below.
        return onMain(service.getVerificationCodeByResetPwd(imgCode, phoneNum, timestamp));
    }

    public Observable<AepVerifyCodeEntity> getVerificationCodeByLogin(String imgCode, String phoneNum, long timestamp) {
        return onMain(service.getVerificationCodeByLogin(imgCode, phoneNum, timestamp));
    }

    public Observable<LoginByPhoneSucEntity> loginByPhone(String phoneNum, String verificationCode, String loginWay) {
        return onMain(service.loginByPhone(phoneNum, verificationCode, loginWay));
    }

    public Observable<AepVerifyCodeEntity> getModifyCode(String phoneNum, String verificationCode) {
        return onMain(service.getModifyCode(phoneNum, verificationCode));
    }

    public Observable<AepVerifyCodeEntity> changePwdByModifyCode(String phoneNum, String newPwd, String modifyCode) {
        return onMain(service.changePwdByModifyCode(phoneNum, newPwd, modifyCode));
    }

    /** The session id is the logged-in user's, from the preferences. */
    public Observable<ChangePwdNoPhoneVerifyEntity> changePwdNoPhoneVerify(String oldPwd, String newPwd, String accessToken) {
        // The session is read from the preferences on each call rather than at construction, so a
        // session stored after this object was built is used; it goes last, after accessToken.
        return onMain(service.changePwdNoPhoneVerify(oldPwd, newPwd, accessToken, PreferencesUtils.getAccount(context)));
    }

    public Observable<RegisterResEntity> publicRegister(String loginAccount, String password, String userName,
                                                        String certificateNo, String mobilePhone, String verificationCode) {
        return onMain(service.publicRegister(loginAccount, password, userName, certificateNo, mobilePhone, verificationCode));
    }
}
