/*
 * Drives the DLNA casting pages against a StubRenderer found by SSDP search on loopback. setUp
 * starts the renderer under a device name with a 600-second track and points ControlPoint's search
 * host at it. A bare Activity with an empty layout plays the player page. searchAndPick walks
 * SearchDeviceActivity to the control page's intent, and cast builds ControlActivity from that
 * intent and waits until the renderer reports PLAYING. Tests then press buttons and poll the
 * renderer's state with waitFor. DeviceManager's singleton carries the current device, play URL
 * and player activity across pages, so tearDown clears it before the next test.
 */
package com.pribetia.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetia.dlna.bean.DeviceBean;
import com.pribetia.dlna.manager.DeviceManager;
import com.pribetia.dlna.view.ControlActivity;
import com.pribetia.dlna.view.SearchDeviceActivity;
import com.pribetia.stub.StubRenderer;

import org.cybergarage.android.R;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Casting over CyberLink to the stand-in TV, found through SSDP on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DlnaCastTest {
    private static final String URL = "http://media.example/course/1.mp4";
    /**
     * Service type of AVTransport, used to take the Stop action straight from the device, outside
     * the page.
     */
    private static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";

    private StubRenderer tv;
    private Activity player;

    @Before
    public void setUp() throws Exception {
        tv = StubRenderer.start("客厅电视", 600);
        // The search goes to the renderer's own host. tearDown clears the property again so that
        // no later test inherits it.
        System.setProperty(ControlPoint.SEARCH_HOST, tv.searchHost());
        player = Robolectric.buildActivity(Activity.class).setup().get();
        // The tests look up dlna_animView in this empty layout to see whether the cast icon is on
        // the player.
        player.setContentView(new FrameLayout(player));
    }

    @After
    public void tearDown() {
        // DeviceManager is a singleton, so without this the picked TV would still be current in
        // the next test.
        DeviceManager.getInstance().clearDevice();
        System.clearProperty(ControlPoint.SEARCH_HOST);
        tv.stop();
    }

    /**
     * Polls for up to 10 s and throws an AssertionError naming what it waited for. Each pass
     * advances the main looper clock by 20 ms, so delayed posts fire, and sleeps 20 ms of real
     * time so that network threads can reply.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Replies that are still on their way to the page land before the next step.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(ControlActivity page) {
        // The shadow drawable records the resource id it was loaded from, which the tests compare
        // with R.drawable ids to tell which play-state icon is shown.
        return shadowOf(((ImageView) page.findViewById(R.id.iv_play_status)).getDrawable()).getCreatedFromResId();
    }

    /** The player page's cast button: search, then tap the TV; returns the control page's intent. */
    private Intent searchAndPick() throws InterruptedException {
        // Robolectric records the started intent rather than launching it, so the search page is
        // built from that intent by hand.
        SearchDeviceActivity.start(player, URL, false);
        Intent intent = shadowOf(player).getNextStartedActivity();
        ActivityController<SearchDeviceActivity> search = Robolectric.buildActivity(SearchDeviceActivity.class, intent).setup();
        RecyclerView list = search.get().findViewById(R.id.rcy_search_device);
        // The row appears when the SSDP reply arrives; exactly one is expected because only one
        // renderer answers.
        waitFor("the TV in the list", () -> list.getChildCount() == 1);
        TextView row = list.getChildAt(0).findViewById(R.id.tv_device_name);
        assertEquals("客厅电视", row.getText().toString());
        row.performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        waitFor("the control page", () -> shadowOf(search.get()).peekNextStartedActivity() != null);
        assertTrue(search.get().isFinishing());
        return shadowOf(search.get()).getNextStartedActivity();
    }

    private ActivityController<ControlActivity> cast() throws InterruptedException {
        ActivityController<ControlActivity> control = Robolectric.buildActivity(ControlActivity.class, searchAndPick()).setup();
        // The control page sets the URI and starts playback on its own once it is set up, so
        // waiting for PLAYING is all cast needs.
        waitFor("the TV playing", () -> "PLAYING".equals(tv.state()));
        return control;
    }

    @Test
    public void searchFindsTheTvAndPickingItMakesItCurrent() throws Exception {
        Intent intent = searchAndPick();
        DeviceBean bean = intent.getParcelableExtra(ControlActivity.DEVICE_BEAN);
        assertEquals(ControlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("客厅电视", bean.getDeviceName());
        assertEquals(URL, bean.getPlayUrl());
        // 0 on a first pick. The reopen and change-device tests expect 1.
        assertEquals(0, bean.getIsSameDevice());
        assertEquals(tv.udn(), DeviceManager.getInstance().getCurrentDevice().getUDN());
        assertEquals(URL, DeviceManager.getInstance().getDevicePlayUrl());
        // The player that opened the search is kept, because the cast icon is added to its layout.
        assertEquals(player, DeviceManager.getInstance().getActivity());
    }

    @Test
    public void castSetsTheUriPlaysAndTheButtonsDriveTheTv() throws Exception {
        ActivityController<ControlActivity> control = cast();
        ControlActivity page = control.get();
        assertEquals(URL, tv.uri());
        waitFor("the cast icon on the player", () -> player.findViewById(R.id.dlna_animView) != null);

        page.findViewById(R.id.iv_play_status).performClick();
        // The first click pauses and shows R.drawable.kaiqi; the second resumes and shows
        // R.drawable.zanting. Each wait needs both the renderer and the icon to agree.
        waitFor("pause", () -> "PAUSED_PLAYBACK".equals(tv.state()) && icon(page) == R.drawable.kaiqi);
        page.findViewById(R.id.iv_play_status).performClick();
        waitFor("play again", () -> "PLAYING".equals(tv.state()) && icon(page) == R.drawable.zanting);

        SeekBar bar = page.findViewById(R.id.seekbar);
        // The bar's max takes the track length of 600 s, so one progress step is one second. The
        // seeks below depend on that.
        waitFor("the track length", () -> bar.getMax() == 600);
        page.findViewById(R.id.iv_kuaijin).performClick();
        // Playback keeps running, so the windows allow a few seconds past the target: forward from
        // near 0 must land between 15 and 20.
        waitFor("forward 15 s", () -> tv.position() >= 15 && tv.position() < 20);
        bar.setProgress(300);
        // setProgress alone is not the trigger. The listener's onStopTrackingTouch is called as
        // when a finger lifts off the bar, and the seek is expected from that call.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor("seek to 05:00", () -> tv.position() >= 300 && tv.position() < 305);
        // The page must show 05:00 first; otherwise back 15 s could start from an older position.
        // From 300 it lands between 285 and 290.
        waitFor("the page to see 05:00", () -> bar.getProgress() >= 300);
        page.findViewById(R.id.iv_kuaitui).performClick();
        waitFor("back 15 s", () -> tv.position() >= 285 && tv.position() < 290);

        page.findViewById(R.id.iv_volume_remove).performClick();
        waitFor("volume down", () -> tv.volume() == 19);

        // Closing stops the renderer, clears the current device, removes the cast icon from the
        // player and finishes the page.
        page.findViewById(R.id.iv_close_device).performClick();
        waitFor("stop closes the page", () -> "STOPPED".equals(tv.state()) && page.isFinishing());
        assertNull(DeviceManager.getInstance().getCurrentDevice());
        assertNull(player.findViewById(R.id.dlna_animView));
        control.destroy();
    }

    @Test
    public void theNameAndUrlStartShowsTheNameAndCasts() throws Exception {
        searchAndPick();
        // searchAndPick has made the TV current, so starting the page with just a name and URL is
        // enough for it to show the name and cast.
        ControlActivity.start(player, "客厅电视", URL);
        ActivityController<ControlActivity> control = Robolectric.buildActivity(ControlActivity.class, shadowOf(player).getNextStartedActivity()).setup();
        assertEquals("客厅电视", ((TextView) control.get().findViewById(R.id.tv_device_name)).getText().toString());
        waitFor("the TV playing", () -> "PLAYING".equals(tv.state()));
        assertEquals(URL, tv.uri());
        control.destroy();
    }

    @Test
    public void aCancelledPressVibratesOnlyBriefly() throws Exception {
        ActivityController<ControlActivity> control = cast();
        View button = control.get().findViewById(R.id.iv_volume_add);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. A down
        // followed by a cancel and 200 ms of looper time must leave the vibrator off.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(shadowOf((Vibrator) control.get().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        control.destroy();
    }

    @Test
    public void stoppedEventFromTheTvClearsTheDeviceAndClosesThePage() throws Exception {
        ActivityController<ControlActivity> control = cast();
        waitFor("the cast icon on the player", () -> player.findViewById(R.id.dlna_animView) != null);
        // Someone stops the TV with its own remote: the page learns it from the TV.
        Action stop = DeviceManager.getInstance().getCurrentDevice().getService(AVT).getAction("Stop");
        stop.setArgumentValue("InstanceID", "0");
        // postControlAction returns true once the renderer accepts the action.
        assertTrue(stop.postControlAction());
        waitFor("the page to close", () -> control.get().isFinishing());
        assertNull(DeviceManager.getInstance().getCurrentDevice());
        assertNull(DeviceManager.getInstance().getDevicePlayUrl());
        assertNull(player.findViewById(R.id.dlna_animView));
        control.destroy();
    }

    @Test
    public void castIconReopensTheControlPageForTheSameMedia() throws Exception {
        ActivityController<ControlActivity> control = cast();
        // The page goes away through its lifecycle without the close button, so the cast continues
        // and the icon stays on the player.
        control.pause().stop().destroy();
        waitFor("the cast icon on the player", () -> player.findViewById(R.id.dlna_animView) != null);
        // The icon starts the search page, which finishes itself at once and forwards to the
        // control page with both same-device and same-media set to 1.
        player.findViewById(R.id.dlna_animView).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, intent).setup().get();
        assertTrue(search.isFinishing());
        DeviceBean bean = shadowOf(search).getNextStartedActivity().getParcelableExtra(ControlActivity.DEVICE_BEAN);
        assertEquals(1, bean.getIsSameDevice());
        assertEquals(1, bean.getIsSameMedia());
        assertNotNull(DeviceManager.getInstance().getCurrentDevice());
        assertEquals("PLAYING", tv.state());
    }

    @Test
    public void changeDeviceMarksTheTvInUseAndBackReturnsToIt() throws Exception {
        ActivityController<ControlActivity> control = cast();
        // Change device finishes the control page and starts the search page, where the row of the
        // TV in use shows tv_last_use.
        control.get().findViewById(R.id.iv_change_device).performClick();
        assertTrue(control.get().isFinishing());
        Intent intent = shadowOf(control.get()).getNextStartedActivity();
        control.pause().stop().destroy();
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.rcy_search_device);
        waitFor("the TV in the list", () -> list.getChildCount() == 1);
        assertEquals(android.view.View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_last_use).getVisibility());

        // Back from the search page returns to the control page for the same device and media
        // rather than just closing.
        search.onBackPressed();
        DeviceBean bean = shadowOf(search).getNextStartedActivity().getParcelableExtra(ControlActivity.DEVICE_BEAN);
        assertEquals(1, bean.getIsSameDevice());
        assertEquals(1, bean.getIsSameMedia());
        assertEquals(player, DeviceManager.getInstance().getActivity());
    }
}
