/*
 * Submits a course sign-in and reports the result straight to the listener passed in. Unlike the
 * other presenters, it does not extend BasePresenter and does not check for a view before calling.
 * Code 1 is success. Otherwise the server's msg is used when it is not empty, else a fixed failure
 * text.
 */
package com.pribetia.life.net.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.pribetia.life.net.biz.SignInBiz;
import com.pribetia.life.net.entity.SignInEntity;
import com.pribetia.life.net.listener.ISignInListener;

import rx.Observer;

/**
 * 签到
 */

public class SignInPresenter {
    private ISignInListener iSignInListener;
    private SignInBiz signInBiz;

    /**
     * Keeps the listener directly, so callbacks reach it whether or not the screen is still shown.
     */
    public SignInPresenter(Context context, ISignInListener view) {
        signInBiz = new SignInBiz(context);
        iSignInListener = view;
    }

    /**
     * 签到
     *
     * @param courseScheCode
     * @param attendType
     */
    public void signIn(String courseScheCode, int attendType) {
        // The request starts without any view check.
        signInBiz.signIn(courseScheCode, attendType).subscribe(new Observer<SignInEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                iSignInListener.signInFailed("签到失败");
            }

            @Override
            public void onNext(SignInEntity entity) {
                // Code 1 means success. For any other code, such as 0, the message falls back to
                // the fixed text when the server's msg is empty.
                if (entity.getCode() == 1) {
                    iSignInListener.signInSuccess(entity);
                } else {
                    String msg = "签到失败";
                    if (!TextUtils.isEmpty(entity.getMsg())) {
                        msg = entity.getMsg();
                    }
                    iSignInListener.signInFailed(msg);
                }
            }
        });
    }
}
