package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for DKVideoPlayer's VideoView (com.dueeeke.videoplayer, not served): the player's view
 * type, which the life BaseActivity holds; the player's members come with the screens that call them.
 */
public class VideoView extends FrameLayout {
    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
