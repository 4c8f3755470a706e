/*
 * Tests the room requests of the live SDK against a local StubServer: pull stream lines, room
 * info, presence and network reports, token loss and the join-code room check. Results reach the
 * test through a shared queue filled by presenter listeners, LiveBaseDisposableObserver callbacks
 * or ObservableManager observers, and await() idles the main looper until the next one arrives.
 * teacherSends posts a room message to the server to change room state mid-test, and each such
 * change is undone or checked before the test ends. Observers registered in ObservableManager are
 * cleared after each test.
 */
package com.pribetia.live.common.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.pribetia.http.base.BaseEntity;
import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.live.LiveRoomFixture;
import com.pribetia.live.BztLiveSdk;
import com.pribetia.live.common.biz.LiveMessageBiz;
import com.pribetia.live.common.interfaces.ILivePullListener;
import com.pribetia.live.common.observer.LiveBaseDisposableObserver;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.manager.ObserversResultCall;
import com.pribetia.live.model.PullStreamModel;
import com.pribetia.live.model.RoomCheckResEntity;
import com.pribetia.live.model.RoomInfoEntity;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The room's requests (pull streams, room info, presence, network report, room check) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomRequestsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Values from every kind of callback in arrival order; await() takes from the front.
     */
    private final List<Object> seen = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Utils.init(app);
        server = StubServer.start();
        BztLiveSdk.initBaseUrl("http://live.example/");
        BztLiveSdk.setPartnerInfo(1001, "k-1001-live");
        LiveSettingConfig.getInstance().setJoinCode("");
        UserInfoConfig.getInstance().setServerToken(null);
        // Every test here acts as user s2001.
        UserInfoConfig.getInstance().setUserCode("s2001");
    }

    @After
    public void tearDown() {
        // ObservableManager is reached through getInstance, so observers registered by one test
        // would otherwise still fire in the next.
        ObservableManager.getInstance().clearAllObserver();
        server.stop();
    }

    @Test
    public void pullStreamsGiveEveryLineWhileLiveAndClassOverOnceTheTeacherEndsIt() throws Exception {
        LivePullStreamPresenter presenter = new LivePullStreamPresenter(app, new ILivePullListener() {
            @Override public void onGetPullStreamSuc(int type, PullStreamModel model) { seen.add(model); }
            @Override public void onPullStreamFailed(String message) { seen.add(message); }
            @Override public void onGetScreenDataSuc(PullStreamModel model) { }
            @Override public void onGetCameraDataSuc(PullStreamModel model) { }
        });
        presenter.getPullStreamData(1, 9001, "s2001", "s2001");
        PullStreamModel model = (PullStreamModel) await();
        // Room 9001 is expected to have two lines: the screen stream from the first and the camera
        // stream from the second, both under the server's base address.
        assertEquals(2, model.getData().size());
        assertEquals(server.base() + "/live/stream/9001/line1/screen.flv", model.getData().get(0).getScreen().getRtmpUrl());
        assertEquals(server.base() + "/live/stream/9001/line2/camera.flv", model.getData().get(1).getCamera().getRtmpUrl());

        // Once class is over the presenter is expected to broadcast under this flag instead of
        // calling the pull listener, so the flag is queued in seen.
        ObservableManager.getInstance().registerObserver("liveOfflineClassDistribute",
                (ObserversResultCall) (flag, params) -> seen.add(flag));
        // flagOn 0 ends the class in room 9001 before the second pull request.
        teacherSends(9001, "BZT:MESSAGE_CLASS_STATE", "{\"flagOn\":0}");
        try {
            presenter.getPullStreamData(1, 9001, "s2001", "s2001");
            // The offline broadcast comes back in place of a PullStreamModel, and a toast is shown
            // alongside it.
            assertEquals("liveOfflineClassDistribute", await());
            assertEquals("下课了", LiveRoomFixture.toastText());
            // The room info status read after the class was ended; 20 is expected once it is
            // turned back on.
            assertEquals(30, roomInfo().getData().getStatus());
        } finally {
            // Turns the class back on whether or not the assertions above pass.
            teacherSends(9001, "BZT:MESSAGE_CLASS_STATE", "{\"flagOn\":1}");
        }
        assertEquals(20, roomInfo().getData().getStatus());
    }

    @Test
    public void presenceAndNetworkReportsReachTheServer() {
        LiveMessageBiz biz = new LiveMessageBiz(app);
        // Each report returns a BaseEntity whose code is checked, and the server records the form
        // fields it received, so the request body itself can be checked.
        biz.userOnline(9001, "s2001", observer());
        assertEquals(1, ((BaseEntity) await()).getCode());
        assertEquals("s2001", server.last("/bzt/live/api/message/onLine").form.get("uid"));
        biz.confirmOnline(9001, "s2001", observer());
        // Consumes the confirm reply so nothing is left in seen; only the recorded roomId is
        // checked.
        await();
        assertEquals("9001", server.last("/bzt/live/api/room/confirm/online").form.get("roomId"));

        // Built with a null listener, so no result reaches seen; instead the test idles the looper
        // until the server has recorded the request, or ten seconds pass.
        new LiveReportPresenter(app, null).saveUserNetwork(9001, "s2001", "350.0");
        long deadline = System.currentTimeMillis() + 10000;
        while (server.last("/bzt/live/api/room/save/user/network") == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("350.0", server.last("/bzt/live/api/room/save/user/network").form.get("userNetwork"));
    }

    @Test
    public void aSessionTheServerNoLongerHoldsIsBroadcastAsTokenInvalid() {
        ObservableManager.getInstance().registerObserver("liveTokenInvalid",
                (ObserversResultCall) (flag, params) -> seen.add(flag));
        // A token of this form is one the server does not hold for user s2001.
        UserInfoConfig.getInstance().setServerToken("gone:s2001");
        new LiveMessageBiz(app).getRoomInfo(9001, new LiveBaseDisposableObserver<RoomInfoEntity>() {
            @Override public void onSuccess(RoomInfoEntity e) { seen.add(e); }
            @Override public void onError(ExceptionHandle.ResponseThrowable e) { seen.add(e.code); }
        });
        // The token-invalid broadcast is expected to arrive before the request's onError, which
        // then carries the server's error code.
        assertEquals("liveTokenInvalid", await());
        assertEquals(700100004, await());
    }

    @Test
    public void theJoinCodeFailsTheRoomCheckOnceTheTeacherChangesIt() throws Exception {
        // The code used for the room check; after the teacher's token change the same code must no
        // longer pass.
        LiveSettingConfig.getInstance().setJoinCode("JC9001S");
        LiveMessageBiz biz = new LiveMessageBiz(app);
        biz.roomCheck(new LiveBaseDisposableObserver<RoomCheckResEntity>() {
            @Override public void onSuccess(RoomCheckResEntity e) { seen.add(e.getCode()); }
        });
        assertEquals(1, await());
        teacherSends(9001, "BZT:MESSAGE_SYS_TOKEN_CHANGE", "");
        biz.roomCheck(new LiveBaseDisposableObserver<RoomCheckResEntity>() {
            @Override public void onSuccess(RoomCheckResEntity e) { seen.add(e.getCode()); }
        });
        // Only a result other than 1 is required, not any particular code.
        assertTrue((int) await() != 1);
    }


    /**
     * Fetches room 9001's info and waits for it; onError is not overridden, so a failure shows up
     * as a timeout in await().
     */
    private RoomInfoEntity roomInfo() {
        new LiveMessageBiz(app).getRoomInfo(9001, new LiveBaseDisposableObserver<RoomInfoEntity>() {
            @Override public void onSuccess(RoomInfoEntity e) { seen.add(e); }
        });
        return (RoomInfoEntity) await();
    }

    /**
     * An observer that only queues successes, typed to the entity the caller expects.
     */
    private <T extends BaseEntity> LiveBaseDisposableObserver<T> observer() {
        return new LiveBaseDisposableObserver<T>() {
            @Override public void onSuccess(T e) { seen.add(e); }
        };
    }

    /**
     * Runs pending main-looper tasks and returns the oldest queued value, checking every 10 ms and
     * failing after ten seconds.
     */
    private Object await() {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!seen.isEmpty()) {
                return seen.remove(0);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("nothing arrived");
    }

    /** The teacher's side: a room message through the stand-in server. */
    private void teacherSends(long roomId, String tag, String content) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/stub/live/room/send").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Tag and content are URL-encoded because they hold colons, braces and quotes; roomId is a
        // number and goes in as is.
        String form = "roomId=" + roomId + "&tag=" + URLEncoder.encode(tag, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the body sends the request; HttpURLConnection throws here if the server answers
        // with an error status.
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The server must report code 1, otherwise the reply text is shown in the failure.
        assertTrue(reply, reply.contains("\"code\":1"));
    }
}
