package com.pribetia.life.net.biz;

import android.content.Context;

import com.pribetia.http.utils.RetrofitFactory;
import com.pribetia.life.net.entity.SignInEntity;
import com.pribetia.life.net.service.SignInService;
import com.pribetia.life.utils.PreferencesUtils;

import rx.Observable;

/**
 * Face-to-face course sign-in by QR code on the portal. The biz adds what the scanned code does
 * not carry: the code itself as JSON, the sign-in type (1, by QR code) and the session.
 */
public class SignInBiz {

    private static final int SIGN_IN_BY_QR_CODE = 1;

    private Context context;
    private SignInService service;

    public SignInBiz(Context context) {
        this.context = context;
        service = RetrofitFactory.getInstance().getRetrofit(EduplatBztBiz.BASE_URL).create(SignInService.class);
    }

    public Observable<SignInEntity> signIn(String courseCode, int signInCourseNum) {
        String codeJson = "{\"courseCode\":\"" + courseCode + "\",\"signInCourseNum\":" + signInCourseNum + "}";
        return EduplatBztBiz.onMain(service.signIn(courseCode, signInCourseNum, codeJson, SIGN_IN_BY_QR_CODE,
                PreferencesUtils.getAccount(context)));
    }
}
