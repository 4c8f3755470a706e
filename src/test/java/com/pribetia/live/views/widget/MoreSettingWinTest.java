package com.pribetia.live.views.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pribetia.live.R;
import com.pribetia.live.views.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

/**
 * The student's popup menu (notice and settings) as a screen shows it beside a button, with the SDK
 * set up but before a room is entered.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingWinTest {

    @Test
    public void theNoticeNeedsARoomAndTheSettingsOpen() {
        com.pribetia.live.BztLiveSdk.initBaseUrl("http://live.example/");
        // no room entered in this process yet (tests run before this one may have opened one)
        com.pribetia.live.manager.LiveClassRoomManager.getInstance().setRoomInfoEntity(null);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        new MoreSettingWin(activity, anchor, R.layout.bzt_live_common_popup_win).showMoreSetting();
        RecyclerView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rcy_popup);
        items.measure(0, 0);
        items.layout(0, 0, 400, 100);
        assertEquals(2, items.getAdapter().getItemCount());

        items.getChildAt(0).performClick();
        assertEquals("获取当前直播间信息失败", com.pribetia.live.LiveRoomFixture.toastText());

        items.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingFragment).findFirst().orElse(null));
    }
}
