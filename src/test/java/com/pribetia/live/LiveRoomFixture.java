package com.pribetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.pribetia.live.common.interfaces.ILiveVerifyListener;
import com.pribetia.live.common.presenter.LiveVerifyPresenter;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.factory.TokenFactory;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.message.MessageSeqUtils;
import com.pribetia.live.model.LiveAuthModel;
import com.pribetia.live.util.ItemClickManagerUtils;
import com.pribetia.live.util.PreferencesUtils;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.util.log.LogUtil;
import com.pribetia.live.views.activity.BztLiveRoomActivity;
import com.pribetia.live.views.interface4view.BztLiveExitCall;
import com.pribetia.live.views.interface4view.BztLiveRoomEventCall;
import com.pribetia.message.sdk.BIMManager;
import com.pribetia.message.sdk.callback.IMCallback;
import com.pribetia.message.sdk.callback.IMValueCallback;
import com.pribetia.message.sdk.config.IMSettingConfig;
import com.pribetia.stub.StubServer;
import com.tencent.imsdk.v2.V2TIMManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Test helper: opens the live room as the entry (BztLiveEnterUtils) leaves things when it starts
 * BztLiveRoomActivity: partner and base URL set, the user and the server token from the stand-in's
 * authentication stored, the IM logged in and in the room's group, the host's exit and event
 * callbacks set, then the activity started from a host screen with the intent BztLiveRoomActivity.start
 * builds.
 * It records the host callbacks and lets a test act as the teacher through the stand-in server.
 */
public class LiveRoomFixture implements BztLiveExitCall, BztLiveRoomEventCall, ILiveVerifyListener {

    /** Tasks on Rx's io threads not yet done: the app's HTTP calls, which post their results to the main looper. */
    private static final AtomicInteger ioTasks = new AtomicInteger();

    static {
        Scheduler io = Schedulers.io();
        Scheduler counted = Schedulers.from(task -> {
            ioTasks.incrementAndGet();
            io.scheduleDirect(() -> {
                try {
                    task.run();
                } finally {
                    ioTasks.decrementAndGet();
                }
            });
        });
        RxJavaPlugins.setIoSchedulerHandler(s -> counted);
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /** The host callbacks in the order they came. */
    public final List<String> host = new CopyOnWriteArrayList<>();
    private final List<Object> steps = new CopyOnWriteArrayList<>();
    public StubServer server;
    public ActivityController<BztLiveRoomActivity> controller;
    public BztLiveRoomActivity room;
    public long roomId;

    /** Opens room roomId as the student userCode and waits until the room info is applied. */
    public BztLiveRoomActivity open(long roomId, String userCode) throws Exception {
        return open(roomId, userCode, 20, "");
    }

    /** Opens room roomId as userCode in the role given (20 student, 15 assistant). */
    public BztLiveRoomActivity open(long roomId, String userCode, int role) throws Exception {
        return open(roomId, userCode, role, "");
    }

    /** Opens the room a join code leads to, as the user the server names for it. */
    public BztLiveRoomActivity openByJoinCode(String joinCode) throws Exception {
        return open(0, "", 20, joinCode);
    }

    private BztLiveRoomActivity open(long roomId, String userCode, int role, String joinCode) throws Exception {
        Utils.init(app);
        LogUtil.getInstance().init();
        server = StubServer.start();
        V2TIMManager.select(new V2TIMManager());
        ObservableManager.getInstance().clearAllObserver();
        // Robolectric's clock starts again each test, so an entry an earlier test made is no recent
        // tap (a cluster switch enters again through the same guard)
        Field lastClick = ItemClickManagerUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(ItemClickManagerUtils.getInstance(), 0);
        BztLiveSdk.initBaseUrl("http://live.example/");
        BztLiveSdk.setPartnerInfo(1001, "k-1001-live");
        UserInfoConfig.getInstance().setServerToken(null);
        IMSettingConfig.getInstance().setJoinCode(joinCode);
        LiveSettingConfig.getInstance().setJoinCode(joinCode);
        LiveSettingConfig.getInstance().setLiveSwitch(false);
        UserInfoUtil.getInstance(app).clearBaseContent();
        UserInfoConfig user = UserInfoConfig.getInstance();
        user.setLiveType(1);
        user.setUserName("学生" + userCode);
        user.setUserCode(userCode);
        user.setUserRole(role);
        user.setAvatar("img/a1.jpg");

        if (joinCode.isEmpty()) {
            new LiveVerifyPresenter(app, this, null, null).authenticate(roomId, userCode, role, 30, user.getUserName(), user.getAvatar(), null);
        } else {
            new LiveVerifyPresenter(app, this, null, null).joinCodeAuthentication(30, user.getUserName(), user.getAvatar());
        }
        LiveAuthModel.DataEntity auth = ((LiveAuthModel) next()).getData();
        if (!joinCode.isEmpty()) {
            roomId = auth.getRoomId();
            userCode = auth.getLiveUserCode();
            user.setUserCode(userCode);
            user.setUserRole(auth.getRoleType());
        }
        this.roomId = roomId;
        user.setServerToken(TokenFactory.formatServerToken(auth.getToken()));
        LiveSettingConfig.getInstance().setImAppId(auth.getImAppId());
        PreferencesUtils.setFobidTalk(app, auth.getLiveAuthStatus() == 3);
        user.setGroupId(auth.getGroupId());
        MessageSeqUtils.setMessageSequence(auth.getMessageSequence());

        BztLiveSdk.init(app, auth.getImAppId());
        BIMManager im = BIMManager.getInstance();
        im.getUserToken(app, null, userCode, new IMValueCallback<String>() {
            @Override public void onSuccess(String token) { steps.add("token"); }
            @Override public void onError(int code, String msg) { steps.add(code); }
        });
        assertEquals("token", next());
        im.login(userCode, imStep());
        assertEquals("ok", next());
        im.joinGroup(auth.getGroupId(), imStep());
        assertEquals("ok", next());
        UserInfoUtil.getInstance(app).setGroupId(auth.getGroupId());

        BztLiveRoomActivity.setBztLiveExitCall(this);
        BztLiveRoomActivity.setBztLiveRoomEventCall(this);
        Activity hostScreen = Robolectric.buildActivity(Activity.class).setup().get();
        BztLiveRoomActivity.start(hostScreen, roomId, auth.getGroupId(), userCode);
        Intent intent = shadowOf(hostScreen).getNextStartedActivity();
        assertNotNull(intent);
        controller = Robolectric.buildActivity(BztLiveRoomActivity.class, intent).setup();
        room = controller.get();
        await(() -> LiveClassRoomManager.getInstance().getRoomInfoEntity() != null
                && LiveClassRoomManager.getInstance().getRoomInfoEntity().getData() != null);
        settle(); // the entry's other requests and the last test's late ones
        return room;
    }

    /** Leaves the room as the user does if it is still open, ends it and stops the stand-in server. */
    public void close() {
        if (controller != null && !room.isDestroyed()) {
            if (!room.isFinishing()) {
                room.outLiveRoom();
            }
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        }
        LiveClassRoomManager.getInstance().removeAllRegister();
        // as in a process that has not entered a room yet
        LiveClassRoomManager.getInstance().setRoomInfoEntity(null);
        LiveClassRoomManager.getInstance().setLiveRoomStatus(10);
        ObservableManager.getInstance().clearAllObserver();
        server.stop();
    }

    /**
     * The teacher's side: a room message through the stand-in server, once the room has settled
     * (the room info the notice fetches again, answered before the message and applied after it,
     * would put back what the message changed).
     */
    public void teacherSends(String tag, String content) throws Exception {
        settle();
        post("/stub/live/room/send", "roomId=" + roomId + "&tag=" + URLEncoder.encode(tag, "UTF-8")
                + "&content=" + URLEncoder.encode(content, "UTF-8"));
    }

    /** The server ends the user's sessions. */
    public void expireSession(String userCode) throws Exception {
        post("/stub/live/room/expire", "userCode=" + userCode);
    }

    /** A form posted to the stand-in server, which must answer code 1; its reply. */
    public String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("\"code\":1"));
        return reply;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper until the app's HTTP calls under way are answered and their results applied. */
    public static void settle() {
        await(() -> ioTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The latest toast's text; blankj's ToastUtils shows it in its own view. */
    public static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView text = toast.getView() instanceof TextView ? (TextView) toast.getView()
                : toast.getView().findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    private Object next() {
        await(() -> !steps.isEmpty());
        return steps.remove(0);
    }

    private IMCallback imStep() {
        return new IMCallback() {
            @Override public void onSuccess() { steps.add("ok"); }
            @Override public void onError(int code, String msg) { steps.add(code); }
        };
    }

    @Override public void onExitBztLive() { host.add("onExitBztLive"); }
    @Override public void onInRoom() { host.add("onInRoom"); }
    @Override public void onClassFlagOver() { host.add("onClassFlagOver"); }
    @Override public void onClassFlagOn() { host.add("onClassFlagOn"); }
    @Override public void authSuc(LiveAuthModel model) { steps.add(model); }
    @Override public void onFailed(String message) { steps.add(message); }
    @Override public void versionCheckSuc() { }
    @Override public void versionCheckFail(String message) { }
    @Override public void onJoinCodeAuthSuc(LiveAuthModel model) { steps.add(model); }
    @Override public void onJoinCodeAuthFail(String message) { steps.add(message); }
}
