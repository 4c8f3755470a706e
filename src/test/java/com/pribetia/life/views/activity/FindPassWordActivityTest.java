/*
 * Exercises the forgotten-password screen of FindPassWordActivity against the stub server.
 * verifyPhone completes step one: it solves the image code read back from the login area, types
 * the SMS code the register area recorded as sent, and waits for step two to show. The tests then
 * cover a successful reset checked by logging in with both passwords, mismatched confirmation that
 * never reaches the server, and a wrong SMS code that keeps step one. The screen is rebuilt and
 * the server restarted for every test.
 */
package com.pribetia.life.views.activity;

import static com.pribetia.life.views.activity.AccountSteps.logIn;
import static com.pribetia.life.views.activity.AccountSteps.type;
import static com.pribetia.life.views.WebPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pribetia.life.R;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.views.widget.VerificationCodeDialog;
import com.pribetia.stub.LoginArea;
import com.pribetia.stub.RegisterArea;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Resetting a forgotten password by phone through the two-step screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindPassWordActivityTest {

    private static final String PHONE = "13800138000";
    /**
     * Path of the password-change request, used to check that a mismatch sends nothing.
     */
    private static final String CHANGE = "/aep/eduplat-api-service/login/changePwdByModifyCode";

    private StubServer server;
    private FindPassWordActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The screen is started with changeType set to 0, the only value these tests use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPassWordActivity.class).putExtra("changeType", 0);
        screen = Robolectric.buildActivity(FindPassWordActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Step one: image code, the SMS code the phone receives, next step. */
    private void verifyPhone() throws Exception {
        type(screen.findViewById(R.id.et_phone_num), PHONE);
        screen.findViewById(R.id.tv_get_verification).performClick();
        VerificationCodeDialog dialog = (VerificationCodeDialog) ShadowDialog.getLatestDialog();
        ImageView picture = dialog.findViewById(R.id.iv_verify_pic);
        // The picture appears only once the image code has been generated, so the code can be read
        // from the login area after this wait.
        waitFor(() -> picture.getDrawable() != null);
        EditText input = dialog.findViewById(R.id.et_code);
        // Each character goes in through its own setText call, the way the dialog's field is fed
        // in these tests.
        for (char c : LoginArea.last().imageCode(PHONE).toCharArray()) {
            input.setText(String.valueOf(c));
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The dialog closes only after the image code is accepted and the SMS is sent, so sentSms
        // has a code to return.
        waitFor(() -> !dialog.isShowing());
        type(screen.findViewById(R.id.et_input_verification), RegisterArea.last().sentSms(PHONE));
        screen.findViewById(R.id.tv_next_step).performClick();
        // Step two's layout becoming visible shows that the server accepted the SMS code.
        waitFor(() -> screen.findViewById(R.id.ll_step_two).getVisibility() == View.VISIBLE);
    }

    private void enterNewPassword(String password, String confirm) {
        type(screen.findViewById(R.id.et_pwd_new), password);
        type(screen.findViewById(R.id.et_pwd_new_confirm), confirm);
        screen.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void theNewPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        // Logging in with the old password first shows the account works, so its later refusal
        // proves the change took effect.
        assertNull(logIn(screen, "student01", "Study@2024"));
        verifyPhone();
        enterNewPassword("Fresh@2025", "Fresh@2025");
        waitFor(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A reset clears the stored session account, and the screen sends the user to
        // LoginActivity.
        assertTrue(TextUtils.isEmpty(PreferencesUtils.getAccount(screen)));
        assertEquals("用户名或密码错误", logIn(screen, "student01", "Study@2024"));
        assertNull(logIn(screen, "student01", "Fresh@2025"));
    }

    @Test
    public void mismatchedNewPasswordsSendNothing() throws Exception {
        verifyPhone();
        enterNewPassword("Fresh@2025", "Fresh@2026");
        assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
        // No change request reached the server; the mismatch is caught on the device.
        assertNull(server.last(CHANGE));
    }

    @Test
    public void aWrongSmsCodeKeepsStepOneWithTheServersMessage() throws Exception {
        type(screen.findViewById(R.id.et_phone_num), PHONE);
        // No SMS was requested, so any typed code is one the server never sent.
        type(screen.findViewById(R.id.et_input_verification), "123456");
        screen.findViewById(R.id.tv_next_step).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("短信验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        // Step two stays hidden after the server's refusal.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_step_two).getVisibility());
    }
}
