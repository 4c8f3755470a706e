/*
 * Drives the SDK's playback screens under Robolectric. Each test enters a room's playback through
 * BztLiveEnterUtils.enterPlayback from a bare host activity, then builds the activity that was
 * started and checks chat lines, member names and media sources against recordings served by a
 * StubServer started for that test. Media players are shadowed with a fixed length, and each
 * created player's shadow is collected so tests can read its data source and play state. Screens
 * built through keep are destroyed in tearDown before the server stops. Time moves either by
 * polling the main looper in real time (waitFor, idle) or by advancing its clock in steps (play).
 */
package com.pribetia.live.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.pribetia.live.BztLiveSdk;
import com.pribetia.live.R;
import com.pribetia.live.util.BztLiveEnterUtils;
import com.pribetia.live.views.widget.LiveBackPlayView;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** The playback screens, entered as a host enters them (enterPlayback), against the stand-in's recordings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LivePlaybackScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in setUp in creation order, so index 0 is the first
     * MediaPlayer any screen created during the test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private StubServer server;
    /**
     * Every controller passed through keep; tearDown destroys each of them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Utils.init(app);
        // A fresh server for each test; it is stopped in tearDown only after the screens.
        server = StubServer.start();
        BztLiveSdk.initBaseUrl("http://live.example/");
        // Every data source reports 120000 ms with no preparation delay, so the seeks to 30, 52
        // and 70 s in the tests fall inside the recording.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120_000, 0));
        // Captures each MediaPlayer's shadow as it is created, for the data-source and
        // isReallyPlaying checks.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Allows playback on a mobile network, so the players start on their own.
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
    }

    @After
    public void tearDown() {
        // a screen left open keeps its position poller posting to the chat of later tests' rooms
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        server.stop();
    }

    @Test
    public void enterPlaybackOpensTheMergedScreenForAMergedRecordingElseTheRecordScreen() throws Exception {
        // Room 9002 gets BztLiveBackActivity and room 9005 gets BztLiveBackMergeRecordActivity;
        // only the started intent's class is compared, and neither screen is launched.
        assertEquals(BztLiveBackActivity.class.getName(), enter(9002).getComponent().getClassName());
        assertEquals(BztLiveBackMergeRecordActivity.class.getName(), enter(9005).getComponent().getClassName());
    }

    @Test
    public void chatAndMembersFollowThePositionAndSeeksReachTheCamera() throws Exception {
        BztLiveBackActivity screen = keep(Robolectric.buildActivity(BztLiveBackActivity.class, enter(9002)).setup()).get();
        // Each player view is the first child of its container; both must be playing before a seek
        // is meaningful.
        LiveBackPlayView main = (LiveBackPlayView) ((ViewGroup) screen.findViewById(R.id.ll_main_video)).getChildAt(0);
        LiveBackPlayView camera = (LiveBackPlayView) ((ViewGroup) screen.findViewById(R.id.ll_dynamic)).getChildAt(0);
        waitFor(() -> main.isPlaying() && camera.isPlaying());
        // Opens the member list; its names are read through the latest dialog by texts(Activity,
        // int).
        screen.findViewById(R.id.iv_member).performClick();

        // play advances the looper clock 20 ms per round until the chat holds only the first line
        // and the member list shows two names.
        main.seekTo(30000);
        play(20, () -> texts(screen, R.id.tv_chat).equals("[学生甲 老师好]"));
        play(20, () -> texts(screen, R.id.tv_name).equals("[学生甲, 学生乙]"));
        // The camera follows the main view's seek to within one second.
        assertTrue(Math.abs(camera.getCurrentPosition() - main.getCurrentPosition()) < 1000);

        // playing on to 52 s (an even second): the screen's once-a-second refresh brings the second line
        play(100, () -> main.getCurrentPosition() >= 52000);
        waitFor(() -> texts(screen, R.id.tv_chat).equals("[学生甲 老师好, 主讲老师（老师） 听得清楚]"));

        // A jump past 70 s adds the third chat line and replaces the member names with the ones
        // valid at that position.
        main.seekTo(70000);
        waitFor(() -> texts(screen, R.id.tv_chat).equals("[学生甲 老师好, 主讲老师（老师） 听得清楚, 主讲老师（老师） 第二节开始]"));
        waitFor(() -> texts(screen, R.id.tv_name).equals("[学生甲, 学生丁, 学生丙]"));
    }

    @Test
    public void aHostsPlaybackChatListFollowsThePosition() throws Exception {
        BztLiveBackActivity screen = keep(Robolectric.buildActivity(BztLiveBackActivity.class, enter(9002)).setup()).get();
        LiveBackPlayView main = (LiveBackPlayView) ((ViewGroup) screen.findViewById(R.id.ll_main_video)).getChildAt(0);
        waitFor(main::isPlaying);
        com.pribetia.live.views.fragment.GenChatListFragment chat = com.pribetia.live.views.fragment.GenChatListFragment.newInstance(9002);
        // an id that, cut to an int, would be 9002
        com.pribetia.live.views.fragment.GenChatListFragment other = com.pribetia.live.views.fragment.GenChatListFragment.newInstance(9002 + (1L << 32));
        // commitNow adds both fragments synchronously, so their views exist before the seek; the
        // second one's long id differs from 9002 only above bit 31.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).add(android.R.id.content, other).commitNow();
        main.seekTo(30000);
        waitFor(() -> texts(chat.getView(), R.id.tv_user).equals("[学生甲：]"));
        assertEquals("[老师好]", texts(chat.getView(), R.id.tv_chat));
        // Half a second later the other list is still empty, so the messages reached only room
        // 9002's fragment.
        idle(500);
        assertEquals("[]", texts(other.getView(), R.id.tv_user));
    }

    @Test
    public void aMergedRecordingStartsItsRecordsInOrderAndTheLastKeepsPlaying() throws Exception {
        // Room 9005's records are part1 and part2; the first player is created for part1 and the
        // second for part2.
        keep(Robolectric.buildActivity(BztLiveBackMergeRecordActivity.class, enter(9005)).setup());
        // Waiting until the second player really plays lets the next assert check that the first
        // is no longer playing.
        waitFor(() -> players.size() == 2 && players.get(1).isReallyPlaying());
        assertFalse(players.get(0).isReallyPlaying());
        // base URL and record address, as CdnUtils joins them without a CDN
        assertEquals(DataSource.toDataSource(server.base() + "//live/record/9005/part1.wav"), players.get(0).getDataSource());
        assertEquals(DataSource.toDataSource(server.base() + "//live/record/9005/part2.wav"), players.get(1).getDataSource());
    }

    @Test
    public void missingLogsLeaveChatAndMembersEmpty() throws Exception {
        // Room 9009 has a recording but no chat or member logs on the server.
        BztLiveBackActivity screen = keep(Robolectric.buildActivity(BztLiveBackActivity.class, enter(9009)).setup()).get();
        LiveBackPlayView main = (LiveBackPlayView) ((ViewGroup) screen.findViewById(R.id.ll_main_video)).getChildAt(0);
        waitFor(main::isPlaying);
        screen.findViewById(R.id.iv_member).performClick();
        // Waits until both requests under this room's record path were made, so the empty lists
        // follow finished fetches and not pending ones.
        waitFor(() -> server.requests().stream().filter(r -> r.path.startsWith("/live/record/9009/")).count() == 2);
        main.seekTo(50000);
        // Half a second of real time lets any late update land before the lists are read as empty.
        idle(500);
        assertEquals("[]", texts(screen, R.id.tv_chat));
        assertEquals("[]", texts(screen, R.id.tv_name));
    }

    /**
     * Records the controller for tearDown and hands it back unchanged, so it can wrap a
     * build-and-setup chain.
     */
    private <T extends Activity> ActivityController<T> keep(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    /** Enters the room's playback as a host does and returns the screen it starts. */
    private Intent enter(long roomId) throws Exception {
        // The shadow records the intent the host starts, without launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BztLiveEnterUtils.getInstance(host).enterPlayback(host, roomId, 20, 1001, "k-1001-live");
        // Peeking leaves the intent queued for the next line; waitFor polls because the start does
        // not happen synchronously.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    /** The texts of the shown views with this id, on the screen and in the member list. */
    private static String texts(View view, int id) {
        // Visible matching texts in depth-first order, as a list string such as "[a, b]"; "[]"
        // when none match.
        List<String> out = new ArrayList<>();
        collect(view, id, out);
        return out.toString();
    }

    private static String texts(Activity activity, int id) {
        List<String> out = new ArrayList<>();
        // The screen's own texts come first, then those of the latest dialog, if any.
        collect(activity.getWindow().getDecorView(), id, out);
        if (ShadowDialog.getLatestDialog() != null) {
            collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id, out);
        }
        return out.toString();
    }

    private static void collect(View view, int id, List<String> out) {
        // A hidden or gone view ends the walk there, so its children are skipped even if they are
        // visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A matching view that is not a TextView is walked but not added.
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** Waits while the clock moves on by this step (ms) each round, as the players play. */
    private static void play(long step, Supplier<Boolean> ready) throws InterruptedException {
        waitFor(() -> {
            // Each check first moves the main looper's clock on by step ms and runs what falls
            // due; waitFor calls this supplier once more for its final assert, so the clock moves
            // one extra step after the condition holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            return ready.get();
        });
    }

    private static void waitFor(Supplier<Boolean> ready) throws InterruptedException {
        // A 60 s real-time deadline; each failed check is followed by idle(50).
        long deadline = System.currentTimeMillis() + 60000;
        while (!ready.get() && System.currentTimeMillis() < deadline) {
            idle(50);
        }
        // Checks once more after the loop, so a condition met right at the deadline still passes.
        assertTrue("not ready in time", ready.get());
    }

    private static void idle(long ms) throws InterruptedException {
        // Runs due main-looper tasks, sleeps in real time so other threads can post results, then
        // runs what they posted; the looper clock is not advanced, so delayed messages not yet due
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
