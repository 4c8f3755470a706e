/*
 * Exercises the change-password screen that checks the old password instead of a phone code. setUp
 * logs teacher02 in before building the screen, so the screen acts for a signed-in user. Each test
 * types old, new and confirmation passwords and taps the button. The tests check a successful
 * change by logging in with both passwords, a mismatch caught before any request, and the server's
 * refusal of a wrong old password.
 */
package com.pribetia.life.views.activity;

import static com.pribetia.life.views.activity.AccountSteps.logIn;
import static com.pribetia.life.views.activity.AccountSteps.type;
import static com.pribetia.life.views.WebPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pribetia.life.R;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Changing the logged-in user's password with the old one, through the screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindPassWordNoPhoneNumVerifyActivityTest {

    /**
     * Path of the password-change request; the mismatch test expects none.
     */
    private static final String PATH = "/longlife/share/user/modifyLoginPwd";

    private StubServer server;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Logs in through the application context because the screen does not exist yet and needs
        // a signed-in session when it is built.
        assertNull(logIn(RuntimeEnvironment.getApplication(), "teacher02", "Teach#2024"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPassWordNoPhoneNumVerifyActivity.class);
        screen = Robolectric.buildActivity(FindPassWordNoPhoneNumVerifyActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void submit(String oldPwd, String newPwd, String confirm) {
        type(screen.findViewById(R.id.et_pwd_old), oldPwd);
        type(screen.findViewById(R.id.et_pwd_new), newPwd);
        type(screen.findViewById(R.id.et_pwd_new_confirm), confirm);
        screen.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void theNewPasswordReplacesTheOldOne() throws Exception {
        // The confirm button starts disabled while the fields are empty, and becomes usable once
        // they are filled.
        assertFalse(screen.findViewById(R.id.tv_sure).isEnabled());
        submit("Teach#2024", "Teach#2025", "Teach#2025");
        waitFor(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The old password is now refused with the server's message, and the new one logs in.
        assertEquals("用户名或密码错误", logIn(screen, "teacher02", "Teach#2024"));
        assertNull(logIn(screen, "teacher02", "Teach#2025"));
    }

    @Test
    public void mismatchedNewPasswordsSendNothing() {
        submit("Teach#2024", "Teach#2025", "Teach#2026");
        assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
        // The mismatch is caught before any request is made.
        assertNull(server.last(PATH));
    }

    @Test
    public void aWrongOldPasswordGetsTheServersMessageAndStays() throws Exception {
        submit("Teach#2000", "Teach#2025", "Teach#2025");
        // Waiting for the request as well as the toast makes sure the message checked comes from
        // the server's reply.
        waitFor(() -> server.last(PATH) != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // A refused change leaves the screen open for another try.
        assertTrue(!screen.isFinishing());
    }
}
