/*
 * Gives subclasses a context reference, a list of host-supplied menu buttons, slots for the player
 * and pusher views, and helpers for visibility, touch hit-testing, status bar icon colour and
 * fragment removal. The exit and room event callbacks are static, so one value is shared by every
 * screen and lasts until replaced, and a screen that reads them before the host sets them gets
 * null.
 */
package com.pribetia.live.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pribetia.live.model.CustomMenuButton;
import com.pribetia.live.views.interface4view.BztLiveExitCall;
import com.pribetia.live.views.interface4view.BztLiveRoomEventCall;
import com.pribetia.live.views.widget.BztLivePlayView;
import com.pribetia.live.views.widget.BztLivePushView;
import com.pribetia.live.views.widget.BztWarmPlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the live SDK's screens: the host's exit and class-event callbacks (kept statically, set
 * before a room opens), the host's extra menu buttons and small view helpers.
 */
public class BaseActivity extends AppCompatActivity {

    private static BztLiveExitCall sBztLiveExitCall;
    private static BztLiveRoomEventCall sBztLiveRoomEventCall;

    protected Context mContext;
    protected List<CustomMenuButton> customMenuButtons = new ArrayList<>();
    protected BztLivePlayView mBztLivePlayView, mBztLiveCameraView;
    protected BztWarmPlayView mBztWarmPlayView;
    protected BztLivePushView mBztLivePushView;

    public static void setBztLiveExitCall(BztLiveExitCall bztLiveExitCall) {
        sBztLiveExitCall = bztLiveExitCall;
    }

    public static void setBztLiveRoomEventCall(BztLiveRoomEventCall bztLiveRoomEventCall) {
        sBztLiveRoomEventCall = bztLiveRoomEventCall;
    }

    public static BztLiveExitCall getBztLiveExitCall() {
        return sBztLiveExitCall;
    }

    public static BztLiveRoomEventCall getBztLiveRoomEventCall() {
        return sBztLiveRoomEventCall;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set only here, so it is null until onCreate runs.
        mContext = this;
    }

    /** Dark status bar icons on a light screen, or light ones. */
    protected void setStatusBarFontIconDark(boolean isDark) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is toggled, and any other system UI flags already set are
        // kept.
        decor.setSystemUiVisibility(isDark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    protected void viewsVisibility(int visibility, View... views) {
        for (View view : views) {
            // Null views are skipped, so callers can pass views that this layout never inflated.
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /** Whether the screen point (x, y) falls inside the view. */
    protected boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Edges count as inside, using the measured size: a 100-pixel-wide view at screen x 20
        // accepts x from 20 to 120.
        return x >= location[0] && x <= location[0] + view.getMeasuredWidth()
                && y >= location[1] && y <= location[1] + view.getMeasuredHeight();
    }

    protected void removeAllFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // No transaction is begun when there are no fragments.
        if (!fragments.isEmpty()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            // Allowing state loss lets this run even after onSaveInstanceState, where a plain
            // commit would throw, though the removal may then be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }
}
