/*
 * End-to-end chat tests run on Robolectric against StubServer. Each test opens room 9001 as a
 * given user code and role through BztLiveEnterUtils, drives the chat input dialog by clicks, and
 * checks two things: the rows the list adapter renders, and the messages the server's watch
 * endpoint reports. Server-side actions such as another user's line, a room-wide mute or a recall
 * are triggered by posting to the server's own routes. Waiting uses polling with real-time
 * deadlines while the main looper is drained. tearDown leaves the room and clears singleton
 * managers so that nothing registered in one test receives the next test's messages.
 */
package com.pribetia.live.views.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribetia.live.BztLiveSdk;
import com.pribetia.live.R;
import com.pribetia.live.common.UserProperty;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveChatManager;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.util.BztLiveEnterUtils;
import com.pribetia.live.util.ItemClickManagerUtils;
import com.pribetia.live.views.activity.BztLiveRoomActivity;
import com.pribetia.stub.StubServer;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The room's chat, entered as a host does (BztLiveEnterUtils), against the stand-in chat server and
 * IM service: history on entry, lines sent here reach the teacher's client and others' lines
 * appear, the server's verdict, mute, rate limit, images and their permission, recall both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    private StubServer server;
    /**
     * Set only by open; tearDown skips the room shutdown when it is still null.
     */
    private ActivityController<BztLiveRoomActivity> controller;
    private BztLiveRoomActivity room;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null && !room.isDestroyed()) {
            // The room is left through its own exit path and the posted work is flushed before the
            // lifecycle is driven to destroy.
            room.outLiveRoom();
            idle(0);
            controller.pause().stop().destroy();
        }
        // These singletons outlive the activity, so their registrations and observers are cleared
        // explicitly.
        LiveClassRoomManager.getInstance().removeAllRegister();
        ObservableManager.getInstance().clearAllObserver();
        server.stop();
    }

    @Test
    public void historyLoadsOnEntryWithoutOthersPrivateLines() throws Exception {
        open("s2001", 20);
        // Exactly two rows means the history shown to s2001 omits other users' private lines.
        await(() -> rows().size() == 2);
        assertTrue(rows().get(0), rows().get(0).contains("同学们好，今天讲函数"));
        assertTrue(rows().get(1), rows().get(1).contains("老师好"));
    }

    @Test
    public void aLineSentHereReachesTheTeacherAndTheTeachersLineAppearsHere() throws Exception {
        open("s2001", 20);
        // This first read of the watch endpoint comes before anything is sent; later assertions
        // count on reads holding only what was sent after it.
        watch();
        say("大家好[微笑]");
        // The sender's own lines are rendered with a "我 " prefix.
        await(() -> last().startsWith("我 ") && last().contains("大家好"));
        JsonObject received = awaitWatched("BZT:MESSAGE_CHAT_CONTENT");
        JsonObject line = JsonParser.parseString(received.get("messageContent").getAsString()).getAsJsonObject();
        // messageContent is a JSON string, and its messageJSON is a further JSON string; the emoji
        // travels as its bracketed name, not an image.
        assertEquals("{\"content\":\"大家好[微笑]\"}", line.get("messageJSON").getAsString());
        assertEquals("s2001", line.getAsJsonObject("user").get("userCode").getAsString());
        assertEquals("pass", line.get("suggestion").getAsString());

        // The teacher's line is injected on the server as user t1001 with role 10, so it reaches
        // this client through the IM path.
        post("/stub/live/chat/send", "roomId=9001&userCode=t1001&userName=王老师&userRole=10&text=欢迎");
        await(() -> last().contains("王老师") && last().contains("欢迎"));
    }

    @Test
    public void theVerdictBlocksHereAndAReviewedLineOfAnotherNeverShows() throws Exception {
        open("s2001", 20);
        watch();
        say("一起赌博吧");
        awaitToast("你发送的内容含有敏感信息，未能发送成功");
        // The second line from the same student is a sync point: once it shows, the earlier
        // reviewed line would already be in the list if it were going to appear.
        post("/stub/live/chat/send", "roomId=9001&userCode=s2002&userName=李同学&userRole=20&text=加微信聊");
        post("/stub/live/chat/send", "roomId=9001&userCode=s2002&userName=李同学&userRole=20&text=明白了");
        await(() -> last().contains("明白了"));
        for (String row : rows()) {
            assertFalse(row, row.contains("加微信"));
        }
        for (JsonElement m : watched()) {
            assertFalse(m.toString(), m.toString().contains("赌博"));
        }
    }

    @Test
    public void aMutedStudentCantSendAndNothingLeaves() throws Exception {
        // s2003 is expected to be muted on the server side, as the toast awaited below shows.
        open("s2003", 20);
        watch();
        say("我能说话吗");
        awaitToast("当前老师已禁止发言");
        // Half a second of real time gives any stray send a chance to reach the server before
        // asserting nothing was recorded.
        idle(500);
        assertEquals(0, watched().size());
    }

    @Test
    public void theTeachersRoomWideMuteShowsANoticeAndStopsTheStudent() throws Exception {
        open("s2001", 20);
        watch();
        post("/stub/live/room/send", "roomId=9001&tag=BZT:MESSAGE_CHAT_BLOCKED&content="
                + URLEncoder.encode("{\"flagAll\":1,\"user\":{\"userCode\":\"t1001\",\"userRole\":10}}", "UTF-8"));
        settle();
        await(() -> last().contains("主讲已将全体禁言"));
        say("还能说吗");
        awaitToast("当前老师已禁止发言");
        idle(300);
        assertFalse(watched().toString().contains("还能说吗"));
    }

    @Test
    public void theRoomsRateLimitRefusesASecondLineWithinFiveSeconds() throws Exception {
        open("s2001", 20);
        watch();
        say("第一句");
        awaitWatched("BZT:MESSAGE_CHAT_CONTENT");
        say("第二句");
        awaitToast("消息发送过于频繁");
        // Advancing the looper clock by five seconds moves past the rate limit window that started
        // with the first line.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        say("第三句");
        // Two recorded lines means the first and the third got through and the second was refused.
        await(() -> watched().size() == 2);
        assertTrue(watched().get(1).toString().contains("第三句"));
    }

    @Test
    public void anImagePickedFromTheAlbumIsUploadedAndReachesTheTeacher() throws Exception {
        open("s2001", 20);
        watch();
        File picked = new File(room.getCacheDir(), "picked.png");
        // A 40×30 PNG written to the cache directory stands for the file picked from the album.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granting storage permissions up front lets the album choice go straight to the picker
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DialogFragment edit = openEdit();
        sendFromAlbum(edit, picked);
        JsonObject received = awaitWatched("BZT:MESSAGE_CHAT_CONTENT");
        JsonObject line = JsonParser.parseString(received.get("messageContent").getAsString()).getAsJsonObject();
        // Type 20 marks the line as an image, and its messageJSON holds the uploaded picture's
        // size and path.
        assertEquals(20, line.get("type").getAsInt());
        JsonObject pic = JsonParser.parseString(line.get("messageJSON").getAsString()).getAsJsonObject();
        assertEquals(40, pic.get("width").getAsInt());
        String path = pic.get("path").getAsString();
        // The path is cut at "/live/chat/img/" so the image is fetched back from the test server
        // whatever host the path names, then compared byte for byte with the file.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), get(path.substring(path.indexOf("/live/chat/img/"))));
    }

    @Test
    public void textTypedBeforeSendingAnImageStaysInTheInput() throws Exception {
        open("s2001", 20);
        watch();
        File picked = new File(room.getCacheDir(), "typed.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DialogFragment edit = openEdit();
        ((EditText) edit.getDialog().findViewById(R.id.edit_text)).setText("还没写完");
        sendFromAlbum(edit, picked);
        awaitWatched("BZT:MESSAGE_CHAT_CONTENT");
        // Reopening the input after the image was sent must still show the unfinished text.
        assertEquals("还没写完", ((EditText) openEdit().getDialog().findViewById(R.id.edit_text)).getText().toString());
    }

    /**
     * Clicks the image button and the album menu item, skips started activities until the
     * GET_CONTENT picker, and answers it with the file's URI. It then waits for the upload and for
     * the list to update.
     */
    private void sendFromAlbum(DialogFragment edit, File picked) throws Exception {
        edit.getDialog().findViewById(R.id.iv_img_chat).performClick();
        idle(100);
        clickMenu("本地相册");
        ShadowActivity.IntentForResult picker;
        do {
            picker = shadowOf(room).getNextStartedActivityForResult();
        } while (!Intent.ACTION_GET_CONTENT.equals(picker.intent.getAction()));
        shadowOf(room).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // 700 ms of real time allows for the upload's round trip to the server.
        idle(700);
        settle();
    }

    @Test
    public void imagesForbiddenToStudentsLeaveNoImageButton() throws Exception {
        open("s2001", 20);
        // Value 2 is what this test sends to keep students from sending images; the finally block
        // puts back 0.
        imagePermission(2);
        try {
            // The test waits until the manager holds the new value before opening the input, which
            // reads it to show or hide the image button.
            await(() -> LiveChatManager.getInstance().getImageSendPermissions() == 2);
            assertEquals(View.GONE, openEdit().getDialog().findViewById(R.id.iv_img_chat).getVisibility());
        } finally {
            imagePermission(0); // the stand-in keeps the room's settings for later tests
        }
    }

    @Test
    public void anAssistantRecallsALineForEveryoneAndTheServerForgetsIt() throws Exception {
        // a1501 with role 15 opens the room as the assistant who recalls.
        open("a1501", 15);
        watch();
        JsonObject sent = post("/stub/live/chat/send", "roomId=9001&userCode=s2002&userName=李同学&userRole=20&text=说错了");
        // The gid in the server's reply identifies the line that the recall message and the
        // history check refer to.
        String gid = sent.getAsJsonObject("data").get("gid").getAsString();
        await(() -> last().contains("说错了"));
        // The last row is the line that was just posted.
        longClickRow(rows().size() - 1);
        clickMenu("撤回");
        await(() -> last().contains("你已撤回了一条消息"));
        JsonObject recall = awaitWatched("BZT:MESSAGE_RECALL_MESSAGE");
        assertTrue(recall.get("messageContent").getAsString().contains(gid));
        // The history is requested again as the assistant, and the recalled gid must be missing
        // from the whole reply.
        assertFalse(historyOf().contains(gid));
    }

    @Test
    public void aTeachersRecallTurnsTheLineIntoANoticeHere() throws Exception {
        open("s2001", 20);
        JsonObject sent = post("/stub/live/chat/send", "roomId=9001&userCode=s2002&userName=李同学&userRole=20&text=说错了");
        await(() -> last().contains("说错了"));
        String gid = sent.getAsJsonObject("data").get("gid").getAsString();
        post("/stub/live/room/send", "roomId=9001&tag=BZT:MESSAGE_RECALL_MESSAGE&content="
                + URLEncoder.encode("{\"messageId\":\"" + gid + "\",\"user\":{\"userCode\":\"t1001\",\"userName\":\"王老师\",\"userRole\":10}}", "UTF-8"));
        await(() -> last().contains("撤回了一条消息"));
    }

    @Test
    public void aRecallByAUserWithoutANameTurnsTheLineIntoANoticeHere() throws Exception {
        open("s2001", 20);
        JsonObject sent = post("/stub/live/chat/send", "roomId=9001&userCode=s2002&userName=李同学&userRole=20&text=说错了");
        await(() -> last().contains("说错了"));
        String gid = sent.getAsJsonObject("data").get("gid").getAsString();
        post("/stub/live/room/send", "roomId=9001&tag=BZT:MESSAGE_RECALL_MESSAGE&content="
                + URLEncoder.encode("{\"messageId\":\"" + gid + "\",\"user\":{\"userCode\":\"t1001\",\"userRole\":10}}", "UTF-8"));
        // With no userName in the recall, the notice row shows only the "系统 " prefix and nothing
        // after it.
        await(() -> last().equals("系统 "));
    }

    // ---- helpers ----

    private void open(String userCode, int role) throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // A new V2TIMManager is installed for this test before the room connects to IM.
        V2TIMManager.select(new V2TIMManager());
        // Robolectric restarts the clock for each test; the singletons keep the earlier test's times.
        resetTime(ItemClickManagerUtils.getInstance(), "lastClickTime");
        resetTime(LiveChatManager.getInstance(), "lastSendTime");
        BztLiveSdk.initBaseUrl("http://live.example/");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserProperty user = new UserProperty();
        user.setUserCode(userCode);
        user.setUserName(userCode);
        user.setUserRole(role);
        // Entry happens as a host app would trigger it, from a plain AppCompatActivity; the room
        // id, user, and other arguments are passed as given.
        BztLiveEnterUtils.getInstance(host).enterBztLive(9001, user, 1001, "k-1001-live", null, null);
        long deadline = System.currentTimeMillis() + 15_000;
        Intent started;
        // Entry starts the room activity asynchronously, so the application is polled for the
        // started intent for up to 15 seconds.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
            assertTrue("room not started", System.currentTimeMillis() < deadline);
            idle(20);
        }
        // Building the room from that intent gives it the extras the entry call put there.
        controller = Robolectric.buildActivity(BztLiveRoomActivity.class, started).setup();
        room = controller.get();
        // The room is ready once it has requested both its chat history and its room record from
        // the server.
        await(() -> server.last("/bzt/live/api/room/chat/history") != null && server.last("/bzt/live/api/room/get/id") != null);
        idle(500);
    }

    private static void resetTime(Object singleton, String field) throws Exception {
        // getDeclaredField only finds a field declared on the singleton's exact class, not one
        // inherited from a superclass.
        java.lang.reflect.Field f = singleton.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.setLong(singleton, 0);
    }

    private void imagePermission(int who) throws Exception {
        post("/stub/live/room/send", "roomId=9001&tag=BZT:MESSAGE_CLASS_CHANGE_IMAGE_SEND_PERMISSIONS&content="
                + URLEncoder.encode("{\"imageSendPermissions\":" + who + "}", "UTF-8"));
    }

    private DialogFragment openEdit() {
        // Clicking the chat icon shows ChatEditFragment, which is then found among the room's
        // fragments.
        room.findViewById(R.id.iv_chat).performClick();
        idle(100);
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatEditFragment) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no chat input");
    }

    private void say(String text) {
        DialogFragment edit = openEdit();
        ((EditText) edit.getDialog().findViewById(R.id.edit_text)).setText(text);
        edit.getDialog().findViewById(R.id.img_send).performClick();
        // Sending only stores the line, so settle is needed before the list shows it.
        settle();
    }

    /** Lets a line stored for the chat reach the list, which shows it 300 ms later. */
    private static void settle() {
        idle(300);
        // After draining for 300 ms of real time, the looper clock is advanced 350 ms so a post
        // delayed 300 ms runs even if the clock had barely moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    private RecyclerView list() {
        return room.findViewById(R.id.recy_full_list);
    }

    /** The chat's rows as the adapter draws them. */
    private List<String> rows() {
        RecyclerView list = list();
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is bound for every position rather than read from the laid-out
            // children, so rows outside the visible area are counted too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(R.id.tv_chat);
            // System notice rows have no tv_chat, so their text is read from tv_chat_system
            // instead.
            rows.add(String.valueOf(text != null ? text.getText() : ((TextView) holder.itemView.findViewById(R.id.tv_chat_system)).getText()));
        }
        return rows;
    }

    private String last() {
        List<String> rows = rows();
        // An empty list gives "", so contains checks simply fail and the surrounding await keeps
        // polling.
        return rows.isEmpty() ? "" : rows.get(rows.size() - 1);
    }

    private void longClickRow(int index) {
        RecyclerView list = list();
        // A tall exact measure and layout ensure a holder exists for the row, so
        // findViewHolderForAdapterPosition does not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        list.findViewHolderForAdapterPosition(index).itemView.performLongClick();
        idle(100);
    }

    private void clickMenu(String text) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                List<View> found = new ArrayList<>();
                ((DialogFragment) f).getDialog().getWindow().getDecorView().findViewsWithText(
                        (ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    found.get(0).performClick();
                    idle(100);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private JsonArray watched() throws Exception {
        // The watch endpoint wraps its messages in a data array, and each message carries
        // messageTag and messageContent.
        return JsonParser.parseString(new String(get("/stub/live/chat/watch?roomId=9001"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("data");
    }

    private void watch() throws Exception {
        watched();
    }

    /**
     * Polls for up to 10 seconds and returns the first watched message with the tag, so an earlier
     * message with the same tag wins.
     */
    private JsonObject awaitWatched(String tag) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            for (JsonElement m : watched()) {
                if (tag.equals(m.getAsJsonObject().get("messageTag").getAsString())) {
                    return m.getAsJsonObject();
                }
            }
            assertTrue("nothing with " + tag, System.currentTimeMillis() < deadline);
            idle(20);
        }
    }

    private String historyOf() throws Exception {
        // The history route is called with the server token, a count of -1 and the assistant's
        // identity, and the reply is returned as text for substring checks.
        return post("/bzt/live/api/room/chat/history?token=" + URLEncoder.encode(UserInfoConfig.getInstance().getServerToken(), "UTF-8"),
                "roomId=9001&count=-1&userCode=a1501&userRole=15").toString();
    }

    /** Waits for the toast; blankj's ToastUtils shows it in its own view. */
    private void awaitToast(String text) throws Exception {
        await(() -> {
            Toast toast = ShadowToast.getLatestToast();
            View view = toast == null ? null : toast.getView();
            // The toast's view may itself be the TextView, or a layout holding one with id
            // android.R.id.message.
            TextView shown = view instanceof TextView ? (TextView) view : view == null ? null : view.findViewById(android.R.id.message);
            return shown != null && text.equals(String.valueOf(shown.getText()));
        });
    }

    private JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The reply is read with getInputStream, so an error status throws instead of returning
        // JSON.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private byte[] get(String path) throws Exception {
        return new URL(server.base() + path).openStream().readAllBytes();
    }

    /**
     * Drains the main looper repeatedly until the given real time has passed; with 0 it drains
     * exactly once.
     */
    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 5 ms, draining the main looper between checks, and fails after 10 seconds.
     */
    private static void await(Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
