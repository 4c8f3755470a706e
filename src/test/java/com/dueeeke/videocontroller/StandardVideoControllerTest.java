/*
 * Drives a StandardVideoController inside a VideoView under Robolectric, where playback comes from
 * shadowed media players whose main-looper clock the tests advance by hand. setUp builds the
 * activity, view and controller and records every player and play state. Each test adds the
 * controls in one configuration and starts a line through play. It then clicks views found in the
 * window and checks the player, the labels and the states heard.
 */
package com.dueeeke.videocontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videocontroller.bean.KeyValueSettingItem;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.pribetia.dlna.view.SearchDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player's controls as the video pages add them: the speed menu and the line menu reach the
 * player, the cast button opens the device search with the URL playing, and the player's state
 * listeners hear each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardVideoControllerTest {

    private static final String LINE_A = "http://video.example/videoView/a.mp4";
    private static final String LINE_B = "http://video.example/videoView/b.mp4";

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<Integer> playStates = new ArrayList<>();
    private Activity activity;
    private VideoView videoView;
    private StandardVideoController controller;

    @Before
    public void setUp() {
        // Each source reports 60,000 ms of media and no preparation delay, so preparing finishes
        // as soon as the looper is idled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Set on the process-wide manager so that playback may start whatever the network type.
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        videoView = new VideoView(activity);
        activity.setContentView(videoView);
        videoView.addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                playStates.add(playState);
            }
        });
        controller = new StandardVideoController(activity);
    }

    private void play(String url) {
        videoView.setVideoController(controller);
        videoView.setUrl(url);
        videoView.start();
        // Running the queued main-looper tasks delivers the prepared and started callbacks before
        // play returns.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        // Searched from the decor view, so any view the controller has added to the window is
        // found.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void speedMenuSetsThePlayersSpeedInFullScreen() {
        controller.addDefaultControlComponent("", false, null);
        play(LINE_A);
        assertEquals(Arrays.asList(VideoView.STATE_PREPARING, VideoView.STATE_PREPARED, VideoView.STATE_PLAYING), playStates);
        assertTrue(players.get(0).isReallyPlaying());
        TextView speed = view(R.id.tv_speed);
        assertEquals(View.GONE, speed.getVisibility());

        videoView.startFullScreen();
        assertEquals(View.VISIBLE, speed.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_projection).getVisibility());
        // In this configuration the line button stays hidden even in full screen, while speed and
        // cast show.
        assertEquals(View.GONE, view(R.id.tv_line).getVisibility());
        speed.performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_right_speed_bar).getVisibility());
        view(R.id.tv_speed_bar_1_5x).performClick();
        assertEquals(1.5f, videoView.getSpeed(), 0f);
        assertEquals("1.5X", speed.getText().toString());
        assertEquals(View.GONE, view(R.id.ll_right_speed_bar).getVisibility());

        // a tap on the picture closes an open menu
        speed.performClick();
        controller.performClick();
        assertEquals(View.GONE, view(R.id.ll_right_speed_bar).getVisibility());

        view(R.id.tv_projection).performClick();
        // The cast button starts SearchDeviceActivity; the playing URL travels somewhere in its
        // extras, so only the extras' text is checked.
        Intent cast = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchDeviceActivity.class.getName(), cast.getComponent().getClassName());
        assertTrue(cast.getExtras().toString().contains(LINE_A));

        // leaving full screen hides the extra buttons; pausing and finishing reach the listeners
        assertTrue(videoView.onBackPressed());
        assertEquals(View.GONE, speed.getVisibility());
        videoView.pause();
        videoView.start();
        // Playback restarted near 0 and the media lasts 60 seconds, so 61 seconds of looper time
        // carries it past the end to completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Index 3 skips the preparing, prepared and playing states already checked.
        assertEquals(Arrays.asList(VideoView.STATE_PAUSED, VideoView.STATE_PLAYING, VideoView.STATE_PLAYBACK_COMPLETED),
                playStates.subList(3, playStates.size()));
    }

    @Test
    public void lineMenuPlaysTheChosenLineFromTheSamePosition() {
        KeyValueSettingItem lineA = new KeyValueSettingItem("线路1", LINE_A);
        KeyValueSettingItem lineB = new KeyValueSettingItem("线路2", LINE_B);
        controller.addDefaultControlComponent(false, true, "", false, new ArrayList<>(Arrays.asList(lineA, lineB)));
        play(LINE_A);
        // Five seconds of play moves the position to about 5,000 ms, the floor the switch is
        // checked against.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        videoView.startFullScreen();
        TextView line = view(R.id.tv_line);
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals(View.GONE, view(R.id.tv_projection).getVisibility());
        assertEquals("线路1", line.getText().toString());

        RecyclerView menu = view(R.id.rcv_line_switch);
        chooseLine(line, menu, 1);

        assertEquals(LINE_B, videoView.getUrl());
        // The switch creates a second player for line B rather than reusing the first.
        assertEquals(2, players.size());
        assertTrue(players.get(1).getSourceUri().toString().endsWith("b.mp4"));
        assertTrue(players.get(1).isReallyPlaying());
        // At least 5,000 ms shows line B picked up from where line A was, not from zero.
        assertTrue(videoView.getCurrentPosition() >= 5_000);
        assertEquals("线路2", line.getText().toString());
        assertTrue(lineB.isSelect());
        assertFalse(lineA.isSelect());
        assertEquals(View.GONE, menu.getVisibility());

        // choosing the line already playing changes nothing
        chooseLine(line, menu, 1);
        // Still two players, so no new player was created.
        assertEquals(2, players.size());
    }

    private static void chooseLine(TextView lineButton, RecyclerView menu, int position) {
        lineButton.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // An exact 400 by 800 measure and layout make the RecyclerView create its item views;
        // findViewHolderForAdapterPosition finds only laid-out holders and would otherwise return
        // null.
        menu.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 400, 800);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the work the click queued, such as preparing the new line.
        idle();
    }
}
