/*
 * Sends a public registration request to the portal host and reports the outcome to the attached
 * view. The raw response is always logged as JSON before it is judged. Code 1 means success. Any
 * other code passes the server's msg to onRegisterFail. A transport error or a null response gives
 * the fixed failure text.
 */
package com.pribetia.life.net.presenter;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.pribetia.life.net.biz.EduplatBztBiz;
import com.pribetia.life.net.entity.RegisterResEntity;
import com.pribetia.life.net.listener.IRegisterListener;
import com.socks.library.KLog;

import rx.Observer;

public class RegisterPresenter extends BasePresenter<IRegisterListener>  {

    private EduplatBztBiz mEduplatBztBiz;
    private Context context;

    public RegisterPresenter(Context context, IRegisterListener view) {
        super(view);
        this.context = context;
        // Uses the portal base URL, not the gateway one that the login and token presenters use.
        mEduplatBztBiz = new EduplatBztBiz(context, "https://portal.example");
    }

    public void publicRegister(String userName, String password, String trueName, String cardName, String cardType, String certificateNo, String mobilePhone, String verificationCode) {
        if (getView() == null) {
            return;
        }
        // Forwards userName, password, trueName, certificateNo, mobilePhone and verificationCode
        // to the biz, in that order.
        mEduplatBztBiz.publicRegister(userName, password, trueName, certificateNo, mobilePhone, verificationCode).subscribe(new Observer<RegisterResEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onRegisterFail("注册失败");
                    }

                    @Override
                    public void onNext(RegisterResEntity entity) {
                        // Runs before the null check, so a null response is logged too.
                        KLog.e("注册信息  " + GsonUtils.toJson(entity));
                        if (entity != null) {
                            // Code 1 is the only success value. Any other code hands the server's
                            // msg to the view.
                            if (entity.getCode() == 1) {
                                getView().onRegisterSuc(entity);
                            } else {
                                getView().onRegisterFail(entity.getMsg());
                            }
                        } else {
                            getView().onRegisterFail("注册失败");
                        }
                    }

                }
        );
    }
}
