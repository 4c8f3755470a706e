/*
 * Tests BIMManager and the engines from TencentEngineFactory and NeteaseEngineFactory.
 * V2TIMManager.select and NIMClient.select pick the SDK instance that later calls use: setUp
 * selects the first device's instances, which BIMManager drives. Each extra Device selects its own
 * instance before its calls and reselects the first device's in a finally. Callbacks record into
 * Result and Inbox, and await polls them while idling the main looper, failing after 10 s.
 */
package com.pribetia.message.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.pribetia.message.sdk.callback.IMCallback;
import com.pribetia.message.sdk.callback.IMValueCallback;
import com.pribetia.message.sdk.config.IMSettingConfig;
import com.pribetia.message.sdk.config.SDKConfig;
import com.pribetia.message.sdk.constant.ErrorCode;
import com.pribetia.message.sdk.engine.IMessageEngine;
import com.pribetia.message.sdk.engine.factory.MessageEngineFactory;
import com.pribetia.message.sdk.engine.impl.netease.NeteaseEngineFactory;
import com.pribetia.message.sdk.engine.impl.tencent.TencentEngineFactory;
import com.pribetia.message.sdk.listener.IMSDKListener;
import com.pribetia.message.sdk.listener.IMSimpleMessageListener;
import com.pribetia.message.sdk.message.IMMessage;
import com.pribetia.stub.StubServer;
import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The IM SDK from BIMManager, as the live SDK calls it, against the stand-in back end and IM
 * service. Another device is another engine over its own stand-in SDK instance.
 */
@RunWith(RobolectricTestRunner.class)
public class BIMManagerTest {

    /**
     * A custom payload whose messageContent is itself an escaped JSON string and whose
     * messageSequence is 7; the NetEase test parses it back field by field.
     */
    private static final String CUSTOM = "{\"messageTag\":\"BZT:MESSAGE_CHAT_CONTENT\",\"messageContent\":\"{\\\"text\\\":\\\"hi\\\"}\",\"messageSequence\":7}";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A singleton shared by all tests in the process, so each test sets its own engine factory
     * before initSDK.
     */
    private final BIMManager im = BIMManager.getInstance();
    /**
     * The first device's SDK instances; reselectFirst restores them after any Device call.
     */
    private final V2TIMManager tencent = new V2TIMManager();
    private final NIMClient netease = new NIMClient();
    /**
     * Serves the first device both as SDK listener (events) and as message listener (messages).
     */
    private final Inbox inbox = new Inbox();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // a host that resolves nowhere: the host setting sends the requests to the stand-in
        IMSettingConfig.getInstance().setBaseUrl("http://gateway.example/");
        // Selected before any test code runs, so BIMManager's calls use these instances.
        V2TIMManager.select(tencent);
        NIMClient.select(netease);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tencentClientsExchangeTextAndCustomMessagesInAGroup() throws Exception {
        start(new TencentEngineFactory(), "1400000001", "t1001", "room-1");
        // initSDK leaves exactly two events, the second being "connected".
        assertEquals(2, inbox.events.size());
        assertEquals("connected", inbox.events.get(1));
        Device student = new Device(new TencentEngineFactory(), new V2TIMManager()).start("1400000001", "s2001", "room-1");

        // message(1, 2, ...) is a text element sent as message type 2 to the group; the student
        // receives it with those types and t1001 as sender.
        assertEquals("ok", send(im.getMessageEngine(), message(1, 2, "room-1", "hello")).value);
        BIMManager.getMessageManager().sendCustomMessage(CUSTOM, true, "room-1");
        // The student receives both messages in send order, text first, then custom.
        await(() -> student.inbox.messages.size() == 2);
        IMMessage text = student.inbox.messages.get(0);
        assertEquals(1, text.getElemType());
        assertEquals(2, text.getMessageType());
        assertEquals("t1001", text.getSender());
        assertEquals("room-1", text.getTarget());
        assertEquals("hello", text.getMessageBody());
        IMMessage custom = student.inbox.messages.get(1);
        assertEquals(2, custom.getElemType());
        assertEquals(CUSTOM, custom.getMessageBody());

        // Element type 2 (custom) with message type 1 sent to user t1001; the teacher receives it
        // as type 1 from s2001.
        assertEquals("ok", student.send(message(2, 1, "t1001", CUSTOM)).value);
        await(() -> inbox.messages.size() == 1);
        assertEquals(1, inbox.messages.get(0).getMessageType());
        assertEquals("s2001", inbox.messages.get(0).getSender());
        assertEquals(CUSTOM, inbox.messages.get(0).getMessageBody());
    }

    @Test
    public void ownMessagesAreNotDeliveredBackToTheUsersOtherDevice() throws Exception {
        start(new TencentEngineFactory(), "1400000001", "t1001", "room-2");
        // A second device logged in as t1001, the same user as the first.
        Device sameUser = new Device(new TencentEngineFactory(), new V2TIMManager()).start("1400000001", "t1001", "room-2");
        Device student = new Device(new TencentEngineFactory(), new V2TIMManager()).start("1400000001", "s2001", "room-2");

        BIMManager.getMessageManager().sendCustomMessage(CUSTOM, true, "room-2");
        await(() -> student.inbox.messages.size() == 1);
        student.send(message(1, 2, "room-2", "question"));
        // sameUser must end with only the student's question, so the custom message t1001 itself
        // sent was not delivered back to it.
        await(() -> sameUser.inbox.messages.size() == 1 && inbox.messages.size() == 1);
        assertEquals("question", sameUser.inbox.messages.get(0).getMessageBody());
        assertEquals("question", inbox.messages.get(0).getMessageBody());
    }

    @Test
    public void neteaseClientsExchangeTextAndCustomMessagesInAChatRoom() throws Exception {
        start(new NeteaseEngineFactory(), "nim-app-key", "t1001", "room-3");
        // Only the last event is checked here, not the event count.
        assertEquals("connected", inbox.events.get(inbox.events.size() - 1));
        Device sameUser = new Device(new NeteaseEngineFactory(), new NIMClient()).start("nim-app-key", "t1001", "room-3");
        Device student = new Device(new NeteaseEngineFactory(), new NIMClient()).start("nim-app-key", "s2001", "room-3");

        assertEquals("ok", send(im.getMessageEngine(), message(1, 2, "room-3", "hello")).value);
        // The body is reparsed and compared field by field rather than as the exact CUSTOM string.
        BIMManager.getMessageManager().sendBatchCustomMessage(CUSTOM, false, java.util.Collections.singletonList("room-3"));
        await(() -> student.inbox.messages.size() == 2);
        IMMessage text = student.inbox.messages.get(0);
        assertEquals(1, text.getElemType());
        assertEquals(2, text.getMessageType());
        assertEquals("t1001", text.getSender());
        assertEquals("room-3", text.getTarget());
        assertEquals("hello", text.getMessageBody());
        IMMessage custom = student.inbox.messages.get(1);
        assertEquals(2, custom.getElemType());
        JSONObject body = new JSONObject(custom.getMessageBody());
        assertEquals("BZT:MESSAGE_CHAT_CONTENT", body.getString("messageTag"));
        assertEquals("{\"text\":\"hi\"}", body.getString("messageContent"));
        assertEquals(7, body.getLong("messageSequence"));

        assertEquals("ok", student.send(message(1, 1, "t1001", "hi teacher")).value);
        // A direct text to t1001 reaches both devices logged in as that user.
        await(() -> inbox.messages.size() == 1 && sameUser.inbox.messages.size() == 1);
        assertEquals(1, inbox.messages.get(0).getMessageType());
        assertEquals("s2001", inbox.messages.get(0).getSender());
        assertEquals("hi teacher", inbox.messages.get(0).getMessageBody());
        assertEquals("hi teacher", sameUser.inbox.messages.get(0).getMessageBody());
    }

    @Test
    public void aFailedTokenFetchLoginOrConnectionGivesTheSdkErrorCodes() throws Exception {
        im.setMessageEngineFactory(new TencentEngineFactory());
        im.initSDK(context, null, config("1400000001"), inbox);
        Result token = new Result();
        // No token exists for "nobody", so the fetch fails with MESSAGE_USER_SIG_FAIL and the
        // login that follows with MESSAGE_LOGIN_FAIL.
        im.getUserToken(context, null, "nobody", token);
        assertEquals(Integer.valueOf(ErrorCode.MESSAGE_USER_SIG_FAIL), done(token).error);
        Result login = new Result();
        im.login("nobody", login);
        assertEquals(Integer.valueOf(ErrorCode.MESSAGE_LOGIN_FAIL), done(login).error);

        Inbox bad = new Inbox();
        // A non-numeric app id fails at once: the first event is already there without waiting.
        im.initSDK(context, null, config("not-a-number"), bad);
        assertEquals("failed " + ErrorCode.MESSAGE_NO_SDK_APP_ID, bad.events.get(0));

        Inbox offline = new Inbox();
        // With the host property cleared the connection fails asynchronously, so the event is
        // awaited.
        System.clearProperty("bzt.im.host");
        im.initSDK(context, null, config("1400000001"), offline);
        await(() -> offline.events.contains("failed " + ErrorCode.MESSAGE_CONNECT_FAIL));
    }

    @Test
    public void joiningTwiceSucceedsWhileQuittingTwiceOrSendingOutsideFails() throws Exception {
        start(new TencentEngineFactory(), "1400000001", "t1001", "room-4");
        Result again = new Result();
        // A second join of the same group succeeds.
        im.joinGroup("room-4", again);
        assertEquals("ok", done(again).value);

        Result quit = new Result();
        im.getMessageEngine().quitGroup("room-4", quit);
        assertEquals("ok", done(quit).value);
        Result quitAgain = new Result();
        // Quitting a group already left fails with MESSAGE_QUIT_GROUP_FAIL, and sending to it
        // fails with MESSAGE_SEND_FAIL.
        im.getMessageEngine().quitGroup("room-4", quitAgain);
        assertEquals(Integer.valueOf(ErrorCode.MESSAGE_QUIT_GROUP_FAIL), done(quitAgain).error);
        assertEquals(Integer.valueOf(ErrorCode.MESSAGE_SEND_FAIL), send(im.getMessageEngine(), message(1, 2, "room-4", "late")).error);

        Result logout = new Result();
        im.logout(logout);
        // After logout the login user id is null.
        assertEquals("ok", done(logout).value);
        assertNull(im.getLoginUserId());
    }

    @Test
    public void imSettingsSurviveARestart() throws Exception {
        IMSettingConfig.getInstance().setPartnerId(12);
        IMSettingConfig.getInstance().setJoinCode("J-42");
        Field instance = IMSettingConfig.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Nulls the static sInstance by reflection so getInstance builds a new object; the values
        // must still read back, including the base URL set in setUp.
        instance.set(null, null);
        assertEquals(12, IMSettingConfig.getInstance().getPartnerId());
        assertEquals("J-42", IMSettingConfig.getInstance().getJoinCode());
        assertEquals("http://gateway.example/", IMSettingConfig.getInstance().getBaseUrl());
    }

    /** The first device, through BIMManager: init, token, log in, join, listen. */
    private void start(MessageEngineFactory factory, String appId, String user, String group) throws Exception {
        // The factory must be set before initSDK.
        im.setMessageEngineFactory(factory);
        im.initSDK(context, null, config(appId), inbox);
        im.addSimpleMsgListener(inbox);
        Result token = new Result();
        im.getUserToken(context, null, user, token);
        // Only a non-empty token is required; its value is not checked.
        assertTrue(done(token).value.length() > 0);
        Result login = new Result();
        im.login(user, login);
        assertEquals("ok", done(login).value);
        assertEquals(user, im.getLoginUserId());
        Result join = new Result();
        im.joinGroup(group, join);
        assertEquals("ok", done(join).value);
    }

    /** Another device: its own engine, its stand-in SDK selected for each of its calls. */
    private final class Device {
        final IMessageEngine engine;
        final Runnable select;
        final Inbox inbox = new Inbox();

        /**
         * factory.create gives this device an engine separate from BIMManager's; any sdk that is
         * not a V2TIMManager is cast to NIMClient.
         */
        Device(MessageEngineFactory factory, Object sdk) {
            engine = factory.create();
            select = sdk instanceof V2TIMManager
                    ? () -> V2TIMManager.select((V2TIMManager) sdk) : () -> NIMClient.select((NIMClient) sdk);
        }

        /**
         * Runs select before init, login and join, and reselectFirst in the finally, so an
         * assertion failure still leaves the first device's SDK selected.
         */
        Device start(String appId, String user, String group) throws Exception {
            try {
                select.run();
                engine.initSDK(context, null, config(appId), inbox);
                engine.addSimpleMsgListener(inbox);
                Result token = new Result();
                engine.getUserToken(context, null, user, token);
                // The token result is awaited but not checked.
                done(token);
                Result login = new Result();
                select.run();
                engine.login(user, login);
                assertEquals("ok", done(login).value);
                Result join = new Result();
                select.run();
                engine.joinGroup(group, join);
                assertEquals("ok", done(join).value);
                return this;
            } finally {
                reselectFirst();
            }
        }

        /**
         * Selects this device's SDK for the send and restores the first device's afterwards, even
         * if the send throws.
         */
        Result send(IMMessage message) throws Exception {
            select.run();
            try {
                return BIMManagerTest.send(engine, message);
            } finally {
                reselectFirst();
            }
        }
    }

    private void reselectFirst() {
        V2TIMManager.select(tencent);
        NIMClient.select(netease);
    }

    private static Result send(IMessageEngine engine, IMMessage message) throws Exception {
        Result sent = new Result();
        engine.sendMessage(message, sent);
        return done(sent);
    }

    /**
     * Only the app id is set; the tests pass "not-a-number" to trigger the missing-app-id error.
     */
    private static SDKConfig config(String appId) {
        SDKConfig config = new SDKConfig();
        config.setSdkAppId(appId);
        return config;
    }

    /**
     * No sender is set; receivers above see the logged-in user as sender.
     */
    private static IMMessage message(int elemType, int messageType, String target, String body) {
        IMMessage message = new IMMessage();
        message.setElemType(elemType);
        message.setMessageType(messageType);
        message.setTarget(target);
        message.setMessageBody(body);
        return message;
    }

    /**
     * Checks the deadline before each round, idles the main looper so main-thread callbacks run,
     * and sleeps 5 ms.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Waits until either a value or an error code arrives, then returns the same Result.
     */
    private static Result done(Result result) throws InterruptedException {
        await(() -> result.value != null || result.error != null);
        return result;
    }

    /**
     * Volatile fields let the await loop see writes made by callbacks on another thread; a
     * no-argument success is stored as "ok".
     */
    private static final class Result implements IMCallback, IMValueCallback<String> {
        volatile String value;
        volatile Integer error;

        @Override
        public void onSuccess() {
            value = "ok";
        }

        @Override
        public void onSuccess(String s) {
            value = s;
        }

        @Override
        public void onError(int code, String msg) {
            // Only the code is kept; the message is dropped.
            error = code;
        }
    }

    /**
     * CopyOnWriteArrayList lets tests read sizes and items while callbacks add to the lists.
     */
    private static final class Inbox implements IMSimpleMessageListener, IMSDKListener {
        final List<IMMessage> messages = new CopyOnWriteArrayList<>();
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onRecvMessage(IMMessage message) {
            messages.add(message);
        }

        @Override
        public void onConnecting() {
            events.add("connecting");
        }

        @Override
        public void onConnectSuccess() {
            events.add("connected");
        }

        @Override
        public void onConnectFailed(int code, String error) {
            // The failure code is folded into the text, so tests compare whole strings such as
            // "failed " plus the code.
            events.add("failed " + code);
        }

        @Override
        public void onKickedOffline() {
            events.add("kicked");
        }

        @Override
        public void onUserTokenExpired() {
            events.add("expired");
        }
    }
}
