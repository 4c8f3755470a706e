/*
 * Stand-in for DKPlayer's MediaPlayerControl (com.dueeeke.videoplayer, not served): what a
 * controller may ask of the player. VideoView implements it.
 */
package com.dueeeke.videoplayer.controller;

public interface MediaPlayerControl {
    void start();

    void pause();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long pos);

    boolean isFullScreen();

    void startFullScreen();

    void stopFullScreen();

    void setSpeed(float speed);

    float getSpeed();

    String getUrl();

    void setUrl(String url);

    void replay(boolean resetPosition);
}
