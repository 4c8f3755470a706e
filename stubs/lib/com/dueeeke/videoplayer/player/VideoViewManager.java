/*
 * Stand-in for DKPlayer's VideoViewManager (com.dueeeke.videoplayer, not served): holds the global
 * player setting that VideoView.start() reads, whether playing on mobile data is allowed.
 */
package com.dueeeke.videoplayer.player;

public class VideoViewManager {

    private static final VideoViewManager INSTANCE = new VideoViewManager();

    private boolean mPlayOnMobileNetwork;

    public static VideoViewManager instance() {
        return INSTANCE;
    }

    /** Applies a configuration; its mobile-data setting replaces the current one. */
    public static void setConfig(VideoViewConfig config) {
        INSTANCE.mPlayOnMobileNetwork = config.mPlayOnMobileNetwork;
    }

    public boolean playOnMobileNetwork() {
        return mPlayOnMobileNetwork;
    }

    public void setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
        mPlayOnMobileNetwork = playOnMobileNetwork;
    }
}
