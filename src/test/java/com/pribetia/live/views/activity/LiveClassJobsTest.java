/*
 * Enters room 9001 through LiveRoomFixture as a student (role 20) or an assistant (role 15). It
 * then exercises the notice, member list, settings, praise and roll-call dialogs against the
 * teacher's messages and the StubServer's room data. enter stores the fixture's server and
 * activity controller in fields, so it must run before any helper. Dialog fragments are found
 * through the room's fragment manager, texts are read from laid-out views, and waitFor drives the
 * main looper until a condition holds. Classmate is a second IM client that collects the group
 * messages the assistant's switches send.
 */
package com.pribetia.live.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribetia.dlna.view.SearchDeviceActivity;
import com.pribetia.live.LiveRoomFixture;
import com.pribetia.live.R;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.views.fragment.BaseDialogFragment;
import com.pribetia.live.views.fragment.LiveNoticeFragment;
import com.pribetia.live.views.fragment.ReLiveMemberListFragment;
import com.pribetia.live.views.fragment.SettingFragment;
import com.pribetia.live.views.widget.FJEditTextCount;
import com.pribetia.stub.ImService;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Notices, members, settings, praise and roll call in a room entered as the host app enters it. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassJobsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own fixture, closed in
     * tearDown.
     */
    private final LiveRoomFixture fixture = new LiveRoomFixture();
    /**
     * Both fields are set by enter and stay null until it runs.
     */
    private StubServer server;
    private ActivityController<BztLiveRoomActivity> room;

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void theNoticeShowsOnEntryAndTheTeachersNoticeReplacesItHeldWhileInTheBackground() throws Exception {
        enter("s2001", 20);
        // The notice seeded on the server is read first so the dialog can be compared with it and
        // restored at the end.
        String seeded = roomInfo().get("liveRoomNotice").getAsString();
        LiveNoticeFragment notice = awaitShown(LiveNoticeFragment.class);
        assertEquals(seeded, text(notice.getDialog(), R.id.tv_notice_info));
        // For a student the notice dialog hides its edit button.
        assertEquals(View.GONE, notice.getDialog().findViewById(R.id.tv_edit).getVisibility());

        // A notice sent while the room is paused and stopped must not reach the dialog, even after
        // a second of wall time and an idle looper; it must appear only once the room resumes.
        room.pause().stop();
        teacherSends("BZT:MESSAGE_CLASS_NOTICE", "{\"content\":\"明天停课\"}");
        Thread.sleep(1000);
        idle();
        assertNotEquals("明天停课", noticeText());
        room.start().resume();
        waitFor("the held notice", () -> "明天停课".equals(noticeText()));

        // The clear message empties the manager's notice. Reopening the notice from More's first
        // item must then show empty text and its hint.
        teacherSends("BZT:MESSAGE_CLASS_NOTICE_CLEAR", "");
        waitFor("the clear", () -> "".equals(LiveClassRoomManager.getInstance().getRoomInfoEntity().getData().getLiveRoomNotice()));
        popupItem(0);
        waitFor("the cleared notice", () -> "".equals(noticeText()));
        assertEquals("暂无公告", ((TextView) shown(LiveNoticeFragment.class).getDialog().findViewById(R.id.tv_notice_info)).getHint());
        // Sends the seeded notice again so the server's room data matches the next test.
        teacherSends("BZT:MESSAGE_CLASS_NOTICE", "{\"content\":\"" + seeded + "\"}");
    }

    @Test
    public void theAssistantEditsTheNoticeAndItReachesTheRoom() throws Exception {
        // With role 15 the edit button works, and the edit field starts out holding the seeded
        // notice.
        enter("a1501", 15);
        String seeded = roomInfo().get("liveRoomNotice").getAsString();
        Dialog dialog = awaitShown(LiveNoticeFragment.class).getDialog();
        dialog.findViewById(R.id.tv_edit).performClick();
        FJEditTextCount edit = dialog.findViewById(R.id.fjEdit);
        assertEquals(seeded, edit.getText().toString());
        edit.setText("作业周五交");
        // Saving must update the room data on the server and be announced back into the room's
        // notice dialog.
        dialog.findViewById(R.id.tv_save_submit).performClick();
        waitFor("the notice saved", () -> "作业周五交".equals(roomInfo().get("liveRoomNotice").getAsString()));
        waitFor("the announced notice", () -> "作业周五交".equals(noticeText()));
        teacherSends("BZT:MESSAGE_CLASS_NOTICE", "{\"content\":\"" + seeded + "\"}");
    }

    @Test
    public void theMemberListShowsWhoIsInTheRoomAndFollowsComingAndGoing() throws Exception {
        enter("s2001", 20);
        presence("s2009", "赵六", 0); // MembersListFragmentTest leaves the newcomer in the room
        room.get().findViewById(R.id.iv_member).performClick();
        ReLiveMemberListFragment members = awaitShown(ReLiveMemberListFragment.class);
        // The expected header is built from the server's own online count; for example, 5 users
        // gives "在线用户 (5人)".
        int count = serverCount();
        waitFor("the list", () -> ("在线用户 (" + count + "人)").equals(text(members.getDialog(), R.id.tv_online_count)));
        RecyclerView list = members.getDialog().findViewById(R.id.recycler_member);
        List<String> names = rows(list);
        // rows joins each row's texts, so the teacher's row reads as the name followed by the role
        // label.
        assertEquals("王老师主讲", names.get(0));
        // Removing the rows that end in the three staff labels leaves the students, and this
        // student must come first.
        names.removeIf(row -> row.endsWith("主讲") || row.endsWith("助教") || row.endsWith("巡视员"));
        assertEquals("学生s2001", names.get(0));

        // A presence post with flagOnline 1 must raise the header by one and add the row;
        // flagOnline 0 must take both back.
        presence("s2009", "赵六", 1);
        waitFor("the newcomer", () -> ("在线用户 (" + (count + 1) + "人)").equals(text(members.getDialog(), R.id.tv_online_count)));
        assertTrue(rows(list).contains("赵六"));
        presence("s2009", "赵六", 0);
        waitFor("the leaver gone", () -> ("在线用户 (" + count + "人)").equals(text(members.getDialog(), R.id.tv_online_count)));
        assertFalse(rows(list).contains("赵六"));
    }

    @Test
    public void aStudentsSettingsHideTheAssistantsSwitchesAndCastTheClassStream() throws Exception {
        enter("s2001", 20);
        SettingFragment settings = openSettings();
        Dialog dialog = settings.getDialog();
        // A student's settings hide the assistant's switches.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_opt_teacher_help).getVisibility());

        Switch mic = dialog.findViewById(R.id.mic_switch_push);
        boolean before = mic.isChecked();
        // Tapping the mic switch as a student must only raise the toast and leave the switch as it
        // was.
        mic.performClick();
        assertEquals("请先举手等待老师同意", toast());
        assertEquals(before, mic.isChecked());

        // Casting starts SearchDeviceActivity with the line-1 screen stream as its play_url extra.
        dialog.findViewById(R.id.tv_dlna).performClick();
        Intent cast = shadowOf(room.get()).getNextStartedActivity();
        assertEquals(SearchDeviceActivity.class.getName(), cast.getComponent().getClassName());
        assertEquals(server.base() + "/live/stream/9001/line1/screen.flv", cast.getStringExtra("play_url"));
    }

    @Test
    public void closedSettingsStopObservingTheMicSwitch() throws Exception {
        enter("s2001", 20);
        SettingFragment settings = openSettings();
        // Idling after cancel lets the fragment's removal complete. The fragment must then be gone
        // from the manager and from the observers under liveMicSwitchDistribute.
        settings.getDialog().cancel();
        idle();
        assertFalse(settings.isAdded());
        assertFalse(ObservableManager.getInstance().getObserver("liveMicSwitchDistribute").contains(settings));
    }

    @Test
    public void aClosedDialogIsNotToldWhenTheRoomIsLeft() throws Exception {
        enter("s2001", 20);
        // told counts dismissCommitDialog calls. Once the dialog has been shown and dismissed,
        // leaving the room must not call it, so the count stays 0.
        Closed dialog = new Closed();
        dialog.show(room.get().getSupportFragmentManager(), "closed");
        idle();
        dialog.dismiss();
        idle();
        room.get().outLiveRoom();
        assertEquals(0, dialog.told);
    }

    /**
     * public and static with a no-argument constructor, as Android requires of a fragment the
     * fragment manager may re-create.
     */
    public static class Closed extends BaseDialogFragment {
        int told;

        @Override
        public void dismissCommitDialog() {
            told++;
        }
    }

    @Test
    public void theAssistantMutesAllAndForbidsHandsThenUndoesBoth() throws Exception {
        enter("a1501", 15);
        // The classmate joins the IM group before any switch is tapped, so it can receive the
        // messages the switches send.
        Classmate classmate = new Classmate("s2003");
        Dialog dialog = openSettings().getDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_opt_teacher_help).getVisibility());

        dialog.findViewById(R.id.all_forbid_switch).performClick();
        classmate.await("BZT:MESSAGE_CHAT_BLOCKED");
        assertEquals(0, roomInfo().get("flagAllowChat").getAsInt());
        // The forbid request must carry the operator name the room shows for this user.
        assertEquals("学生a1501", server.last("/bzt/live/api/message/V2/forbid").form.get("operatorName"));
        waitFor("the system line", () -> hasChatLine("助教已将全体禁言"));
        Thread.sleep(500); // the switches take one tap in 400 ms of wall time
        idle();
        dialog.findViewById(R.id.all_forbid_switch).performClick();
        classmate.await("BZT:MESSAGE_CHAT_ALLOW");
        assertEquals(1, roomInfo().get("flagAllowChat").getAsInt());

        // The forbid-hands switch must send LINK_MIC with flagOn 0 and clear flagOpenMicConnect;
        // the second tap sends LINK_MIC again and sets the flag back to 1.
        dialog.findViewById(R.id.forbid_hand_switch).performClick();
        assertEquals(0, JsonParser.parseString(classmate.await("BZT:MESSAGE_CLASS_LINK_MIC")).getAsJsonObject().get("flagOn").getAsInt());
        assertEquals(0, roomInfo().get("flagOpenMicConnect").getAsInt());
        waitFor("the system line", () -> hasChatLine("助教已禁止学员举手"));
        Thread.sleep(500);
        idle();
        dialog.findViewById(R.id.forbid_hand_switch).performClick();
        // The first LINK_MIC message was removed by the earlier await, so this call waits for the
        // one sent by the second tap.
        classmate.await("BZT:MESSAGE_CLASS_LINK_MIC");
        assertEquals(1, roomInfo().get("flagOpenMicConnect").getAsInt());
        classmate.close();
    }

    @Test
    public void theTeachersPraiseShowsTheNamesAndSystemLines() throws Exception {
        enter("s2001", 20);
        // The praise names this student and another. The dialog must name the other student, and
        // the chat must get a line for each.
        teacherSends("BZT:MESSAGE_CLASS_PRAISE_USER",
                "{\"userList\":[{\"userCode\":\"s2001\",\"userName\":\"张三\"},{\"userCode\":\"s2002\",\"userName\":\"李四\"}]}");
        waitFor("the praise", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_praise_desc) != null);
        assertEquals("老师表扬了你，李四同学", text(ShadowDialog.getLatestDialog(), R.id.tv_praise_desc));
        waitFor("the system lines", () -> hasChatLine("你收到了一条表扬") && hasChatLine("李四被表扬了"));
        // Three seconds of looper clock must be enough for the praise dialog to close by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRollCallIsAnsweredOnceInTimeAndMissedAfterIt() throws Exception {
        enter("s2001", 20);
        teacherSends("BZT:MESSAGE_CLASS_ROLL_CALL", "{\"checkInId\":71,\"flagOn\":1}");
        // The prompt ends in a newline, and the comparison includes it.
        waitFor("the roll call", () -> texts(ShadowDialog.getLatestDialog()).contains("老师发起了点名，请在10秒内答到。\n"));
        // The MaterialDialog positive button answers the call, and the check-in request must carry
        // id 71.
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive).performClick();
        waitFor("the check-in", () -> "签到成功".equals(toast()));
        assertEquals("71", server.last("/bzt/live/api/room/student/check/in").form.get("checkInId"));

        teacherSends("BZT:MESSAGE_CLASS_ROLL_CALL", "{\"checkInId\":72,\"flagOn\":1}");
        // the answered first call stays the latest dialog, with the same text, until the second comes
        waitFor("the second roll call", () -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog()).contains("老师发起了点名，请在10秒内答到。\n"));
        Dialog call = ShadowDialog.getLatestDialog();
        // Eleven seconds of looper clock run past the ten-second window. The unanswered call must
        // close and the missed-call dialog must show. The last check-in must still carry id 71, so
        // none was sent for id 72.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(call.isShowing());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && texts(d).contains("你错过点名了，接下来请认真听课。")));
        assertEquals("71", server.last("/bzt/live/api/room/student/check/in").form.get("checkInId"));
    }

    @Test
    public void aRollCallTheTeacherEndsIsNotReportedMissed() throws Exception {
        enter("s2001", 20);
        teacherSends("BZT:MESSAGE_CLASS_ROLL_CALL", "{\"checkInId\":73,\"flagOn\":1}");
        waitFor("the roll call", () -> texts(ShadowDialog.getLatestDialog()).contains("老师发起了点名，请在10秒内答到。\n"));
        Dialog call = ShadowDialog.getLatestDialog();
        // flagOn 0 with the same id ends the call; after the window has passed, no missed-call
        // dialog may appear.
        teacherSends("BZT:MESSAGE_CLASS_ROLL_CALL", "{\"checkInId\":73,\"flagOn\":0}");
        waitFor("the end", () -> !call.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> texts(d).contains("你错过点名了，接下来请认真听课。")));
    }

    // ---- the room and the teacher's side

    private void enter(String code, int role) throws Exception {
        fixture.open(9001, code, role);
        server = fixture.server;
        room = fixture.controller;
        // The notice dialog shows on entry, so each test starts only once it is up.
        waitFor("the notice", () -> shown(LiveNoticeFragment.class) != null);
    }

    private SettingFragment openSettings() {
        popupItem(1);
        return awaitShown(SettingFragment.class);
    }

    /** More → the popup's item at position (0 notice, 1 settings). */
    private void popupItem(int position) {
        room.get().findViewById(R.id.iv_more).performClick();
        // Robolectric keeps the latest popup shown in the application, which is the More menu just
        // opened.
        PopupWindow popup = shadowOf(fixture.app).getLatestPopupWindow();
        RecyclerView items = popup.getContentView().findViewById(R.id.rcy_popup);
        // The popup is not laid out in Robolectric, so its content is measured and laid out to
        // give the RecyclerView rows to click.
        layout(popup.getContentView());
        items.getChildAt(position).performClick();
    }

    private void teacherSends(String tag, String content) throws Exception {
        fixture.teacherSends(tag, content);
    }

    private void presence(String code, String name, int flagOnline) throws Exception {
        // The name is URL-encoded as UTF-8 for the form body, and the role is always 20.
        fixture.post("/stub/live/class/presence", "roomId=9001&userCode=" + code + "&userName=" + URLEncoder.encode(name, "UTF-8")
                + "&userRole=20&flagOnline=" + flagOnline);
    }

    private JsonObject roomInfo() {
        // Reads the room afresh on each call. Failures become AssertionError so the method can be
        // used inside BooleanSupplier lambdas, which cannot throw checked exceptions.
        try (java.io.InputStream in = new URL(server.base() + "/bzt/live/api/room/get/id?roomId=9001").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private int serverCount() throws Exception {
        // The online count comes from the server's own user list for room 9001.
        return JsonParser.parseString(fixture.post("/bzt/live/api/room/online/user/list/V2", "roomId=9001"))
                .getAsJsonObject().getAsJsonObject("data").get("userCount").getAsInt();
    }

    /** Another member of the room's IM group, collecting the room messages it receives. */
    private final class Classmate {
        private final Socket socket;
        /**
         * The reader thread adds messages while await removes them. Copy-on-write iterators work
         * on a snapshot, so removing inside the loop throws no ConcurrentModificationException.
         */
        private final List<String> received = new CopyOnWriteArrayList<>();

        Classmate(String code) throws Exception {
            // The IM address comes from a system property in host:port form.
            String[] host = System.getProperty(ImService.HOST_PROPERTY).split(":");
            socket = new Socket(host[0], Integer.parseInt(host[1]));
            String token;
            // Fetches a signature token for the code from the server, and the login below uses it.
            try (java.io.InputStream in = new URL(server.base() + "/bzt/im/api/user/sig?userId=" + code).openStream()) {
                token = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data").getAsString();
            }
            OutputStream out = socket.getOutputStream();
            // Two newline-terminated JSON commands: log in, then join room 9001's group.
            out.write(("{\"id\":1,\"op\":\"login\",\"user\":\"" + code + "\",\"token\":\"" + token + "\"}\n"
                    + "{\"id\":2,\"op\":\"join\",\"group\":\"@live_9001\"}\n").getBytes(StandardCharsets.UTF_8));
            // The reader runs until the socket closes, and the exception raised on close is
            // swallowed.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        JsonObject push = JsonParser.parseString(line).getAsJsonObject();
                        // Only lines with a body are kept; every other line is skipped.
                        if (push.has("body")) {
                            received.add(push.get("body").getAsString());
                        }
                    }
                } catch (Exception ignored) {
                    // closed
                }
            });
            // Made a daemon so that a classmate left open cannot keep the JVM running.
            reader.setDaemon(true);
            reader.start();
        }

        /** The content of the first message with this tag, removed from those received. */
        String await(String tag) throws Exception {
            // The one-slot array carries the content out of the lambda.
            String[] found = new String[1];
            waitFor(tag, () -> {
                // Scans in arrival order, so the earliest match is taken. Removing it lets a
                // second await for the same tag wait for a newer message.
                for (String body : received) {
                    JsonObject message = JsonParser.parseString(body).getAsJsonObject();
                    if (tag.equals(message.get("messageTag").getAsString())) {
                        received.remove(body);
                        found[0] = message.get("messageContent").getAsString();
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        void close() throws Exception {
            socket.close();
        }
    }

    // ---- what the screen shows

    private <T extends DialogFragment> T awaitShown(Class<T> type) {
        waitFor(type.getSimpleName(), () -> shown(type) != null);
        return shown(type);
    }

    private <T extends DialogFragment> T shown(Class<T> type) {
        for (Fragment f : room.get().getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the type that is added and has a dialog, or null so
            // that waitFor can keep polling.
            if (type.isInstance(f) && f.isAdded() && ((DialogFragment) f).getDialog() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    private String noticeText() {
        LiveNoticeFragment notice = shown(LiveNoticeFragment.class);
        // Null when no notice dialog is shown, so equals comparisons against it stay false.
        return notice == null ? null : text(notice.getDialog(), R.id.tv_notice_info);
    }

    /** Whether the room's chat shows this line (system lines come after the sender's name). */
    private boolean hasChatLine(String line) {
        // endsWith is used because each row begins with the sender's name.
        return rows(room.get().findViewById(R.id.recy_full_list)).stream().anyMatch(row -> row.endsWith(line));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Dialog dialog) {
        // A null dialog gives an empty list, so conditions can run before any dialog has appeared.
        return dialog == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        // Walks the tree depth-first and collects only TextViews that are visible themselves.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    /** Each row's visible texts joined. */
    private static List<String> rows(RecyclerView list) {
        // The list is laid out first so the RecyclerView binds its rows; each row's texts are
        // joined with no separator.
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join("", texts(list.getChildAt(i))));
        }
        return rows;
    }

    /** Lays the view out phone-wide and tall enough for every row it holds. */
    private static void layout(View view) {
        // Exactly 1080 wide and at most 20000 tall, so a list up to that height binds all its rows
        // instead of only those that fit a screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static String toast() {
        return LiveRoomFixture.toastText();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, 100 ms of its clock at a time, until the condition holds (20 s at most). */
    private static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is on the wall clock. Each pass advances the looper 100 ms and then sleeps
        // 20 ms so other threads can deliver. A condition that is already true returns without
        // idling; one still false after 20 s fails naming what was awaited.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause(20);
        }
    }

    private static void pause(long millis) {
        try {
            // An interruption is turned into AssertionError so that waitFor and its callers need
            // not declare InterruptedException.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
