package com.pribetia.life.views.activity;

import static com.pribetia.life.views.WebPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.pribetia.life.R;
import com.pribetia.life.constants.BaseApplication;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.stub.ActivityArea;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The live activity screen (lives, play log, study log under one playOnlyId) and the appraisal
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
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        PreferencesUtils.setAccount(caller, "sess-live-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void watchingALiveKeepsItsPlayAndStudyLogs() throws Exception {
        LiveExhibitionActivity.start(caller, "ACT2024A", "http://portal.example/live", "学习成果展直播", "直播");
        ActivityController<LiveExhibitionActivity> c = started(LiveExhibitionActivity.class);
        LiveExhibitionActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.rcy_live_list);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("20", server.last("/longlife/activityLive/list").param("pageSize"));

        list.getChildAt(2).performClick();
        assertEquals("直播未开始", ShadowToast.getTextOfLatestToast());

        list.getChildAt(1).performClick();
        assertEquals("作品点评", ((TextView) a.findViewById(R.id.tv_live_watching)).getText().toString());
        waitFor(() -> BaseApplication.getPlayOnlyId() != null && !BaseApplication.getPlayOnlyId().isEmpty());
        String playOnlyId = BaseApplication.getPlayOnlyId();
        Map<String, String> join = ActivityArea.last().studyLogs.get(playOnlyId);
        assertEquals("LIVE02", join.get("activityDetailCode"));
        assertEquals("0", join.get("flagLeave"));
        waitFor(() -> "0".equals(ActivityArea.last().playLogs.get("sess-live-1/ACT2024A/LIVE02")));

        // the playback of the finished opening, through its 回放 button: the live left is logged
        list.getChildAt(0).findViewById(R.id.tv_play_back).performClick();
        waitFor(() -> "1".equals(ActivityArea.last().studyLogs.get(playOnlyId).get("flagLeave")));
        assertNotNull(ActivityArea.last().studyLogs.get(playOnlyId).get("leaveTime"));
        waitFor(() -> ActivityArea.last().studyLogs.size() == 2 && !playOnlyId.equals(BaseApplication.getPlayOnlyId()));
        waitFor(() -> "0".equals(ActivityArea.last().playLogs.get("sess-live-1/ACT2024A/LIVE01")));
    }

    @Test
    public void aSecondVoteIsAnsweredAsTheActivityRuleSays() throws Exception {
        AppraisalContentActivity.start(caller, "ACT2024A", "EXH01", "http://portal.example/sel", "书法作品专题", "投票");
        AppraisalContentActivity a = started(AppraisalContentActivity.class).get();
        VideoView player = a.findViewById(R.id.v_appraisal_player);
        waitFor(() -> player.getUrl() != null);
        assertEquals("http://media.example/videoView/album/kaishu_hd.mp4", player.getUrl());

        a.findViewById(R.id.tv_vote).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog suc = ShadowDialog.getLatestDialog();
        assertEquals("投票成功", ((TextView) suc.findViewById(R.id.tv_dialog_status)).getText().toString());
        assertEquals(R.mipmap.life_vote_suc, shadowOf(((ImageView) suc.findViewById(R.id.iv_dialog_status_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(1, ActivityArea.last().votes("ACT2024A", "EXH01"));
        suc.findViewById(R.id.tv_sure).performClick();
        assertTrue(!suc.isShowing());

        a.findViewById(R.id.tv_vote).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != suc && ShadowDialog.getLatestDialog().isShowing());
        Dialog fail = ShadowDialog.getLatestDialog();
        assertEquals("对不起，请勿重复投票， 感谢您对本次活动的支持!", ((TextView) fail.findViewById(R.id.tv_dialog_status)).getText().toString());
        assertEquals(R.drawable.life_shape_vote_fail_bg, shadowOf(fail.findViewById(R.id.tv_sure).getBackground()).getCreatedFromResId());
        assertEquals(1, ActivityArea.last().votes("ACT2024A", "EXH01"));
    }
}
