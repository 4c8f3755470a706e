/*
 * Runs LoginPresenter's two-step account login the way LoginActivity does and waits on the main
 * looper for its callbacks. The captcha request fills captchaKey, and externalLogin, with the
 * password hex-encrypted by RSAUtil, then sets result. The instance is its own ILoginListener, so
 * logIn polls through waitFor the fields its callbacks set.
 */
package com.pribetia.life.views.activity;

import static com.pribetia.life.views.WebPages.waitFor;


import android.content.Context;
import android.widget.EditText;

import com.pribetia.life.net.entity.CaptchaEntity;
import com.pribetia.life.net.entity.LoginSucEntity;
import com.pribetia.life.net.listener.ILoginListener;
import com.pribetia.life.net.presenter.LoginPresenter;
import com.pribetia.life.utils.RSAUtil;
import com.pribetia.stub.LoginArea;


/** Test steps shared by the account screens' tests: waiting on the main looper, typing, logging in. */
final class AccountSteps implements ILoginListener {

    private final Context context;
    private String captchaKey;
    /**
     * An empty string means success. A failure stores String.valueOf(msg), so even a null message
     * becomes "null" and still ends the wait.
     */
    private String result;

    private AccountSteps(Context context) {
        this.context = context;
    }

    static void type(EditText field, String text) {
        field.setText(text);
    }

    /** LoginActivity's account login (captcha, RSA password, session): null when it succeeds, else the message. */
    static String logIn(Context context, String account, String password) throws InterruptedException {
        AccountSteps steps = new AccountSteps(context);
        new LoginPresenter(context, steps, true).getCaptcha(account);
        waitFor(() -> steps.captchaKey != null);
        // A second presenter sends the login with the captchaKey from the first step and the code
        // read from LoginArea.last().lastCaptcha().
        new LoginPresenter(context, steps, true).externalLogin(account, RSAUtil.getHexEncrypt(context, password),
                steps.captchaKey, LoginArea.last().lastCaptcha());
        waitFor(() -> steps.result != null);
        return steps.result.isEmpty() ? null : steps.result;
    }

    @Override
    public void onAepLoginFail(String msg) {
        result = String.valueOf(msg);
    }

    @Override
    public void onLoginByUserId(LoginSucEntity loginSucEntity) {
        result = "";
    }

    @Override
    public void onGetCaptchaSuc(CaptchaEntity captchaEntity) {
        captchaKey = captchaEntity.getData().getCaptchaKey();
    }
}
