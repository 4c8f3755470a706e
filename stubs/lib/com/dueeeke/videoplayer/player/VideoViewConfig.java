/*
 * Stand-in for DKPlayer's VideoViewConfig (com.dueeeke.videoplayer, not served): the global player
 * settings, built with newBuilder(); only whether playing on mobile data is allowed.
 */
package com.dueeeke.videoplayer.player;

public class VideoViewConfig {

    final boolean mPlayOnMobileNetwork;

    private VideoViewConfig(Builder builder) {
        mPlayOnMobileNetwork = builder.mPlayOnMobileNetwork;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean mPlayOnMobileNetwork;

        public Builder setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
            mPlayOnMobileNetwork = playOnMobileNetwork;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
