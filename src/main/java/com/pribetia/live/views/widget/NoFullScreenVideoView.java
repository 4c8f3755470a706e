package com.pribetia.live.views.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * A player that stays in its place in full screen: the view holding it makes itself fill the
 * screen, so entering and leaving full screen only change the player's state for its controls.
 */
public class NoFullScreenVideoView extends VideoView {

    public NoFullScreenVideoView(Context context) {
        super(context);
    }

    public NoFullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void startFullScreen() {
        if (!isFullScreen()) {
            setPlayerState(PLAYER_FULL_SCREEN);
        }
    }

    @Override
    public void stopFullScreen() {
        if (isFullScreen()) {
            setPlayerState(PLAYER_NORMAL);
        }
    }
}
