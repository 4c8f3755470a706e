package com.pribetia.live.util;

import static com.pribetia.life.views.WebPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribetia.live.BztLiveSdk;
import com.pribetia.live.R;
import com.pribetia.live.common.UserProperty;
import com.pribetia.live.views.activity.BztLiveRoomActivity;
import com.pribetia.live.views.widget.LoadingLiveProgressDialog;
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

import java.lang.reflect.Field;
import java.time.Duration;

/** Entering a live room through BztLiveEnterUtils against the stand-in live and IM servers. */
@RunWith(RobolectricTestRunner.class)
public class BztLiveEnterUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private BztLiveEnterUtils enter;

    @Before
    public void setUp() throws Exception {
        freshClickGuard();
        server = StubServer.start();
        BztLiveSdk.initBaseUrl(server.base() + "/");
        enter = BztLiveEnterUtils.getInstance(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        freshClickGuard();
    }

    /**
     * The fast-click guard as a new process finds it: each test's clock starts again from zero,
     * while the guard is one object for every test of the run.
     */
    public static void freshClickGuard() throws Exception {
        // lastClickTime is private and has no setter, so reflection resets it on the singleton.
        Field last = ItemClickManagerUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(ItemClickManagerUtils.getInstance(), 0);
    }

    /** A second later than the last entry, past the fast-click guard. */
    private static void later() {
        // Idling for two seconds moves Robolectric's clock, which is the clock the guard compares
        // against.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void enterById(long roomId, String userCode, String appKey) {
        later();
        UserProperty user = new UserProperty();
        user.setUserName("学生");
        user.setUserCode(userCode);
        user.setUserRole(20);
        enter.enterBztLive(roomId, user, 1001, appKey, null, null);
    }

    /**
     * getNextStartedActivity removes the intent it returns. The lambda stores it in a one-element
     * array because a lambda cannot assign a local variable.
     */
    private Intent awaitRoom() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(BztLiveRoomActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void enteringByRoomIdOpensTheRoomScreen() throws Exception {
        enterById(9001, "s2001", "k-1001-live");
        Intent room = awaitRoom();
        assertEquals(9001, room.getLongExtra("roomId", 0));
        assertEquals("@live_9001", room.getStringExtra("groupId"));
        assertEquals("s2001", room.getStringExtra("user_code"));
    }

    @Test
    public void enteringByJoinCodeTakesRoomAndUserFromTheServer() throws Exception {
        later();
        // The join code alone decides the room and the user: the test expects room 9001 and user
        // s2002 from the stub, and the code to have been sent as the joinCode query parameter.
        enter.enterBztLiveByJoinCode("JC9001S", "访客", null, null);
        Intent room = awaitRoom();
        assertEquals(9001, room.getLongExtra("roomId", 0));
        assertEquals("s2002", room.getStringExtra("user_code"));
        assertEquals("JC9001S", server.last("/bzt/live/api/message/chat/room/joinCode/authentication").query.get("joinCode"));
    }

    @Test
    public void noUserOrNoNetworkStopsEntryBeforeAnyRequest() throws Exception {
        later();
        // A null user stops the entry with a toast. The network is then removed, so a valid user
        // is stopped too, and the user-code lookup is never requested.
        enter.enterBztLive(9001, null, 1001, "k-1001-live", null, null);
        assertEquals("用户信息有误", toastText());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        enterById(9001, "s2001", "k-1001-live");
        assertEquals("当前网络不可用", toastText());
        assertNull(server.last("/bzt/live/api/setting/user/get/code"));
    }

    /** The latest toast's text; blankj's ToastUtils shows it in its own view. */
    private static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        // A toast with no custom view carries its text directly. Otherwise the text is in the view
        // itself or in its android.R.id.message child.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        View view = toast.getView();
        return ((TextView) (view instanceof TextView ? view : view.findViewById(android.R.id.message))).getText().toString();
    }

    @Test
    public void eachRefusalShowsItsDialogAndOpensNoRoom() throws Exception {
        // Each pair of user and room is seeded on the stub to be refused in a different way. The
        // last case is the teacher's join code, and no refusal may start a room screen.
        enterById(9001, "stu_kicked", "k-1001-live");
        assertEquals("您已被请出直播间，请联系老师处理", awaitRefusal());
        enterById(9004, "s2001", "k-1001-live");
        assertEquals("该直播课室已满员", awaitRefusal());
        enterById(9002, "s2001", "k-1001-live");
        assertEquals("直播已结束", awaitRefusal());
        enterById(9003, "s2001", "k-1001-live");
        assertEquals("未到允许进入时间", awaitRefusal());
        enterById(9005, "s2001", "k-1001-live");
        assertEquals("该终端暂不支持", awaitRefusal());
        later();
        enter.enterBztLiveByJoinCode("JC9001T", "老师", null, null);
        assertEquals("主讲请使用PC客户端", awaitRefusal());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Holds the last refusal seen. Dialogs stay "latest" until a new one appears, so awaitRefusal
     * waits for one that differs from this.
     */
    private Dialog refused;

    /** The text of the next refusal dialog the entry shows. */
    private String awaitRefusal() throws InterruptedException {
        Dialog before = refused;
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != before);
        refused = ShadowDialog.getLatestDialog();
        return ((MaterialDialog) refused).getContentView().getText().toString();
    }

    @Test
    public void wrongSignIsRefusedAndRetryResumesAtTheFailedStep() throws Exception {
        // The wrong app key fails the sign check before room authentication is requested. The
        // failure panel of the loading dialog shows the reason.
        enterById(9001, "s2001", "not-the-key");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingLiveProgressDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_fail_result).getVisibility() == View.VISIBLE);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("签名校验失败", ((TextView) loading.findViewById(R.id.tv_fail_reason)).getText().toString());
        assertNull(server.last("/bzt/live/api/message/chat/room/authentication"));

        // The host puts the right key in and the user taps retry: entry goes on from the version check.
        BztLiveSdk.setPartnerInfo(1001, "k-1001-live");
        loading.findViewById(R.id.btn_retry).performClick();
        assertEquals(9001, awaitRoom().getLongExtra("roomId", 0));
        // The counts show where retry resumes: the user-code lookup ran once, and the version
        // check ran twice, once per attempt.
        assertEquals(1, count("/bzt/live/api/setting/user/get/code"));
        assertEquals(2, count("/bzt/live/api/app/ver/check"));
    }

    private long count(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }
}
