/*
 * Exercises the live exhibition screen and the appraisal screen by starting them the way their
 * callers do. Activities started by any screen are picked up through the application's
 * started-activity queue and built with Robolectric. The live test walks three list rows: not
 * started, in progress and finished. It checks the room join, the play and study logs kept under
 * one playOnlyId, leaving, and the recording's player. The appraisal test votes twice and checks
 * that both result dialogs appear and that only one vote is counted. The shared media-player setup
 * makes players report a 60 000 ms duration.
 */
package com.pribetia.life.views.activity;

import static com.pribetia.life.views.WebPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.pribetia.life.R;
import com.pribetia.life.constants.BaseApplication;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.views.WebPages;
import com.pribetia.life.views.widget.NavigationBar;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.util.BztLiveEnterUtilsTest;
import com.pribetia.live.views.activity.BztLiveBackActivity;
import com.pribetia.live.views.activity.BztLiveRoomActivity;
import com.pribetia.live.views.widget.LiveBackPlayView;
import com.pribetia.stub.ActivityArea;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The live activity screen (lives, play log, study log under one playOnlyId, entering a live's class
 * or its recording) and the appraisal
 * screen (the entry's video, the vote and its result dialog), started as their callers start them.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    private StubServer server;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Allows playback on a mobile network so the video players in these screens start without
        // that check getting in the way.
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        // A plain activity to start screens from and to hold preferences.
        caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The session account becomes the first part of each play-log key, as in
        // sess-live-1/ACT2024A/LIVE02.
        PreferencesUtils.setAccount(caller, "sess-live-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen started last (by any screen, as the SDK starts its own from callbacks). */
    private static <T extends Activity> ActivityController<T> started(Class<T> type) throws InterruptedException {
        // The array lets the polling lambda keep the intent it consumed.
        Intent[] next = new Intent[1];
        // Polls the application rather than one activity because the live library starts screens
        // from callbacks; each call consumes one intent, so an unexpected earlier start fails the
        // class check below.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent intent = next[0];
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void aLiveOfTheActivityTabEntersItsClassAndItsRecordingKeepingTheLogs() throws Exception {
        // With this set, starting an activity not declared in the manifest throws instead of
        // passing silently.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // This name is later sent as userName when the room is joined.
        PreferencesUtils.setUserName(caller, "张学员");
        TabCatalogActivity home = TabCatalogActivityTest.launch();
        WebPages.post(WebPages.tabPage(home, 0), "clearTab", "{}");
        // Opens the third tab of the bottom bar, whose page then posts goLive.
        TabCatalogActivityTest.tap(((NavigationBar) home.findViewById(R.id.main_bottom_bar)).getChildAt(2));
        WebPages.post(WebPages.tabPage(home, 2), "goLive", "{\"activityCode\":\"ACT2024A\",\"shareDetailTitle\":\"学习成果展直播\"}");
        LiveExhibitionActivity a = started(LiveExhibitionActivity.class).get();
        RecyclerView list = a.findViewById(R.id.rcy_live_list);
        // Three lives are expected: the finished, in-progress and not-started rows, at indexes 0,
        // 1 and 2.
        waitFor(() -> list.getChildCount() == 3);
        // The list is requested 20 items per page.
        assertEquals("20", server.last("/longlife/activityLive/list").param("pageSize"));

        list.getChildAt(2).performClick();
        // A live that has not started only shows a toast and starts nothing.
        assertEquals("直播未开始", ShadowToast.getTextOfLatestToast());

        // the live in progress: its room, entered by its join code with the user's name
        BztLiveEnterUtilsTest.freshClickGuard();
        list.getChildAt(1).performClick();
        // The watching label takes the chosen live's title as soon as the row is tapped.
        assertEquals("作品点评", ((TextView) a.findViewById(R.id.tv_live_watching)).getText().toString());
        ActivityController<BztLiveRoomActivity> room = started(BztLiveRoomActivity.class);
        assertEquals(9001, room.getIntent().getLongExtra("roomId", 0));
        // The join code travels in the query string and the user name as a parameter of the same
        // authentication request.
        assertEquals("JC9001S", server.last("/bzt/live/api/message/chat/room/joinCode/authentication").query.get("joinCode"));
        assertEquals("张学员", server.last("/bzt/live/api/message/chat/room/joinCode/authentication").param("userName"));
        // Requesting the live stream shows that the room went on to play, not just to open.
        waitFor(() -> server.last("/live/stream/9001/line1/screen.flv") != null);
        // The room stores its playOnlyId in BaseApplication, and the study log is keyed by it.
        waitFor(() -> BaseApplication.getPlayOnlyId() != null && !BaseApplication.getPlayOnlyId().isEmpty());
        String playOnlyId = BaseApplication.getPlayOnlyId();
        Map<String, String> join = ActivityArea.last().studyLogs.get(playOnlyId);
        assertEquals("LIVE02", join.get("activityDetailCode"));
        assertEquals("0", join.get("flagLeave"));
        // A play-log value of 0 for this session, activity and live marks the watch as started.
        waitFor(() -> "0".equals(ActivityArea.last().playLogs.get("sess-live-1/ACT2024A/LIVE02")));

        // leaving the room ends the watch
        room.get().findViewById(com.pribetia.live.R.id.iv_back_close).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the close dialog updates the same study log under the same playOnlyId to
        // flagLeave 1 and adds a leaveTime.
        waitFor(() -> "1".equals(ActivityArea.last().studyLogs.get(playOnlyId).get("flagLeave")));
        assertNotNull(ActivityArea.last().studyLogs.get(playOnlyId).get("leaveTime"));
        // The room is destroyed by hand because Robolectric does not finish the lifecycle of a
        // built activity.
        room.pause().stop().destroy();
        // The manager is a singleton, so its registrations outlive the destroyed room and are
        // cleared before the recording is opened.
        LiveClassRoomManager.getInstance().removeAllRegister();

        // the finished opening's recording, through its 回放 button
        list.getChildAt(0).findViewById(R.id.tv_play_back).performClick();
        // The recording's play log for LIVE01 is written before its screen starts.
        waitFor(() -> "0".equals(ActivityArea.last().playLogs.get("sess-live-1/ACT2024A/LIVE01")));
        ActivityController<BztLiveBackActivity> playback = started(BztLiveBackActivity.class);
        assertEquals(9002, playback.getIntent().getLongExtra("roomId", 0));
        ViewGroup main = playback.get().findViewById(com.pribetia.live.R.id.ll_main_video);
        // The recording's player is the first child of the main video container.
        waitFor(() -> ((LiveBackPlayView) main.getChildAt(0)).isPlaying());
        // Destroyed so the player does not keep running after the test.
        playback.pause().stop().destroy();
    }

    @Test
    public void aSecondVoteIsAnsweredAsTheActivityRuleSays() throws Exception {
        AppraisalContentActivity.start(caller, "ACT2024A", "EXH01", "http://portal.example/sel", "书法作品专题", "投票");
        AppraisalContentActivity a = started(AppraisalContentActivity.class).get();
        VideoView player = a.findViewById(R.id.v_appraisal_player);
        // The URL is set only after the entry's details arrive.
        waitFor(() -> player.getUrl() != null);
        assertEquals("http://media.example/videoView/album/kaishu_hd.mp4", player.getUrl());

        a.findViewById(R.id.tv_vote).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog suc = ShadowDialog.getLatestDialog();
        assertEquals("投票成功", ((TextView) suc.findViewById(R.id.tv_dialog_status)).getText().toString());
        assertEquals(R.mipmap.life_vote_suc, shadowOf(((ImageView) suc.findViewById(R.id.iv_dialog_status_icon)).getDrawable()).getCreatedFromResId());
        // The server counts the first vote once.
        assertEquals(1, ActivityArea.last().votes("ACT2024A", "EXH01"));
        suc.findViewById(R.id.tv_sure).performClick();
        // The dialog's confirm button dismisses it.
        assertTrue(!suc.isShowing());

        a.findViewById(R.id.tv_vote).performClick();
        // Waits for a different dialog from the first, so the success dialog still showing cannot
        // satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != suc && ShadowDialog.getLatestDialog().isShowing());
        Dialog fail = ShadowDialog.getLatestDialog();
        assertEquals("对不起，请勿重复投票， 感谢您对本次活动的支持!", ((TextView) fail.findViewById(R.id.tv_dialog_status)).getText().toString());
        // The refusal uses the failure background on its button, and the server's count stays at
        // 1.
        assertEquals(R.drawable.life_shape_vote_fail_bg, shadowOf(fail.findViewById(R.id.tv_sure).getBackground()).getCreatedFromResId());
        assertEquals(1, ActivityArea.last().votes("ACT2024A", "EXH01"));
    }
}
