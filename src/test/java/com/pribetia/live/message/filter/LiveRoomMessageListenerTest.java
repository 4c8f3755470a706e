package com.pribetia.live.message.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.pribetia.live.message.MessageSeqUtils;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.message.sdk.BIMManager;
import com.pribetia.message.sdk.callback.IMCallback;
import com.pribetia.message.sdk.callback.IMValueCallback;
import com.pribetia.message.sdk.config.IMSettingConfig;
import com.pribetia.message.sdk.config.SDKConfig;
import com.pribetia.message.sdk.engine.impl.tencent.TencentEngineFactory;
import com.pribetia.message.sdk.listener.IMSDKListener;
import com.pribetia.message.sdk.message.IMMessage;
import com.pribetia.message.sdk.message.MessageBody;
import com.pribetia.stub.StubServer;
import com.tencent.imsdk.v2.V2TIMManager;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The teacher's room messages reach the student's room listener through the IM, old ones dropped. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomMessageListenerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * IM callbacks write to these lists while the test thread polls them, so each list is a
     * copy-on-write list and is safe whichever thread a callback runs on.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final List<MessageBody> received = new CopyOnWriteArrayList<>();
    private StubServer server;
    private LiveRoomMessageListener listener;

    @Before
    public void setUp() throws Exception {
        Utils.init(app);
        server = StubServer.start();
        IMSettingConfig.getInstance().setBaseUrl("http://gateway.example/");
        V2TIMManager.select(new V2TIMManager());
        BIMManager im = BIMManager.getInstance();
        im.setMessageEngineFactory(new TencentEngineFactory());
        SDKConfig config = new SDKConfig();
        config.setSdkAppId("1400000001");
        im.initSDK(app, null, config, new IMSDKListener() {
            @Override public void onConnecting() { }
            @Override public void onConnectSuccess() { }
            @Override public void onConnectFailed(int code, String error) { }
            @Override public void onKickedOffline() { }
            @Override public void onUserTokenExpired() { }
        });
        // Each IM step must succeed before the next starts: token, then login, then group join.
        // next() blocks on each result in turn, so a failure fails setUp at the step that broke,
        // with the error code instead of "token" or "ok".
        im.getUserToken(app, null, "s2001", new IMValueCallback<String>() {
            @Override public void onSuccess(String token) { results.add("token"); }
            @Override public void onError(int code, String msg) { results.add(code); }
        });
        assertEquals("token", next());
        im.login("s2001", callback());
        assertEquals("ok", next());
        im.joinGroup("@live_9001", callback());
        assertEquals("ok", next());

        // The listener is bound to @live_9001, and a sequence of zero means no incoming message
        // counts as old yet.
        UserInfoUtil.getInstance(app).setGroupId("@live_9001");
        MessageSeqUtils.setMessageSequence(0);
        // The override records only the message body, decoded as JSON, so tests can check its tag,
        // content and sequence.
        listener = new LiveRoomMessageListener(app) {
            @Override
            public void onMessage(IMMessage message) {
                received.add(GsonUtils.fromJson(message.getMessageBody(), MessageBody.class));
            }
        };
        im.addSimpleMsgListener(listener);
    }

    @After
    public void tearDown() {
        BIMManager.getInstance().removeSimpleMsgListener(listener);
        MessageSeqUtils.setMessageSequence(0);
        server.stop();
    }

    @Test
    public void aTeachersRoomMessageReachesTheRoomListenerAndOlderSequencesAreDropped() throws Exception {
        // The stub's send endpoint sends the message into room 9001's group, and the IM delivers
        // it to the listener registered in setUp.
        teacherSends("BZT:MESSAGE_CLASS_CAMERA_IMG", "{\"cameraImgUrl\":\"/live/img/camera_off.png\"}");
        await(() -> received.size() == 1);
        MessageBody camera = received.get(0);
        assertEquals("BZT:MESSAGE_CLASS_CAMERA_IMG", camera.getMessageTag());
        assertTrue(camera.getMessageContent().contains("camera_off.png"));

        // as if the room's entry had seen the room up to a later sequence
        MessageSeqUtils.setMessageSequence(camera.getMessageSequence() + 1);
        teacherSends("BZT:MESSAGE_CLASS_CAMERA_IMG", "{\"cameraImgUrl\":\"/old.png\"}");
        // The two sends go out in order. The test expects the first to be dropped against the
        // raised sequence and only the second to arrive, so received grows from 1 to exactly 2.
        teacherSends("BZT:MESSAGE_CLASS_CAMERA_IMG", "{\"cameraImgUrl\":\"/new.png\"}");
        await(() -> received.size() == 2);
        assertTrue(received.get(1).getMessageContent().contains("/new.png"));
    }

    @Test
    public void aMessageOfARoomWhoseGroupIdOnlyStartsWithThisRoomsIsDropped() {
        // This message never goes through the server. Its sequence of 2000 is far above the stored
        // 0, so only the group id can cause it to be dropped.
        IMMessage other = new IMMessage();
        other.setMessageType(2);
        other.setTarget("@live_90011");
        other.setMessageBody("{\"messageTag\":\"BZT:MESSAGE_CLASS_CAMERA_IMG\",\"messageContent\":\"{}\",\"messageSequence\":2000}");
        listener.onRecvMessage(other);
        assertTrue(received.isEmpty());
    }

    private IMCallback callback() {
        return new IMCallback() {
            @Override public void onSuccess() { results.add("ok"); }
            @Override public void onError(int code, String msg) { results.add(code); }
        };
    }

    /**
     * Removes the oldest result, so the results of several callbacks are read back in the order
     * they arrived.
     */
    private Object next() {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Polls every 10 ms and idles the main looper on each pass so callbacks posted to it can run.
     * It fails with "timed out" after 10 seconds.
     */
    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void teacherSends(String tag, String content) throws Exception {
        // getOutputStream turns the request into a POST of the form.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/stub/live/room/send").openConnection();
        c.setDoOutput(true);
        // The tag's colon and the JSON's braces and quotes are URL-encoded so the form parses as
        // three fields.
        String form = "roomId=9001&tag=" + URLEncoder.encode(tag, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply is the assertion message, so a refusal from the stub shows its body.
        assertTrue(reply, reply.contains("\"code\":1"));
    }
}
