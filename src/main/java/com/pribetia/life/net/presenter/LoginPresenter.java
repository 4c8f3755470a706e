/*
 * Handles the login screen's network calls: getting a captcha, logging in with a captcha from an
 * outside jump, and logging in by user id. The external login runs in two steps. First its access
 * token goes into the static Constants.UserAccessToken. Then a second presenter, built with
 * isAepLogin false, performs the user-id login. That login's profile fields are written to
 * PreferencesUtils before the view hears of success. Every failure path reports through
 * onAepLoginFail, including captcha failures.
 */
package com.pribetia.life.net.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.pribetia.life.constants.Constants;
import com.pribetia.life.net.biz.EduplatBztBiz;
import com.pribetia.life.net.entity.CaptchaEntity;
import com.pribetia.life.net.entity.ExternaLoginSucEntity;
import com.pribetia.life.net.entity.LoginSucEntity;
import com.pribetia.life.net.listener.ILoginListener;
import com.pribetia.life.utils.PreferencesUtils;
import com.socks.library.KLog;

import java.util.UUID;

import rx.Observer;

/**
 * 登录
 */
public class LoginPresenter extends BasePresenter<ILoginListener> {

    /**
     * Chosen once in the constructor. It talks to either the gateway host or the biz's
     * one-argument default.
     */
    private EduplatBztBiz mEduplatBztBiz;
    /**
     * Holds the same view passed to super. Only getCaptcha checks it for null.
     */
    private ILoginListener iLoginListener;
    private Context context;

    public LoginPresenter(Context context, ILoginListener view, boolean isAepLogin) {
        super(view);
        this.context = context;
        iLoginListener = view;
        // When isAepLogin is true, the gateway base URL is used. When it is false, EduplatBztBiz's
        // own one-argument constructor decides the host.
        if (isAepLogin) {
            mEduplatBztBiz = new EduplatBztBiz(context, "https://gateway.example");
        } else {
            mEduplatBztBiz = new EduplatBztBiz(context);
        }
    }

    /**
     * 外部跳转过来的登录
     *
     * @param username
     * @param password
     * @param captchaKey
     * @param code
     */
    public void externalLogin(String username, String password, String captchaKey, String code) {
        if (getView() == null) {
            return;
        }
        // Sends the account, the password and the captcha key and code fetched earlier through
        // getCaptcha.
        mEduplatBztBiz.externalLogin(username, password, captchaKey, code).subscribe(new Observer<ExternaLoginSucEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable is dropped, so the view always sees the same fixed text on
                        // a transport or parse error.
                        getView().onAepLoginFail("登录失败");
                    }

                    @Override
                    public void onNext(ExternaLoginSucEntity entity) {
                        // Both entity and data must be non-null. The access token is stored
                        // statically before the second step runs, so it is already set when that
                        // step begins.
                        if (entity != null && entity.getData() != null) {
                            Constants.UserAccessToken = entity.getData().getAccessToken();
                            // A fresh presenter with isAepLogin false makes the user-id call
                            // through the default-host biz and reports to the same view. A new
                            // random UUID string is passed as sessionId on each call.
                            new LoginPresenter(context, getView(), false).doLoginByUserId(entity.getData().getUserId(), UUID.randomUUID().toString());
                        } else {
                            // The server's retDesc replaces the default text only when the entity
                            // exists and retDesc is not empty.
                            String msg = "登录失败";
                            if (entity != null && !TextUtils.isEmpty(entity.getRetDesc())) {
                                msg = entity.getRetDesc();
                            }
                            getView().onAepLoginFail(msg);
                        }
                    }

                }
        );
    }

    /**
     * 接口登录
     *
     * @param userId
     * @param sessionId
     */
    public void doLoginByUserId(String userId, String sessionId) {
        if (getView() == null) {
            return;
        }
        // Only userId is sent to the biz.
        mEduplatBztBiz.doLoginByUserId(userId).subscribe(new Observer<LoginSucEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onAepLoginFail("登录失败");
                        KLog.e("登录失败" + e.toString());
                    }

                    @Override
                    public void onNext(LoginSucEntity entity) {
                        if (entity != null) {
                            // Success needs code 1 and non-null data. Each profile field is saved
                            // first, so the view's onLoginByUserId can read them from preferences.
                            // The long-life session id is saved as the account.
                            if (entity.getCode() == 1&&entity.getData()!=null) {
                                PreferencesUtils.setAccount(context, entity.getData().getLonglifesessionid4pad());
                                PreferencesUtils.setUserCode(context, entity.getData().getUserCode());
                                PreferencesUtils.setOrgName(context, entity.getData().getOrgName());
                                PreferencesUtils.setOrgCode(context, entity.getData().getOrgCode());
                                PreferencesUtils.setAvatarsImg(context, entity.getData().getAvatarsImg());
                                PreferencesUtils.setUserName(context, entity.getData().getUserName());
                                PreferencesUtils.setPhoneNum(context, entity.getData().getPhone());
                                getView().onLoginByUserId(entity);
                            } else {
                                // The server's msg is passed on as it is, with no fallback text if
                                // it is empty.
                                getView().onAepLoginFail(entity.getMsg());
                            }
                        } else {
                            getView().onAepLoginFail("登录失败");
                        }
                    }
                }
        );
    }

    /**
     * 获取验证码
     *
     * @param phone
     */
    public void getCaptcha(String phone) {
        // Both the base view and the listener kept by the constructor must be present.
        if (getView() == null || iLoginListener == null) {
            return;
        }
        mEduplatBztBiz.getCaptcha(phone).subscribe(new Observer<CaptchaEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                getView().onAepLoginFail("获取验证码失败");
            }

            @Override
            public void onNext(CaptchaEntity captchaEntity) {
                // The captcha counts as received only when data is non-null.
                if (captchaEntity != null && captchaEntity.getData() != null) {
                    getView().onGetCaptchaSuc(captchaEntity);
                } else {
                    String msg = "获取验证码失败";
                    if (captchaEntity != null && !TextUtils.isEmpty(captchaEntity.getRetDesc())) {
                        msg = captchaEntity.getRetDesc();
                    }
                    getView().onAepLoginFail(msg);
                }
            }
        });
    }
}
