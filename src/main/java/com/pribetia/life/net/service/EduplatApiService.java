/*
 * Declares the Retrofit endpoints for login, captcha and SMS verification codes, password changes
 * and public registration; each method returns an RxJava 1 Observable, and the HTTP call is made
 * only when a caller subscribes. Methods marked @FormUrlEncoded send their @Field arguments as a
 * form body in a POST, while @GET methods append their @Query arguments to the URL. Paths that
 * begin with a slash replace any path part of the base URL, so only its host is kept;
 * "login/login" has no leading slash and is resolved relative to the base URL's path. Several
 * verification-code calls take an image code together with a caller-supplied numeric timestamp.
 */
package com.pribetia.life.net.service;

import com.pribetia.life.net.entity.AepImgVerifyEntity;
import com.pribetia.life.net.entity.AepVerifyCodeEntity;
import com.pribetia.life.net.entity.CaptchaEntity;
import com.pribetia.life.net.entity.ChangePwdNoPhoneVerifyEntity;
import com.pribetia.life.net.entity.ExternaLoginSucEntity;
import com.pribetia.life.net.entity.ImgVerifyEntity;
import com.pribetia.life.net.entity.LoginByPhoneSucEntity;
import com.pribetia.life.net.entity.LoginSucEntity;
import com.pribetia.life.net.entity.RegisterResEntity;
import com.pribetia.life.net.entity.VerificationCodeEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Two methods are named externalLogin and differ only in their parameters: the three-argument form
 * posts username, password and loginType to the relative "login/login" path, and the four-argument
 * form posts username, password, captchaKey and code to an absolute path. Java picks the overload
 * by argument count and types, so adding or removing a parameter can switch endpoints without a
 * compile error. Java parameter names and annotation names differ in places (telPhone is sent as
 * num, codeText as verificationCode, aepModifyCode as modifyCode); the server receives the
 * annotation string.
 */
public interface EduplatApiService {
    //请求图片验证码
    @GET("/aep/eduplat-api-service/verificationCode/getImgVerify")
    Observable<AepImgVerifyEntity> getAepImgVerify(@Query("num") String telPhone, @Query("timestamp") long timestamp);

    //请求用户登录图形验证码
    @GET("/aep/eduplat-api-service/login/getCaptcha")
    Observable<CaptchaEntity> getCaptcha(@Query("username") String username);

    // Eduplat登录
    @FormUrlEncoded
    @POST("login/login")
    Observable<ExternaLoginSucEntity> externalLogin(@Field("username") String username, @Field("password") String password, @Field("loginType") String loginType);

    //新平台获取验证码
    @GET("/aep/eduplat-api-service/verificationCode/getVerificationCodeByResetPwd")
    Observable<AepVerifyCodeEntity> getVerificationCodeByResetPwd(@Query("imgCode") String imgCode, @Query("phoneNum") String phoneNum, @Query("timestamp") long timestamp);

    //获取手机短信验证码
    @FormUrlEncoded
    @POST("/longlife/public/register/getRegisterVerificationCode")
    Observable<VerificationCodeEntity> getRegisterVerificationCode(@Field("mobilePhone") String mobilePhone, @Field("imgCode") String imgCode);

    //新平台获取验证码
    @FormUrlEncoded
    @POST("/aep/eduplat-api-service/verificationCode/getModifyCode")
    Observable<AepVerifyCodeEntity> getModifyCode(@Field("phoneNum") String phoneNum, @Field("verificationCode") String verificationCode);

    //修改密码
    @FormUrlEncoded
    @POST("/aep/eduplat-api-service/login/changePwdByModifyCode")
    Observable<AepVerifyCodeEntity> changePwdByModifyCode(@Field("phoneNum") String phoneNum, @Field("newPwd") String newPwd, @Field("modifyCode") String aepModifyCode);

    //公共教师注册
    @FormUrlEncoded
    @POST("/longlife/public/register/registerUser")
    Observable<RegisterResEntity> publicRegister(@Field("loginAccount") String loginAccount, @Field("password") String password,
                                                 @Field("userName") String userName, @Field("certificateNo") String certificateNo,
                                                 @Field("mobilePhone") String mobilePhone, @Field("verificationCode") String codeText);

    //获取图片验证码
    @FormUrlEncoded
    @POST("/longlife/public/register/getImgVerify")
    Observable<ImgVerifyEntity> getImgVerify(@Field("mobilePhone") String mobilePhone, @Field("timestamp") long timestamp);

    //公共用户修改密码
    @FormUrlEncoded
    @POST("/longlife/share/user/modifyLoginPwd")
    Observable<ChangePwdNoPhoneVerifyEntity> changePwdNoPhoneVerify(@Field("loginOldPwd") String oldPWD, @Field("loginNewPwd") String newPwD,
                                                                    @Field("accessToken") String accessToken, @Field("longlifesessionid4pad") String sessionId);

    //登录
    @FormUrlEncoded
    @POST("/aep/eduplat-api-service/login/externalLogin")
    Observable<ExternaLoginSucEntity> externalLogin(@Field("username") String username, @Field("password") String password,
                                                    @Field("captchaKey") String captchaKey, @Field("code") String code);

    //登录
    @GET("/public/espace/doLogin/userId")
    Observable<LoginSucEntity> doLoginByUserId(@Query("userId") String userId);


    //登录
    @FormUrlEncoded
    @POST("/aep/eduplat-api-service/login/loginByPhone")
    Observable<LoginByPhoneSucEntity> loginByPhone(@Field("phoneNum") String phoneNum, @Field("verificationCode") String verificationCode, @Field("loginWay") String loginWay);

    //获取短信验证码
    @GET("/aep/eduplat-api-service/verificationCode/getVerificationCodeByLogin")
    Observable<AepVerifyCodeEntity> getVerificationCodeByLogin(@Query("imgCode") String imgCode, @Query("phoneNum") String phoneNum, @Query("timestamp") long timestamp);

}
