/*
 * Drives the course video screen end to end under Robolectric. Each test posts a playCourseVideo
 * message from a CommonWebActivity's page and builds CourseVideoPlayActivity from the intent that
 * page starts. It then checks what the stub server's course area recorded: play counts, join and
 * leave logs, and study positions. setUp hooks the shadow media player so every created player is
 * collected in players and reports a fixed duration. tearDown clears the static course and
 * resource codes that the guest flow writes into Constants. open must run before waitPlaying and
 * choose, because it assigns screen and video.
 */
package com.pribetia.life.views.activity;

import static com.pribetia.life.views.WebPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dueeeke.videoplayer.player.VideoView;
import com.pribetia.life.R;
import com.pribetia.life.constants.Constants;
import com.pribetia.life.net.entity.GetApiTokenEntity;
import com.pribetia.life.net.listener.IGetApiTokenListener;
import com.pribetia.life.net.presenter.GetApiTokenPresenter;
import com.pribetia.life.utils.ApiTokenManager;
import com.pribetia.life.views.WebPages;
import com.pribetia.stub.CourseArea;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The course video job as a page starts it (playCourseVideo) against the stand-in portal: the
 * course's name, the requested video playing, its count and a logged-in user's study logs, the
 * list switching videos, leaving with the leave record; and for a guest no logs and a login prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseVideoPlayActivityTest {

    /**
     * Path of the save request; the guest test counts requests to it to show that no more than the
     * opening's save went out.
     */
    private static final String SAVE = "/longlife/public/course/res/study/log/save";

    /**
     * Every ShadowMediaPlayer created during a test, in creation order; switching videos creates a
     * new player, so the last entry is treated as the current one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private StubServer server;
    private CommonWebActivity web;
    private CourseVideoPlayActivity screen;
    private VideoView video;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The token lives in the ApiTokenManager singleton, so it is cleared here or a token from
        // an earlier test would carry over; the logged-in test fetches its own.
        ApiTokenManager.getInstance().setApiToken(null);
        // Every media source reports a 120 000 ms duration and no preparation delay, so players
        // prepare and start without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120_000, 0));
        // Collects each shadow as the player is created; waitPlaying and the guest test read this
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The host page only needs its bridge for posting messages, so it loads about:blank.
        web = Robolectric.buildActivity(CommonWebActivity.class, new Intent().putExtra("webUrl", "about:blank")).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Constants fields are static and survive between tests; the guest test sets them, so they
        // are reset here.
        Constants.ONLINE_COURSE_CODE = null;
        Constants.ONLINE_RES_CODE = null;
    }

    /** The page asks for a course video; the course screen opens from the started intent. */
    private void open(String resCode) throws Exception {
        // The JSON leaves resCode out entirely when it is null: open(null) posts only courseCode
        // C1001 and courseType 1, which is how the test without a video checks that the first one
        // is chosen.
        WebPages.post(WebPages.page(web, R.id.fl_common_web), "playCourseVideo",
                "{\"courseCode\":\"C1001\",\"courseType\":1" + (resCode == null ? "" : ",\"resCode\":\"" + resCode + "\"") + "}");
        // getNextStartedActivity consumes the intent, and Robolectric does not launch started
        // activities, so the screen is built by hand from that intent.
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(CourseVideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(CourseVideoPlayActivity.class, intent).setup().get();
        video = screen.findViewById(R.id.course_video_play_video);
        TextView name = screen.findViewById(R.id.course_video_play_tv_course_name);
        // Waiting for the course name means the course details have arrived and been applied
        // before any test step runs.
        waitFor(() -> "智能手机入门".equals(name.getText().toString()));
    }

    private void waitPlaying(String path) throws Exception {
        // Only the newest player is checked, so a player left from an earlier video cannot satisfy
        // the wait.
        waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).isReallyPlaying());
        String source = players.get(players.size() - 1).getSourceUri().toString();
        // The URI is the failure message so a mismatch shows what actually played; only the suffix
        // after /videoView/ is compared, so the host part does not matter.
        assertTrue(source, source.endsWith("/videoView/" + path));
    }

    /** Taps a row of the video list (laid out first, so its rows exist). */
    private void choose(int position) {
        RecyclerView list = screen.findViewById(R.id.course_video_play_rcy);
        // The list is measured and laid out at an exact 400 by 1200 size so it binds its rows;
        // without layout, findViewHolderForAdapterPosition returns null and the click would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1200);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs queued main-looper work so the click's effects have started before the caller
        // begins waiting.
        WebPages.idle();
    }

    /**
     * Walks the logs from newest to oldest and returns the latest one for resCode that has a
     * joinTime, skipping entries without one. It returns null when none exists yet, which callers
     * use as a wait condition.
     */
    private static Map<String, String> lastLog(String resCode) {
        List<Map<String, String>> logs = CourseArea.last().logs();
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (resCode.equals(logs.get(i).get("resCode")) && logs.get(i).get("joinTime") != null) {
                return logs.get(i);
            }
        }
        return null;
    }

    @Test
    public void loggedInPlaysTheChosenVideoLogsItSwitchesAndLeavesWithTheLeaveRecord() throws Exception {
        // A one-element array lets the anonymous listener hand back its result: null means pending
        // and the empty string means failure, so the wait below ends either way.
        String[] token = new String[1];
        new GetApiTokenPresenter(web, new IGetApiTokenListener() {
            @Override
            public void getApiTokenSuccess(GetApiTokenEntity entity) {
                token[0] = entity.getData().getApiToken();
            }

            @Override
            public void getApiTokenFailed(String msg) {
                token[0] = "";
            }
        }).getApiToken();
        waitFor(() -> token[0] != null);
        // logIn returns null on success and the server's message otherwise.
        assertNull(AccountSteps.logIn(web, "student01", "Study@2024"));

        open("R2002");
        waitPlaying("course/c1001/r2002_low.mp4");
        // The opened video is counted exactly once on the server.
        waitFor(() -> CourseArea.last().count("C1001", "R2002") == 1);
        waitFor(() -> lastLog("R2002") != null);
        Map<String, String> join = lastLog("R2002");
        assertEquals("u1001", join.get("userId"));
        assertEquals("C1001", join.get("courseCode"));
        // joined where playing began: the player's position then
        assertTrue(join.toString(), Long.parseLong(join.get("joinTimePoint")) < 1000);
        assertEquals("0", join.get("flagLeave"));

        // Pausing makes the screen report the study position, which appears in the course area's
        // studies list.
        video.pause();
        WebPages.idle();
        waitFor(() -> !CourseArea.last().studies().isEmpty());
        Map<String, String> study = CourseArea.last().studies().get(0);
        assertEquals("u1001", study.get("userId"));
        assertEquals("R2002", study.get("resCode"));

        // the list holds the three videos (not the handout); the first one is picked
        choose(0);
        // Row 0 is R2001, so the player switches from R2002's file to R2001's.
        waitPlaying("course/c1001/r2001_high.mp4");
        waitFor(() -> CourseArea.last().count("C1001", "R2001") == 1);
        // R2002's count stays at 1, so switching away does not count the earlier video again.
        assertEquals(1, CourseArea.last().count("C1001", "R2002"));
        waitFor(() -> lastLog("R2001") != null);

        // For a logged-in user the note button starts PublishNoteActivity directly; the guest test
        // gets a login dialog instead.
        screen.findViewById(R.id.course_video_play_btn).performClick();
        Intent note = shadowOf(screen).getNextStartedActivity();
        assertEquals(PublishNoteActivity.class.getName(), note.getComponent().getClassName());

        screen.onBackPressed();
        // Back press finishes the screen, and the leave record is the last log sent.
        waitFor(() -> screen.isFinishing());
        List<Map<String, String>> logs = CourseArea.last().logs();
        // The leave record names R2001, the video playing at exit, not the one first opened.
        Map<String, String> leave = logs.get(logs.size() - 1);
        assertEquals("1", leave.get("flagLeave"));
        assertEquals("R2001", leave.get("resCode"));
        // the leave record carries the id the server handed out earlier
        assertTrue(leave.toString(), logs.subList(0, logs.size() - 1).stream()
                .anyMatch(log -> leave.get("playOnlyId").equals(log.get("serverPlayOnlyId"))));
    }

    @Test
    public void aCourseOpenedWithoutAVideoPlaysAndCountsTheFirst() throws Exception {
        // No resCode is posted, so the screen falls back to the first video in the list.
        open(null);
        waitPlaying("course/c1001/r2001_high.mp4");
        waitFor(() -> CourseArea.last().count("C1001", "R2001") == 1);
    }

    @Test
    public void guestSendsNoLogsAndIsAskedToLogInForANote() throws Exception {
        // a video without a path: the player is hidden and nothing plays
        open("R2004");
        waitFor(() -> video.getVisibility() == View.GONE);
        // No collected player is playing, and the hidden video is never counted.
        assertTrue(players.stream().noneMatch(ShadowMediaPlayer::isReallyPlaying));
        assertEquals(0, CourseArea.last().count("C1001", "R2004"));

        // Row 1 is R2002, which has a path, so the player becomes visible and starts.
        choose(1);
        waitPlaying("course/c1001/r2002_low.mp4");
        assertEquals(View.VISIBLE, video.getVisibility());
        waitFor(() -> CourseArea.last().count("C1001", "R2002") == 1);
        video.pause();
        WebPages.idle();
        // The sleep and second idle give any delayed report time to be sent, so the absence checks
        // below cannot pass merely by running too early.
        Thread.sleep(300);
        WebPages.idle();
        // only the save of the opening went out, and no position
        assertTrue(server.requests().stream().filter(r -> r.path.equals(SAVE)).count() <= 1);
        assertNull(server.last("/longlife/public/course/res/study"));
        assertTrue(CourseArea.last().logs().isEmpty());

        screen.findViewById(R.id.course_video_play_btn).performClick();
        // A guest tapping the note button gets this MaterialDialog rather than a new screen.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("当前未登录，是否要去登录？", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        WebPages.idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // On the way to login the screen stores the current course and video codes in the static
        // Constants; R2002 is the video chosen by the switch, not the R2004 first opened.
        assertEquals("C1001", Constants.ONLINE_COURSE_CODE);
        assertEquals("R2002", Constants.ONLINE_RES_CODE);
    }
}
