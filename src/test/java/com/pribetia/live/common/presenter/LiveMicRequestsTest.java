/*
 * Tests the microphone flow of LivePullStreamPresenter against a local StubServer. Every listener
 * callback is appended to one queue, and await() drains the main looper until the next value
 * arrives, so each request is followed by exactly one await. A real StreamingManager publishes to
 * the push address the server hands out, and the mic list is polled until it shows that publisher
 * and then empty again. Users whose push succeeded are recorded so tearDown can close their mics
 * before the server stops.
 */
package com.pribetia.live.common.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.pribetia.live.BztLiveSdk;
import com.pribetia.live.common.interfaces.IMicHelpListener;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.model.CloseMicResModel;
import com.pribetia.live.model.MicConnectListModel;
import com.pribetia.live.model.MicPullStreamModel;
import com.pribetia.live.model.MicPushStreamModel;
import com.pribetia.stub.StubServer;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.StreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Going on mic: the push address, the mic list and another user's pull address, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveMicRequestsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback results in arrival order; await() removes from the front, so a test must consume
     * every value it causes or later reads get the wrong one.
     */
    private final List<Object> seen = new ArrayList<>();
    /**
     * User codes given a push address in room 9001, closed one by one in tearDown.
     */
    private final List<String> closed = new ArrayList<>();
    private StubServer server;
    private LivePullStreamPresenter presenter;

    @Before
    public void setUp() throws Exception {
        Utils.init(app);
        server = StubServer.start();
        BztLiveSdk.initBaseUrl("http://live.example/");
        BztLiveSdk.setPartnerInfo(1001, "k-1001-live");
        LiveSettingConfig.getInstance().setJoinCode("");
        UserInfoConfig.getInstance().setServerToken(null);
        // Each callback only queues its argument, so a success model and a failure message arrive
        // through the same await() and the test tells them apart by casting.
        presenter = new LivePullStreamPresenter(app, new IMicHelpListener() {
            @Override public void onGetMicPullList(MicPullStreamModel model) { seen.add(model); }
            @Override public void onGetMicPullFail(String message) { seen.add(message); }
            @Override public void onMicPushSuc(MicPushStreamModel model) { seen.add(model); }
            @Override public void onMicPushFail(String message) { seen.add(message); }
            @Override public void onGetMicConnectList(MicConnectListModel model) { seen.add(model); }
            @Override public void onCloseLinkMic(CloseMicResModel model) { seen.add(model); }
            @Override public void onCheckMicConnectList(MicConnectListModel model) { seen.add(model); }
        });
    }

    @After
    public void tearDown() {
        // Waits for each close reply before sending the next, so the replies do not pile up in
        // seen.
        for (String user : closed) {
            presenter.closeMic(9001, user);
            await();
        }
        server.stop();
    }

    @Test
    public void aPushedMicJoinsTheListOthersPullItAndItLeavesWhenThePushStops() {
        presenter.getMicPushStream(9001, 20, "s2001", "学生甲", -1);
        MicPushStreamModel push = (MicPushStreamModel) await();
        // Recorded right after the push succeeds, so tearDown still closes this mic if a later
        // assertion fails.
        closed.add("s2001");
        assertEquals(0, push.getData().getFlagMicOff());
        assertTrue(push.getData().getPushFlowAddress(), push.getData().getPushFlowAddress().startsWith("rtmp://127.0.0.1:"));

        presenter.getMicConnectList(9001);
        // Having a push address does not put the user on the list; the list stays empty until a
        // stream actually reaches the server.
        assertEquals(0, ((MicConnectListModel) await()).getData().size());

        List<StreamingState> states = new ArrayList<>();
        // A real publisher pointed at the push address the server returned, which must start with
        // the local rtmp address asserted above.
        StreamingManager manager = new StreamingManager(app, AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC);
        manager.setStreamingStateListener((state, extra) -> states.add(state));
        StreamingProfile profile = new StreamingProfile();
        try {
            profile.setPublishUrl(push.getData().getPushFlowAddress());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The listener records every state change, so the last entry is the state after the most
        // recent call.
        manager.prepare(profile);
        assertTrue(manager.startStreaming());
        assertEquals(StreamingState.STREAMING, states.get(states.size() - 1));
        // After streaming starts, one 64-byte frame of zeros is fed in; the list is then polled
        // until it holds this user.
        manager.inputAudioFrame(new byte[64], System.nanoTime(), false);

        // Joining happens asynchronously on the server, so the list is re-queried rather than read
        // once.
        MicConnectListModel list = awaitList(1);
        assertEquals("s2001", list.getData().get(0).getUserCode());
        presenter.getMicPullStream(9001, "s2001");
        MicPullStreamModel pull = (MicPullStreamModel) await();
        assertEquals("学生甲", pull.getData().getUserName());
        // The pull address is built from the StubServer's own base plus room and user code, for
        // example room 9001 and s2001 give /stub/live/mic/9001/s2001.flv.
        assertEquals(server.base() + "/stub/live/mic/9001/s2001.flv", pull.getData().getMic().getRtmpUrl());

        manager.stopStreaming();
        assertEquals(StreamingState.SHUTDOWN, states.get(states.size() - 1));
        // After the publisher shuts down, the list must drain back to zero users within the
        // polling deadline.
        awaitList(0);
    }

    @Test
    public void aFullRoomRefusesThePushWithTheSeatsFullText() {
        // Four accepted pushes, s300 to s303, each checked to succeed before the next is sent;
        // each is added to closed for tearDown.
        for (int i = 0; i < 4; i++) {
            presenter.getMicPushStream(9001, 20, "s30" + i, "学生" + i, -1);
            closed.add("s30" + i);
            assertTrue(await() instanceof MicPushStreamModel);
        }
        presenter.getMicPushStream(9001, 20, "s3099", "学生", -1);
        // The fifth user is refused through onMicPushFail, and the whole message text is compared,
        // including the trailing (0).
        assertEquals("连麦人数已满，请稍后再试。(0)", await());
    }

    /**
     * Re-requests the mic list of room 9001 until it has the wanted size; once ten seconds have
     * passed the last list is asserted, so a timeout fails with the size actually seen. Each round
     * also waits inside await().
     */
    private MicConnectListModel awaitList(int size) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            presenter.getMicConnectList(9001);
            MicConnectListModel list = (MicConnectListModel) await();
            if (list.getData().size() == size || System.currentTimeMillis() > deadline) {
                assertEquals(size, list.getData().size());
                return list;
            }
        }
    }

    /**
     * Runs pending main-looper tasks, where the presenter's callbacks are delivered, and returns
     * the oldest queued value; it checks every 10 ms and fails after ten seconds with nothing.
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
}
