package com.pribetia.live.views.activity;

import static com.pribetia.live.LiveRoomFixture.await;
import static com.pribetia.live.LiveRoomFixture.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.dueeeke.videoplayer.player.VideoView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribetia.live.LiveRoomFixture;
import com.pribetia.live.R;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.views.fragment.SettingFragment;
import com.pribetia.live.views.widget.BztLivePlayView;
import com.pribetia.live.views.widget.BztWarmPlayView;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The live room as a student sees it, driven by the teacher's messages through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BztLiveRoomActivityTest {

    private final LiveRoomFixture fixture = new LiveRoomFixture();

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void theTeachersScreenPlaysInTheMainViewAndTheCameraInTheFirstTile() throws Exception {
        BztLiveRoomActivity room = fixture.open(9001, "s2001");
        assertEquals(List.of("onInRoom"), fixture.host);
        BztLivePlayView screen = screen(room);
        BztLivePlayView camera = (BztLivePlayView) ((ViewGroup) room.findViewById(R.id.ll_dynamic)).getChildAt(0);
        assertEquals("camera", camera.getTag());
        await(() -> streamOpened("/live/stream/9001/line1/screen.flv") && streamOpened("/live/stream/9001/line1/camera.flv"));
        assertEquals(fixture.server.base() + "/live/stream/9001/line1/screen.flv", uri(screen));
        assertEquals(fixture.server.base() + "/live/stream/9001/line1/camera.flv", uri(camera));
    }

    @Test
    public void backgroundForegroundPresenceAndNetworkAreReported() throws Exception {
        fixture.open(9001, "s2001");
        String log = "/bzt/live/api/message/chat/room/user/operate/log";
        await(() -> "30".equals(param(log, "operateType")));
        fixture.controller.pause().stop();
        await(() -> "40".equals(param(log, "operateType")));
        int pulls = count("/bzt/live/api/room/get/pull/stream");
        fixture.controller.start().resume();
        await(() -> "30".equals(param(log, "operateType")) && count("/bzt/live/api/room/get/pull/stream") > pulls);

        fixture.teacherSends("BZT:MESSAGE_CLASS_CONFIRM_ONLINE", "{}");
        fixture.teacherSends("BZT:MESSAGE_CLASS_NETWORK", "{}");
        await(() -> "s2001".equals(param("/bzt/live/api/room/confirm/online", "uid"))
                && "s2001".equals(param("/bzt/live/api/room/save/user/network", "userCode")));
    }

    @Test
    public void classEndAndStartChangeTheScreenAndReachTheHost() throws Exception {
        BztLiveRoomActivity room = fixture.open(9001, "s2001");
        BztLivePlayView screen = screen(room);
        await(() -> uri(screen) != null);
        try {
            fixture.teacherSends("BZT:MESSAGE_CLASS_STATE", "{\"flagOn\":0}");
            await(() -> fixture.host.contains("onClassFlagOver"));
            assertEquals("下课了", toastText());
            assertEquals(30, LiveClassRoomManager.getInstance().getLiveRoomStatus());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_cover).getVisibility());
        } finally {
            fixture.teacherSends("BZT:MESSAGE_CLASS_STATE", "{\"flagOn\":1}");
        }
        await(() -> fixture.host.contains("onClassFlagOn"));
        assertEquals("开始上课了", toastText());
        assertEquals(20, LiveClassRoomManager.getInstance().getLiveRoomStatus());
        BztLivePlayView again = screen(room);
        assertNotSame(screen, again);
        await(() -> uri(again) != null);
    }

    @Test
    public void warmUpPlaysBeforeClassAndTheLiveScreenTakesItsPlaceWhenClassStarts() throws Exception {
        // room 9006 stays live afterwards: the stand-in has no message that takes a room back to warm-up
        BztLiveRoomActivity room = fixture.open(9006, "s2001");
        View main = ((ViewGroup) room.findViewById(R.id.ll_main_video)).getChildAt(0);
        assertTrue(main instanceof BztWarmPlayView);
        VideoView warm = main.findViewById(R.id.cloud_video_view_media);
        assertTrue(warm.getUrl(), warm.getUrl().endsWith("/live/warm/9006.mp4"));

        fixture.teacherSends("BZT:MESSAGE_CLASS_STATE", "{\"flagOn\":1}");
        await(() -> fixture.host.contains("onClassFlagOn"));
        await(() -> streamOpened("/live/stream/9006/line1/screen.flv"));
        assertEquals(fixture.server.base() + "/live/stream/9006/line1/screen.flv", uri(screen(room)));
    }

    @Test
    public void theTeachersCameraOffShowsTheCameraImageAndOnPullsItsStreamAgain() throws Exception {
        BztLiveRoomActivity room = fixture.open(9001, "s2001");
        BztLivePlayView camera = (BztLivePlayView) ((ViewGroup) room.findViewById(R.id.ll_dynamic)).getChildAt(0);
        await(() -> camera.findViewById(R.id.iv_cover) == null);
        String stream = "/live/stream/9001/line1/camera.flv";
        int pulls = count(stream);
        try {
            fixture.teacherSends("BZT:MESSAGE_CLASS_CAMERA", "{\"flagOn\":0}");
            await(() -> camera.findViewById(R.id.iv_cover) != null);
            assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_cover).getVisibility());
            assertEquals(pulls, count(stream));
        } finally {
            fixture.teacherSends("BZT:MESSAGE_CLASS_CAMERA", "{\"flagOn\":1}");
        }
        await(() -> count(stream) > pulls && camera.findViewById(R.id.iv_cover) == null);
    }

    @Test
    public void aChangedJoinCodeEndsTheRoomEnteredWithIt() throws Exception {
        BztLiveRoomActivity room = fixture.openByJoinCode("JC9001S");
        fixture.teacherSends("BZT:MESSAGE_SYS_TOKEN_CHANGE", "{}");
        MaterialDialog dialog = awaitDialog("参加码已失效，请退出重试");
        assertTrue(fixture.host.contains("onClassFlagOver"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(room::isFinishing);
        assertTrue(fixture.host.contains("onExitBztLive"));
    }

    @Test
    public void aLineChosenInTheSettingsPullsThatLinesStreams() throws Exception {
        BztLiveRoomActivity room = fixture.open(9001, "s2001");
        await(() -> streamOpened("/live/stream/9001/line1/screen.flv"));
        try {
            assertEquals("线路2", chooseLine(room, 1));
            assertEquals("已切换至线路2", toastText());
            await(() -> streamOpened("/live/stream/9001/line2/screen.flv"));
            assertEquals(fixture.server.base() + "/live/stream/9001/line2/screen.flv", uri(screen(room)));
        } finally {
            LiveClassRoomManager.getInstance().changeLine("线路1");
        }
    }

    @Test
    public void aKickOfThisStudentEndsTheRoomWithItsText() throws Exception {
        BztLiveRoomActivity room = fixture.open(9001, "s2001");
        fixture.teacherSends("BZT:MESSAGE_USER_KICK", "{\"flagAll\":0,\"userList\":[\"s2002\"]}");
        // the next message shows the first one was handled
        fixture.teacherSends("BZT:MESSAGE_CLASS_CAMERA_IMG", "{\"cameraImgUrl\":\"/live/img/board.png\"}");
        await(() -> "/live/img/board.png".equals(LiveClassRoomManager.getInstance().getRoomInfoEntity().getData().getCameraImgUrl()));
        assertFalse(room.isFinishing());

        fixture.teacherSends("BZT:MESSAGE_USER_KICK", "{\"flagAll\":0,\"userList\":[\"s2001\"]}");
        await(room::isFinishing);
        assertEquals("你已被踢出教室", toastText());
        assertTrue(fixture.host.contains("onExitBztLive"));
    }

    @Test
    public void aFusedClassEndsTheRoomOnceConfirmed() throws Exception {
        BztLiveRoomActivity room = fixture.open(9001, "s2001");
        fixture.teacherSends("BZT:MESSAGE_CLASS_FUSE", "{}");
        MaterialDialog dialog = awaitDialog("本次课程因故被迫中断，即将退出直播间。");
        assertFalse(room.isFinishing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(room::isFinishing);
        assertTrue(fixture.host.contains("onExitBztLive"));
    }

    @Test
    public void aTimedOutSessionEndsTheClassAndTheRoom() throws Exception {
        BztLiveRoomActivity room = fixture.open(9001, "s2001");
        fixture.expireSession("s2001");
        fixture.teacherSends("BZT:MESSAGE_CLASS_CAMERA", "{\"flagOn\":1}");
        MaterialDialog dialog = awaitDialog("会话超时，请重新进入");
        assertTrue(fixture.host.contains("onClassFlagOver"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(room::isFinishing);
        assertTrue(fixture.host.contains("onExitBztLive"));
    }

    @Test
    public void leavingDuringClassAsksFirstAndAfterClassLeavesAtOnce() throws Exception {
        BztLiveRoomActivity room = fixture.open(9001, "s2001");
        room.onBackPressed();
        awaitDialog("课程还没有结束，你确定要离开吗？").getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(room.isFinishing());
        room.findViewById(R.id.iv_back_close).performClick();
        awaitDialog("课程还没有结束，你确定要离开吗？").getActionButton(DialogAction.POSITIVE).performClick();
        await(room::isFinishing);
        assertEquals(List.of("onInRoom", "onExitBztLive"), fixture.host);
    }

    @Test
    public void aClusterSwitchEntersTheRoomAgainThroughTheNewHost() throws Exception {
        BztLiveRoomActivity room = fixture.open(9001, "s2001");
        BztLivePlayView before = screen(room);
        int auths = count("/bzt/live/api/message/chat/room/authentication");
        fixture.teacherSends("BZT:MESSAGE_CLUSTER_ROOM_SWITCH", "{\"clusterHost\":\"http://cluster.example/\",\"roomId\":9001}");
        await(() -> count("/bzt/live/api/message/chat/room/authentication") > auths);
        await(() -> !LiveSettingConfig.getInstance().isLiveSwitch());
        assertEquals("http://cluster.example/", LiveSettingConfig.getInstance().getBaseUrl());
        BztLivePlayView after = screen(room);
        assertNotSame(before, after);
        await(() -> uri(after) != null);
        room.onBackPressed();
        awaitDialog("课程还没有结束，你确定要离开吗？").getActionButton(DialogAction.POSITIVE).performClick();
        await(room::isFinishing);
        assertEquals(List.of("onInRoom", "onExitBztLive"), fixture.host);
    }

    private String param(String path, String name) {
        StubServer.Request request = fixture.server.last(path);
        return request == null ? null : request.param(name);
    }

    private int count(String path) {
        return (int) fixture.server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    private boolean streamOpened(String path) {
        return fixture.server.last(path) != null;
    }

    private static BztLivePlayView screen(BztLiveRoomActivity room) {
        View view = ((ViewGroup) room.findViewById(R.id.ll_main_video)).getChildAt(0);
        assertEquals("screen", view.getTag());
        return (BztLivePlayView) view;
    }

    private static String uri(BztLivePlayView view) {
        tv.danmaku.ijk.media.player.widget.media.IjkVideoView video = view.findViewById(R.id.cloud_video_view);
        return video.getVideoURI() == null ? null : video.getVideoURI().toString();
    }

    /** More → settings → the line at position; gives the line's name. */
    private static String chooseLine(BztLiveRoomActivity room, int position) {
        room.findViewById(R.id.iv_more).performClick();
        PopupWindow menu = shadowOf(room.getApplication()).getLatestPopupWindow();
        RecyclerView items = menu.getContentView().findViewById(R.id.rcy_popup);
        // the popup window isn't laid out here: lay its list out as shown
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, items.getMeasuredWidth(), items.getMeasuredHeight());
        items.getChildAt(1).performClick();
        await(() -> settingsLines(room) != null);
        RecyclerView lines = settingsLines(room);
        await(() -> lines.getChildCount() > position);
        TextView line = lines.getChildAt(position).findViewById(R.id.line_modes);
        line.performClick();
        return line.getText().toString();
    }

    private static RecyclerView settingsLines(BztLiveRoomActivity room) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment && ((SettingFragment) f).getDialog() != null) {
                return ((SettingFragment) f).getDialog().findViewById(R.id.recy_lines);
            }
        }
        return null;
    }

    private static MaterialDialog awaitDialog(String content) {
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && content.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText())));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
