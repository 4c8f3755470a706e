package com.dueeeke.videocontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dueeeke.videocontroller.bean.KeyValueSettingItem;
import com.dueeeke.videocontroller.component.BztControlView;
import com.dueeeke.videocontroller.component.VodControlView;
import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.IControlComponent;

import java.util.List;

/**
 * The player's controller: the bottom controls with the projection, speed and line buttons
 * (BztControlView). A tap on the picture shows or hides the controls and closes their menus.
 */
public class StandardVideoController extends BaseVideoController {

    public StandardVideoController(Context context) {
        super(context);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The default controls, with projection and full screen offered. */
    public void addDefaultControlComponent(String title, boolean isLive, List<KeyValueSettingItem> lines) {
        addDefaultControlComponent(true, true, title, isLive, lines);
    }

    /**
     * The default controls. The projection button and the full-screen button are offered as
     * asked; a live stream has no seek bar or times; two or more lines make the line menu. The
     * title has no place in these controls.
     */
    public void addDefaultControlComponent(boolean enableProjection, boolean enableFullScreen, String title,
                                           boolean isLive, List<KeyValueSettingItem> lines) {
        BztControlView controlView = new BztControlView(getContext());
        controlView.enableProjection(enableProjection);
        controlView.setLines(lines);
        if (!enableFullScreen) {
            controlView.findViewById(R.id.tv_fullscreen).setVisibility(View.GONE);
        }
        if (isLive) {
            controlView.findViewById(R.id.seekBar).setVisibility(View.GONE);
            controlView.findViewById(R.id.curr_time).setVisibility(View.GONE);
            controlView.findViewById(R.id.total_time).setVisibility(View.GONE);
        }
        addControlComponent(controlView);
    }

    @Override
    protected void onSingleTap() {
        super.onSingleTap();
        for (IControlComponent component : mControlComponents) {
            if (component instanceof VodControlView) {
                ((VodControlView) component).onSingleTap();
            }
        }
    }
}
