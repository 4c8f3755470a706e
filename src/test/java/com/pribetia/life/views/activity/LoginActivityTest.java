/*
 * Exercises both login screens against the stub server. setUp waits for the captcha picture, so
 * the captcha the server issued can be read back from the login area before any attempt. A
 * successful login is checked through assertHomeOpensWithSession: TabCatalogActivity starts, and
 * the stored session maps to user u1001 on the server. The phone path goes through phoneScreen and
 * enterImageCode and then the SMS code. Failure tests check toasts, the absence of requests, and
 * the image-code dialog's refresh.
 */
package com.pribetia.life.views.activity;

import static com.pribetia.life.views.activity.AccountSteps.type;
import static com.pribetia.life.views.WebPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetia.life.R;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.views.widget.VerificationCodeDialog;
import com.pribetia.stub.LoginArea;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in through the two screens against the stand-in: account + password + captcha, and phone + SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String PHONE = "13800138000";
    /**
     * Login request path; the empty-field test expects none.
     */
    private static final String EXTERNAL_LOGIN = "/aep/eduplat-api-service/login/externalLogin";
    /**
     * Image-code request path; the wrong-code test counts requests to it.
     */
    private static final String IMAGE_CODE = "/aep/eduplat-api-service/verificationCode/getImgVerify";

    private StubServer server;
    private LoginActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView captcha = screen.findViewById(R.id.iv_captcha);
        // The captcha image loads after the screen is built, and lastCaptcha is only meaningful
        // after it does.
        waitFor(() -> captcha.getDrawable() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void logIn(String account, String password, String captcha) {
        type(screen.findViewById(R.id.login_edname), account);
        type(screen.findViewById(R.id.login_edpwd), password);
        type(screen.findViewById(R.id.et_captcha), captcha);
        screen.findViewById(R.id.tv_login).performClick();
    }

    private static void assertHomeOpensWithSession(Activity from) throws Exception {
        // Peeks first so the wait does not consume the intent that the next line reads.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(TabCatalogActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // The session saved in preferences must belong to u1001 on the server, not just be
        // non-empty.
        assertEquals("u1001", LoginArea.last().userOfSession(PreferencesUtils.getAccount(from)));
    }

    @Test
    public void accountPasswordAndCaptchaOpenTheHome() throws Exception {
        logIn("student01", "Study@2024", LoginArea.last().lastCaptcha());
        assertHomeOpensWithSession(screen);
        assertTrue(screen.isFinishing());
        // The login account saved is the account name typed, not the user id.
        assertEquals("student01", PreferencesUtils.getLoginAccount(screen));
    }

    @Test
    public void wrongPasswordGetsTheServersMessage() throws Exception {
        logIn("student01", "Study@2025", LoginArea.last().lastCaptcha());
        // Waits for the exact message, since the reply arrives asynchronously.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A failed login stores no session.
        assertTrue(TextUtils.isEmpty(PreferencesUtils.getAccount(screen)));
    }

    @Test
    public void emptyFieldsAndMissingCaptchaStopBeforeAnyRequest() {
        // Both checks happen on the device: empty fields first, then an empty captcha.
        logIn("", "", "");
        assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());
        logIn("student01", "Study@2024", "");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertNull(server.last(EXTERNAL_LOGIN));
    }

    /** The account screen's link to the phone login, with the number typed and the image-code dialog's picture shown. */
    private PhoneLoginActivity phoneScreen(String phone) {
        screen.findViewById(R.id.tv_phone_login).performClick();
        // The link only starts PhoneLoginActivity, so it is built from the consumed intent.
        Intent started = shadowOf(screen).getNextStartedActivity();
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class, started).setup().get();
        type(phoneLogin.findViewById(R.id.et_input_phone), phone);
        phoneLogin.findViewById(R.id.tv_get_verification).performClick();
        return phoneLogin;
    }

    private static VerificationCodeDialog enterImageCode(String code) throws Exception {
        VerificationCodeDialog dialog = (VerificationCodeDialog) ShadowDialog.getLatestDialog();
        ImageView picture = dialog.findViewById(R.id.iv_verify_pic);
        // The picture appears only after the image code exists, so it can be read back when code
        // is null.
        waitFor(() -> picture.getDrawable() != null);
        EditText input = dialog.findViewById(R.id.et_code);
        // A null code means the code the server actually issued for the number; any other value is
        // typed as given.
        for (char c : (code == null ? LoginArea.last().imageCode(PHONE) : code).toCharArray()) {
            input.setText(String.valueOf(c));
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
        return dialog;
    }

    @Test
    public void phoneAndSmsCodeOpenTheHome() throws Exception {
        PhoneLoginActivity phoneLogin = phoneScreen(PHONE);
        VerificationCodeDialog dialog = enterImageCode(null);
        waitFor(() -> !dialog.isShowing());
        // The SMS code is read from the login area after the dialog closes, since that is when the
        // SMS is sent.
        type(phoneLogin.findViewById(R.id.et_input_verification), LoginArea.last().smsCode(PHONE));
        phoneLogin.findViewById(R.id.tv_login).performClick();
        assertHomeOpensWithSession(phoneLogin);
        assertEquals("student01", PreferencesUtils.getLoginAccount(phoneLogin));
    }

    @Test
    public void wrongImageCodeSendsNoSmsAndShowsANewPicture() throws Exception {
        phoneScreen(PHONE);
        VerificationCodeDialog dialog = enterImageCode("0000");
        // Two image-code requests, the first picture and a refresh after the wrong code, show that
        // a new picture was fetched.
        waitFor(() -> server.requests().stream().filter(r -> r.path.equals(IMAGE_CODE)).count() == 2);
        assertTrue(dialog.isShowing());
        // The first code cell is cleared for a new try.
        assertEquals("", ((TextView) dialog.findViewById(R.id.tv_code1)).getText().toString());
        // No SMS code was issued for the number.
        assertNull(LoginArea.last().smsCode(PHONE));
    }

    @Test
    public void badPhoneNumberOpensNoImageCode() {
        // A ten-digit number fails the check on the device.
        phoneScreen("2380013800");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // No image-code dialog was created at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
