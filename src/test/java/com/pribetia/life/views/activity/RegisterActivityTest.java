/*
 * Robolectric tests that fill in RegisterActivity's form, work its bottom-menu pickers, card-type
 * screen and image-code dialog, and register through StubServer. requestSmsCode reads the image
 * code and the sent SMS from RegisterArea, so a test can type the right code or a wrong one. A
 * successful registration is proven by logging in through AccountSteps.logIn, which returns null
 * on success and otherwise the error text shown. setUp starts the server before building the
 * screen, and tearDown stops it.
 */
package com.pribetia.life.views.activity;

import static com.pribetia.life.views.activity.AccountSteps.logIn;
import static com.pribetia.life.views.activity.AccountSteps.type;
import static com.pribetia.life.views.WebPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pribetia.life.R;
import com.pribetia.life.views.widget.VerificationCodeDialog;
import com.pribetia.stub.RegisterArea;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering through the screen (pickers, card type, image and SMS codes) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * The phone number under which RegisterArea is asked for the image code and the sent SMS.
     */
    private static final String PHONE = "13700137000";
    /**
     * The register path; server.last(REGISTER) being null shows that no register request was sent.
     */
    private static final String REGISTER = "/longlife/public/register/registerUser";

    private StubServer server;
    private RegisterActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The password is typed into both password fields so that the confirmation matches; an empty
     * string leaves a field empty.
     */
    private void fill(String account, String password, String name, String phone, String smsCode) {
        type(screen.findViewById(R.id.et_account), account);
        type(screen.findViewById(R.id.et_password), password);
        type(screen.findViewById(R.id.et_sure_password), password);
        type(screen.findViewById(R.id.et_name), name);
        type(screen.findViewById(R.id.et_input_phone), phone);
        type(screen.findViewById(R.id.et_input_verification), smsCode);
    }

    /** Opens a picker row and taps the entry showing text. */
    private void pick(int row, String text) {
        screen.findViewById(row).performClick();
        // Lets the menu fragment's transaction run so that it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is a DialogFragment tagged BottomMenuListDialog; the first child of its content
        // view is the list whose children are the entries.
        Dialog menu = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BottomMenuListDialog")).getDialog();
        ViewGroup list = (ViewGroup) menu.findViewById(android.R.id.content);
        list = (ViewGroup) list.getChildAt(0);
        // Taps each entry whose text equals text; with no match nothing is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(text)) {
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card type screen the row opens, with a tap on name; its result goes back to the form. */
    private void chooseCardType(String name) {
        screen.findViewById(R.id.tv_post_card_type).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        CardTypeActivity cards = Robolectric.buildActivity(CardTypeActivity.class, started).setup().get();
        RecyclerView list = cards.findViewById(R.id.rcy_card_type);
        // measure(0, 0) measures with UNSPECIFIED in both directions, and the 4000-pixel height
        // gives the list room to create rows for the loop to search.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tv_item_card_type_name);
            if (row.getText().toString().equals(name)) {
                row.performClick();
            }
        }
        // Tapping a row finishes the card screen with a result.
        assertTrue(cards.isFinishing());
        // Delivers the card screen's result to the form, as the system would on return.
        shadowOf(screen).receiveResult(started, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
    }

    /** Get code: the image-code dialog, the code on its picture, then the SMS code the phone receives. */
    private String requestSmsCode() throws Exception {
        screen.findViewById(R.id.tv_get_verification).performClick();
        VerificationCodeDialog dialog = (VerificationCodeDialog) ShadowDialog.getLatestDialog();
        ImageView picture = dialog.findViewById(R.id.iv_verify_pic);
        // The picture appears once the image-code request has come back from the server.
        waitFor(() -> picture.getDrawable() != null);
        EditText input = dialog.findViewById(R.id.et_code);
        // RegisterArea gives the image code the server issued for PHONE; it is entered one
        // character per setText call.
        for (char c : RegisterArea.last().imageCode(PHONE).toCharArray()) {
            input.setText(String.valueOf(c));
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> !dialog.isShowing());
        // After the dialog closes, the get-code button is disabled, which shows the SMS request
        // was made.
        assertFalse(screen.findViewById(R.id.tv_get_verification).isEnabled());
        return RegisterArea.last().sentSms(PHONE);
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        // Choosing the teacher type makes the teacher-only section visible, as the next assertion
        // checks.
        pick(R.id.tv_account_type, "教师用户");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_teacher_account).getVisibility());
        pick(R.id.tv_sex, "女");
        pick(R.id.tv_address, "娄葑街道");
        pick(R.id.tv_educational, "本科");
        assertEquals("本科", ((TextView) screen.findViewById(R.id.tv_educational)).getText().toString());
        chooseCardType("护照");
        assertEquals("护照", ((TextView) screen.findViewById(R.id.tv_post_card_type)).getText().toString());
        type(screen.findViewById(R.id.et_post_card), "E12345678");
        fill("learner03", "Learn@2025", "王芳", PHONE, "");
        // With an empty SMS code the submit button stays disabled.
        assertFalse(screen.findViewById(R.id.tv_sure).isEnabled());
        type(screen.findViewById(R.id.et_input_verification), requestSmsCode());
        assertTrue(screen.findViewById(R.id.tv_sure).isEnabled());

        screen.findViewById(R.id.tv_sure).performClick();
        waitFor(screen::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // After success the screen starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The card number typed into et_post_card is sent as certificateNo.
        assertEquals("E12345678", server.last(REGISTER).param("certificateNo"));
        // logIn returns null on success, so the new account can log in.
        assertNull(logIn(screen, "learner03", "Learn@2025"));
    }

    @Test
    public void aWrongSmsCodeGetsTheServersMessage() throws Exception {
        fill("learner03", "Learn@2025", "王芳", PHONE, "");
        String sent = requestSmsCode();
        // Changes only the first digit: a leading 9 becomes 0 and anything else becomes 9, so the
        // typed code always differs from the sent one; 123456 becomes 923456.
        type(screen.findViewById(R.id.et_input_verification), (sent.charAt(0) == '9' ? "0" : "9") + sent.substring(1));
        screen.findViewById(R.id.tv_sure).performClick();
        // Waits until the register request has reached the server and a toast is showing.
        waitFor(() -> server.last(REGISTER) != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("短信验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The login error shows that no account was created.
        assertEquals("用户名或密码错误", logIn(screen, "learner03", "Learn@2025"));
    }

    @Test
    public void theFormsChecksStopBeforeAnyRequest() {
        // An empty account keeps the submit button disabled.
        fill("", "Learn@2025", "王芳", PHONE, "123456");
        assertFalse(screen.findViewById(R.id.tv_sure).isEnabled());

        // A ten-digit phone still enables submit; the format is checked only when tapped.
        fill("learner03", "Learn@2025", "王芳", "2370013700", "123456");
        assertTrue(screen.findViewById(R.id.tv_sure).isEnabled());
        screen.findViewById(R.id.tv_sure).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // The get-code button checks the phone format too, and an empty phone gets its own toast.
        screen.findViewById(R.id.tv_get_verification).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(screen.findViewById(R.id.et_input_phone), "");
        screen.findViewById(R.id.tv_get_verification).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        fill("learner03", "Learn@2025", "王芳", PHONE, "123456");
        // Seventeen characters fail the identity-card check; the eighteen-character value typed
        // next passes it.
        type(screen.findViewById(R.id.et_post_card), "32010219900101123");
        screen.findViewById(R.id.tv_sure).performClick();
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
        type(screen.findViewById(R.id.et_post_card), "320102199001011234");
        type(screen.findViewById(R.id.et_mail), "wang.example");
        screen.findViewById(R.id.tv_sure).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        // No dialog opened and no register request was sent, so every check here stops the form
        // before any request.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(server.last(REGISTER));
    }
}
