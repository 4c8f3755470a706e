package com.pribetia.life.net.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetia.life.R;
import com.pribetia.life.net.entity.AepVerifyCodeEntity;
import com.pribetia.life.net.entity.CaptchaEntity;
import com.pribetia.life.net.entity.GetApiTokenEntity;
import com.pribetia.life.net.entity.LoginByPhoneSucEntity;
import com.pribetia.life.net.entity.LoginSucEntity;
import com.pribetia.life.net.listener.ICodeVerifyListener;
import com.pribetia.life.net.listener.IGetApiTokenListener;
import com.pribetia.life.net.listener.ILoginListener;
import com.pribetia.life.net.listener.IPhoneLoginListener;
import com.pribetia.life.utils.ApiTokenManager;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.utils.RSAUtil;
import com.pribetia.life.views.activity.BaseActivity;
import com.pribetia.life.views.widget.VerificationCodeDialog;
import com.pribetia.stub.LoginArea;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The two logins as LoginActivity and PhoneLoginActivity drive their presenters, against the
 * stand-in server: API token, captcha, RSA password and session login; image code dialog, SMS
 * code and phone login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest implements ILoginListener, IGetApiTokenListener, ICodeVerifyListener, IPhoneLoginListener {

    private static final String PHONE = "13800138000";

    private StubServer server;
    private Activity activity;
    private String captchaKey;
    private String failure;
    private LoginSucEntity loggedIn;
    private LoginByPhoneSucEntity phoneLogin;

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** LoginActivity's steps: API token, then the captcha, then the login with what was typed. */
    private void loginWithPassword(String password) throws Exception {
        new GetApiTokenPresenter(activity, this).getApiToken();
        waitFor(() -> captchaKey != null);
        new LoginPresenter(activity, this, true).externalLogin("student01",
                RSAUtil.getHexEncrypt(activity, password), captchaKey, LoginArea.last().lastCaptcha());
        waitFor(() -> loggedIn != null || failure != null);
    }

    @Test
    public void accountPasswordAndCaptchaLogInAndStoreTheSession() throws Exception {
        loginWithPassword("Study@2024");
        assertNull(failure);
        assertTrue(ApiTokenManager.getInstance().isLogin());
        assertEquals("u1001", LoginArea.last().userOfSession(PreferencesUtils.getAccount(activity)));
        assertEquals("student01", loggedIn.getData().getLoginAccount());
    }

    @Test
    public void wrongPasswordGetsTheServersMessage() throws Exception {
        loginWithPassword("Study@2025");
        assertEquals("用户名或密码错误", failure);
        assertTrue(TextUtils.isEmpty(PreferencesUtils.getAccount(activity)));
    }

    private VerificationCodeDialog showImageCode(EduplatLoginPresenter presenter) throws Exception {
        VerificationCodeDialog dialog = new VerificationCodeDialog(activity, PHONE, true);
        dialog.setOnConfirmListener(new VerificationCodeDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String message) {
            }

            @Override
            public void onImgVerifyceSuc(String code) {
                presenter.getVerificationCodeByLogin(code, PHONE, System.currentTimeMillis());
            }
        });
        dialog.show();
        ImageView picture = dialog.findViewById(R.id.iv_verify_pic);
        waitFor(() -> picture.getDrawable() != null);
        return dialog;
    }

    private static void enterImageCode(VerificationCodeDialog dialog, String code) {
        EditText input = dialog.findViewById(R.id.et_code);
        for (char c : code.toCharArray()) {
            input.setText(String.valueOf(c));
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void phoneImageCodeAndSmsCodeLogInAndStoreTheSession() throws Exception {
        EduplatLoginPresenter presenter = new EduplatLoginPresenter(activity, this, this, "http://api.example");
        dialog = showImageCode(presenter);
        enterImageCode(dialog, LoginArea.last().imageCode(PHONE));
        waitFor(() -> !dialog.isShowing());

        presenter.loginByPhone(PHONE, LoginArea.last().smsCode(PHONE), "web");
        waitFor(() -> loggedIn != null || failure != null);
        assertNull(failure);
        assertEquals("u1001", LoginArea.last().userOfSession(PreferencesUtils.getAccount(activity)));
    }

    @Test
    public void wrongImageCodeSendsNoSmsAndShowsANewPicture() throws Exception {
        dialog = showImageCode(new EduplatLoginPresenter(activity, this, this, "http://api.example"));
        enterImageCode(dialog, "0000");
        waitFor(() -> server.requests().stream()
                .filter(r -> r.path.equals("/aep/eduplat-api-service/verificationCode/getImgVerify")).count() == 2);
        assertTrue(dialog.isShowing());
        assertEquals("", ((TextView) dialog.findViewById(R.id.tv_code1)).getText().toString());
        assertNull(LoginArea.last().smsCode(PHONE));
    }

    private VerificationCodeDialog dialog;

    @Override
    public void getApiTokenSuccess(GetApiTokenEntity entity) {
        if (phoneLogin != null) {
            new LoginPresenter(activity, this, false).doLoginByUserId(phoneLogin.getData().getUserId(), UUID.randomUUID().toString());
        } else {
            new LoginPresenter(activity, this, true).getCaptcha("");
        }
    }

    @Override
    public void getApiTokenFailed(String msg) {
        failure = msg;
    }

    @Override
    public void onGetCaptchaSuc(CaptchaEntity captchaEntity) {
        captchaKey = captchaEntity.getData().getCaptchaKey();
    }

    @Override
    public void onLoginByUserId(LoginSucEntity entity) {
        loggedIn = entity;
    }

    @Override
    public void onAepLoginFail(String msg) {
        failure = msg;
    }

    @Override
    public void onGetAepVerifyCodeSuc(AepVerifyCodeEntity entity) {
        dialog.onGetAepVerifyCodeSuc(entity.getRetDesc());
    }

    @Override
    public void onGetAepVerifyCodeFail(String msg) {
        dialog.onGetAepVerifyCodeFail(msg);
    }

    @Override
    public void onCheckVerifyCodeSuc(AepVerifyCodeEntity entity) {
    }

    @Override
    public void onCheckVerifyCodeFail(String msg) {
    }

    @Override
    public void onLoginByPhoneSuc(LoginByPhoneSucEntity entity) {
        phoneLogin = entity;
        new GetApiTokenPresenter(activity, this).getApiToken();
    }

    @Override
    public void onLoginByPhoneFail(String msg) {
        failure = msg;
    }
}
