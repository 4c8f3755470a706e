/*
 * Robolectric tests of AlbumDetailActivity, opened through its static start(...) and fed by the
 * StubServer. setUp starts the server, makes ShadowMediaPlayer report every source as 60 000 ms
 * long with no preparation delay so the VideoView prepares, and turns on playback over mobile
 * networks. The catalogue, details and play counts arrive asynchronously, so each test waits on
 * the main looper through waitFor before checking the views.
 */
package com.pribetia.life.views.activity;

import static com.pribetia.life.views.WebPages.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.pribetia.life.R;
import com.pribetia.stub.ActivityArea;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;


/**
 * Watching an album as the page's goBroadcast starts it: catalogue and details from the stand-in
 * server, the first recording plays, each prepared play adds one view, items switch, and an item or
 * a detail without a recording shows the cover; its share icon copies the link.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // MediaInfo takes the duration and then the preparation delay, both in milliseconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // This is global player state that outlives the test, so it is set again before each test.
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the album the way its callers do, through start(...), and runs the intent it sent. */
    private AlbumDetailActivity open(int type, String activity, String detail) {
        // A plain BaseActivity calls start(...), and Robolectric only records the intent it sends,
        // so open builds the album from that intent.
        Activity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The share URL is built from the detail code, which is why the share test expects
        // /share/EXH01.
        AlbumDetailActivity.start(caller, type, activity, detail, "http://portal.example/share/" + detail, "书法展", "来看看");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<AlbumDetailActivity> c = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup();
        return c.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheCatalogueCountsPlaysAndSwitchesItems() throws Exception {
        AlbumDetailActivity a = open(0, "ACT2024A", "EXH01");
        VideoView player = a.findViewById(R.id.v_album_detail_name_player);
        // Waits until both the watch count and the player's URL have been set.
        waitFor(() -> text(a, R.id.tv_watch_count).length() > 0 && player.getUrl() != null);
        assertEquals("专题详情", text(a, R.id.tv_detail_type));
        assertEquals("书法作品专题", text(a, R.id.tv_album_detail_name));
        assertEquals("作者: 王书文", text(a, R.id.tv_album_detail_speaker));
        assertEquals("http://media.example/videoView/album/kaishu_hd.mp4", player.getUrl());

        // prepared: one more view, on the server and on the screen (10000 shows in units of 万)
        waitFor(() -> text(a, R.id.tv_watch_count).equals("1万人观看"));
        // The addOne request carries the resCode of the item playing, RES011 for the first.
        assertEquals("RES011", server.last("/longlife/activityResRel/addOne").param("resCode"));

        RecyclerView list = a.findViewById(R.id.rcy_album_catalog);
        // Waits until the catalogue shows its three rows.
        waitFor(() -> list.getChildCount() == 3);
        // Clicking the second row switches the URL and the title at once. Its addOne request for
        // RES012 comes later, so the test polls for it.
        list.getChildAt(1).performClick();
        assertEquals("http://media.example/videoView/album/xingshu.mp4", player.getUrl());
        assertEquals("行书欣赏", text(a, R.id.main_tv_title));
        waitFor(() -> "RES012".equals(server.last("/longlife/activityResRel/addOne").param("resCode")));

        // The third item has no recording, so a toast is shown, the player is hidden and stopped,
        // and the cover is shown.
        list.getChildAt(2).performClick();
        assertEquals("暂无录播资源", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, player.getVisibility());
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_album_detail_name_cover).getVisibility());
    }

    @Test
    public void aVideoWithoutRecordingsShowsTheCover() throws Exception {
        // With type 10 and EXH03 the detail has no recordings, so the count reads zero and the
        // catalogue and player stay hidden.
        AlbumDetailActivity a = open(10, "ACT2024A", "EXH03");
        waitFor(() -> text(a, R.id.tv_watch_count).length() > 0 && text(a, R.id.tv_catalog_title).length() > 0);
        assertEquals("视频详情", text(a, R.id.tv_detail_type));
        assertEquals("0人观看", text(a, R.id.tv_watch_count));
        assertEquals(View.GONE, a.findViewById(R.id.rcy_album_catalog).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.v_album_detail_name_player).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_album_detail_name_cover).getVisibility());
    }

    @Test
    public void anUnknownActivityIsToldByTheServer() throws Exception {
        open(0, "NOPE", "EXH01");
        // The server's error for an unknown activity code is shown as a toast.
        waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theShareIconCopiesTheLink() throws Exception {
        AlbumDetailActivity a = open(0, "ACT2024A", "EXH01");
        // The share icon opens mSharePopWin. Its link icon copies the share URL under the label
        // szteachermobile, shows a toast and closes the popup.
        a.findViewById(R.id.iv_share).performClick();
        assertTrue(a.mSharePopWin.isShowing());
        a.mSharePopWin.getContentView().findViewById(R.id.iv_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://portal.example/share/EXH01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("szteachermobile", clipboard.getPrimaryClip().getDescription().getLabel().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        assertTrue(!a.mSharePopWin.isShowing());
    }
}
