/*
 * Before each test, sets up BIMManager with the Tencent engine, fetches a token, logs s2001 in and
 * joins the groups of rooms 9001 and 9003, waiting on each step through a Result callback. The
 * test adds RoomFragment, a WebSocketFragment subclass that records every MessageBody passed to
 * onMessageResponse. It sends messages through the server and one straight to the listener, checks
 * that only the own room's message was recorded, then removes the fragment and checks a later
 * message is not recorded.
 */
package com.pribetia.live.views.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pribetia.live.R;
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
import org.robolectric.Robolectric;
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

/**
 * A room fragment (the chat's base) receives the room's IM messages through LiveRoomMessageListener
 * from its creation to its destruction: messages of another room's group and plain text messages
 * are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BIMManager im = BIMManager.getInstance();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        IMSettingConfig.getInstance().setBaseUrl("http://gateway.example/");
        V2TIMManager.select(new V2TIMManager());
        // The engine factory is set before initSDK, which receives the SDK app id through
        // SDKConfig.
        im.setMessageEngineFactory(new TencentEngineFactory());
        SDKConfig config = new SDKConfig();
        config.setSdkAppId("1400000001");
        im.initSDK(context, null, config, new IMSDKListener() {
            public void onConnecting() { }
            public void onConnectSuccess() { }
            public void onConnectFailed(int code, String error) { }
            public void onKickedOffline() { }
            public void onUserTokenExpired() { }
        });
        Result token = new Result();
        // The token request must finish before login, and login before any join, so each step is
        // awaited in turn.
        im.getUserToken(context, null, "s2001", token);
        done(token);
        done(login());
        done(join("@live_9001"));
        // Joining 9003 as well means that room's message really reaches this client, so the
        // fragment itself has to drop it.
        done(join("@live_9003"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void whileCreatedTheFragmentGetsTheCustomMessagesOfItsOwnRoomOnly() throws Exception {
        // The stored group id is what the fragment's listener compares an incoming message's
        // target against.
        UserInfoUtil.getInstance(context).setGroupId("@live_9001");
        MessageSeqUtils.setMessageSequence(0);
        RoomFragment fragment = new RoomFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "room").commitNow();

        teacherSends(9003, "{\"text\":\"other\"}"); // another room's group, which this user is in too
        IMMessage text = new IMMessage();
        text.setElemType(1);
        text.setMessageType(2);
        text.setTarget("@live_9001");
        text.setMessageBody("{\"messageTag\":\"BZT:MESSAGE_CHAT_CONTENT\",\"messageContent\":\"{}\",\"messageSequence\":2000}");
        // Delivered straight to the listener with the own group as target and a valid tag, so only
        // its element and message types can cause it to be dropped.
        fragment.liveRoomMessageListener.onRecvMessage(text);
        teacherSends(9001, "{\"text\":\"own\"}");
        // After the first body arrives, the extra 200 ms and re-check make sure no late delivery
        // from the other messages adds a second.
        await(() -> fragment.bodies.size() == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fragment.bodies.size());
        assertEquals("BZT:MESSAGE_CHAT_CONTENT", fragment.bodies.get(0).getMessageTag());
        assertEquals("{\"text\":\"own\"}", fragment.bodies.get(0).getMessageContent());

        // Removing the fragment with commitNow ends its listening; the 300 ms wait gives a wrongly
        // delivered message time to arrive before recounting.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        teacherSends(9001, "{\"text\":\"after\"}");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fragment.bodies.size());
    }

    /**
     * Minimal subclass for the test: it borrows an existing layout only so the fragment has one,
     * and its view setup does nothing, so only the message handling runs.
     */
    public static class RoomFragment extends WebSocketFragment {
        /**
         * A copy-on-write list lets the test thread read it while the listener adds from whatever
         * thread delivers the message.
         */
        final List<MessageBody> bodies = new CopyOnWriteArrayList<>();

        @Override
        public void onMessageResponse(MessageBody body) {
            bodies.add(body);
        }

        @Override
        public int getLayoutId() {
            return R.layout.bzt_live_fragment_complate_emotion;
        }

        @Override
        public void initViews(View rootView) {
        }

        @Override
        public void initData() {
        }
    }

    private Result login() {
        Result login = new Result();
        im.login("s2001", login);
        return login;
    }

    private Result join(String group) {
        Result join = new Result();
        im.joinGroup(group, join);
        return join;
    }

    /** The teacher's side: a chat line to the room's group through the stand-in server. */
    private void teacherSends(long roomId, String content) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/stub/live/room/send").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "roomId=" + roomId + "&tag=" + URLEncoder.encode("BZT:MESSAGE_CHAT_CONTENT", "UTF-8")
                + "&content=" + URLEncoder.encode(content, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A reply containing code 1 means the server accepted and sent the message.
        assertTrue(reply, reply.contains("\"code\":1"));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Waits for the callback, then fails with the recorded code and message if onError was called.
     */
    private static void done(Result result) throws InterruptedException {
        await(() -> result.done);
        assertTrue(result.error, result.error == null);
    }

    /**
     * Serves as both the plain and the String-valued callback; the fields are volatile because the
     * SDK sets them on its own threads while the test thread polls.
     */
    private static final class Result implements IMCallback, IMValueCallback<String> {
        volatile boolean done;
        volatile String error;

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onSuccess(String s) {
            done = true;
        }

        @Override
        public void onError(int code, String msg) {
            // error is written before done, so once the poller sees done it also sees the error.
            error = code + " " + msg;
            done = true;
        }
    }
}
