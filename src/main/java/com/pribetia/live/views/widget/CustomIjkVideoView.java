/*
 * IjkVideoView whose player is created as usual and then given one ijkplayer option before use;
 * the constructors only pass through.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView;

public class CustomIjkVideoView extends IjkVideoView {
    public CustomIjkVideoView(Context context) {
        super(context);
    }

    public CustomIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public IMediaPlayer createPlayer() {
        // The cast assumes the parent creates an IjkMediaPlayer and throws ClassCastException
        // otherwise. The player-category option packet-buffering is then set to 1.
        IjkMediaPlayer mOutsideMediaPlayer = (IjkMediaPlayer) super.createPlayer();
        mOutsideMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1L);
        return mOutsideMediaPlayer;
    }
}
