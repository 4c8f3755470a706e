/*
 * Tests the entry steps of LiveVerifyPresenter against a local StubServer: the entry check, the
 * version check, authentication by room and user, and entry by join code. One Steps object serves
 * as all three listeners, records each callback by name and hands it back through await(name), so
 * a test waits for the exact step it expects. Each call uses a new presenter with the same Steps.
 * The server records what it received, so the tests check both the reply and the request's query
 * and form fields.
 */
package com.pribetia.live.common.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.pribetia.live.BztLiveSdk;
import com.pribetia.live.common.interfaces.IEnterLiveCheckListener;
import com.pribetia.live.common.interfaces.IJoinCodeCheckListener;
import com.pribetia.live.common.interfaces.ILiveVerifyListener;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.factory.TokenFactory;
import com.pribetia.live.model.LiveAuthModel;
import com.pribetia.live.model.LiveEnterRoomCheckEntity;
import com.pribetia.live.model.RoomJoinCodeDetailEntity;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The entry steps of the live SDK against the stand-in live server. */
@RunWith(RobolectricTestRunner.class)
public class LiveVerifyPresenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The only recorder for every presenter in a test, so unconsumed events from one call stay
     * visible to the next.
     */
    private final Steps steps = new Steps();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Utils.init(app);
        server = StubServer.start();
        BztLiveSdk.initBaseUrl("http://live.example/");
        BztLiveSdk.setPartnerInfo(1001, "k-1001-live");
        LiveSettingConfig.getInstance().setJoinCode("");
        // A null server token means the first requests carry no token; the first test later sets
        // one to see it sent.
        UserInfoConfig.getInstance().setServerToken(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LiveVerifyPresenter presenter() {
        return new LiveVerifyPresenter(app, steps, steps, steps);
    }

    /**
     * Authenticates the given user in the given room with the same fixed remaining arguments and
     * returns the data of the authSuc reply; a refusal shows up as a timeout naming the events
     * seen.
     */
    private LiveAuthModel.DataEntity authenticate(long roomId, String userCode) {
        presenter().authenticate(roomId, userCode, 20, 30, "学生", "img/a1.jpg", null);
        return ((LiveAuthModel) steps.await("authSuc")).getData();
    }

    @Test
    public void signedPartnerPassesEachStepAndLaterRequestsCarryTheServerToken() {
        presenter().getEnterLiveCheckInfo();
        LiveEnterRoomCheckEntity check = (LiveEnterRoomCheckEntity) steps.await("getCheckInfoSuc");
        assertEquals("/logo/live_logo.png", check.getData().getLogoURL());
        assertEquals(1, check.getData().getFlagAllowLogo());

        presenter().versionCheck("2.3.4.2", 30);
        steps.await("versionCheckSuc");

        LiveAuthModel.DataEntity auth = authenticate(9001, "s2001");
        assertEquals(0, auth.getLiveAuthStatus());
        assertEquals("@live_9001", auth.getGroupId());
        assertEquals("1400000001", auth.getImAppId());
        assertEquals(12, auth.getMessageSequence());
        StubServer.Request sent = server.last("/bzt/live/api/message/chat/room/authentication");
        // partnerId is sent in the query string and the user code in the form body.
        assertEquals("1001", sent.query.get("partnerId"));
        assertEquals("s2001", sent.form.get("liveUserCode"));

        UserInfoConfig.getInstance().setUserCode("s2001");
        // The token from authentication is stored through TokenFactory; the next request is
        // expected to send it with the user code appended, for example token abc and user s2001
        // give abc:s2001.
        UserInfoConfig.getInstance().setServerToken(TokenFactory.formatServerToken(auth.getToken()));
        presenter().versionCheck("2.3.4.2", 30);
        steps.await("versionCheckSuc");
        assertEquals(auth.getToken() + ":s2001", server.last("/bzt/live/api/app/ver/check").query.get("token"));
    }

    @Test
    public void wrongSignIsRefusedFromTheFirstStep() {
        // The same partner id with another key: both the entry check and the version check are
        // expected to fail.
        BztLiveSdk.setPartnerInfo(1001, "not-the-key");
        presenter().getEnterLiveCheckInfo();
        // Only the start of the message is compared, so any text the server adds after it does not
        // matter.
        assertTrue(((String) steps.await("getCheckInfoFail")).startsWith("签名校验失败"));
        presenter().versionCheck("2.3.4.2", 30);
        assertEquals("签名校验失败", steps.await("versionCheckFail"));
    }

    @Test
    public void olderSdkVersionIsRefused() {
        presenter().versionCheck("2.3.4.1", 30);
        assertEquals("SDK版本过低，请更新程序后再试或联系开发者。", steps.await("versionCheckFail"));
    }

    @Test
    public void roomStateGivesTheAuthStatus() {
        // Each room and user pairing is seeded in a different state, and each is expected to give
        // its own liveAuthStatus.
        assertEquals(1, authenticate(9001, "stu_kicked").getLiveAuthStatus());
        assertEquals(3, authenticate(9001, "s2003").getLiveAuthStatus());
        assertEquals(5, authenticate(9002, "s2001").getLiveAuthStatus());
        assertEquals(6, authenticate(9003, "s2001").getLiveAuthStatus());
        assertEquals(2, authenticate(9004, "s2001").getLiveAuthStatus());
        assertEquals(0, authenticate(9004, "stu_first").getLiveAuthStatus());
        assertEquals(30, authenticate(9005, "s2001").getRoomType());

        presenter().authenticate(9999, "s2001", 20, 30, "学生", "img/a1.jpg", null);
        // A room the server does not know fails through onFailed, not through authSuc.
        assertTrue(((String) steps.await("onFailed")).startsWith("直播间不存在"));
    }

    @Test
    public void joinCodeEntryTakesRoomAndUserFromTheServerAndCarriesTheCode() {
        presenter().joinCodeDetail("JC9001T");
        // A valid join code returns the room details with their role type; an unknown one fails
        // through onCheckJoinCodeFail.
        assertEquals(10, ((RoomJoinCodeDetailEntity) steps.await("onCheckJoinCodeSuc")).getData().getRoleType());
        presenter().joinCodeDetail("NOPE");
        assertTrue(((String) steps.await("onCheckJoinCodeFail")).startsWith("参加码错误"));

        LiveSettingConfig.getInstance().setJoinCode("JC9001S");
        // No room or user is passed here; the room, user code and role type in the reply come from
        // the join code set above.
        presenter().joinCodeAuthentication(30, "访客", "img/a2.jpg");
        LiveAuthModel.DataEntity auth = ((LiveAuthModel) steps.await("onJoinCodeAuthSuc")).getData();
        assertEquals(9001, auth.getRoomId());
        assertEquals("s2002", auth.getLiveUserCode());
        assertEquals(20, auth.getRoleType());
        StubServer.Request sent = server.last("/bzt/live/api/message/chat/room/joinCode/authentication");
        assertEquals("JC9001S", sent.query.get("joinCode"));
        // The join-code request carries the code itself and no sign parameter.
        assertNull(sent.query.get("sign"));

        LiveSettingConfig.getInstance().setJoinCode("EXPIRED");
        presenter().joinCodeAuthentication(30, "访客", "img/a2.jpg");
        assertTrue(((String) steps.await("onJoinCodeAuthFail")).startsWith("参加码错误"));
        // authSuc was never awaited in this test, so its absence shows the join-code path never
        // reported through the plain authentication callback.
        assertFalse(steps.events.contains("authSuc"));
    }

    /** Records what each step reports, in order, and waits on the main looper for it. */
    static class Steps implements ILiveVerifyListener, IEnterLiveCheckListener, IJoinCodeCheckListener {
        /**
         * Parallel lists: the value at each index belongs to the event at that index, and both are
         * always added and removed together.
         */
        final List<String> events = new ArrayList<>();
        final List<Object> values = new ArrayList<>();

        private void on(String event, Object value) {
            events.add(event);
            values.add(value);
        }

        Object await(String event) {
            long deadline = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                // indexOf takes the earliest unconsumed event of that name, so repeated events
                // come back in order while events of other names stay queued.
                int i = events.indexOf(event);
                if (i >= 0) {
                    events.remove(i);
                    return values.remove(i);
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // On timeout every event still waiting is listed with its value, showing what the
            // presenter reported instead.
            throw new AssertionError("no " + event + "; saw " + events + " " + values);
        }

        @Override public void versionCheckSuc() { on("versionCheckSuc", null); }
        @Override public void versionCheckFail(String m) { on("versionCheckFail", m); }
        @Override public void authSuc(LiveAuthModel m) { on("authSuc", m); }
        @Override public void onFailed(String m) { on("onFailed", m); }
        @Override public void onJoinCodeAuthSuc(LiveAuthModel m) { on("onJoinCodeAuthSuc", m); }
        @Override public void onJoinCodeAuthFail(String m) { on("onJoinCodeAuthFail", m); }
        @Override public void getCheckInfoSuc(LiveEnterRoomCheckEntity e) { on("getCheckInfoSuc", e); }
        @Override public void getCheckInfoFail(String m) { on("getCheckInfoFail", m); }
        @Override public void onCheckJoinCodeSuc(RoomJoinCodeDetailEntity e) { on("onCheckJoinCodeSuc", e); }
        @Override public void onCheckJoinCodeFail(String m) { on("onCheckJoinCodeFail", m); }
    }
}
