package com.pribetia.live.views.activity;

import static com.pribetia.live.LiveRoomFixture.await;
import static com.pribetia.live.LiveRoomFixture.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribetia.live.LiveRoomFixture;
import com.pribetia.live.R;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.views.widget.BztLivePlayView;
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
    public void aLineSwitchPullsThatLinesStreams() throws Exception {
        BztLiveRoomActivity room = fixture.open(9001, "s2001");
        await(() -> streamOpened("/live/stream/9001/line1/screen.flv"));
        try {
            LiveClassRoomManager.getInstance().changeLine("线路2");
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

    private static MaterialDialog awaitDialog(String content) {
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && content.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText())));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
