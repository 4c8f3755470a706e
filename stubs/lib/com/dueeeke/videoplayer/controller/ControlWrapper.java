/*
 * Stand-in for DKPlayer's ControlWrapper (com.dueeeke.videoplayer, not served): what a control
 * component reaches, the player and the controller that holds it.
 */
package com.dueeeke.videoplayer.controller;

public class ControlWrapper {

    private final MediaPlayerControl mPlayer;
    private final BaseVideoController mController;

    public ControlWrapper(MediaPlayerControl player, BaseVideoController controller) {
        mPlayer = player;
        mController = controller;
    }

    public void togglePlay() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
    }

    public void toggleFullScreen() {
        if (mPlayer.isFullScreen()) {
            mPlayer.stopFullScreen();
        } else {
            mPlayer.startFullScreen();
        }
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void seekTo(long pos) {
        mPlayer.seekTo(pos);
    }

    public boolean isFullScreen() {
        return mPlayer.isFullScreen();
    }

    public void setSpeed(float speed) {
        mPlayer.setSpeed(speed);
    }

    public float getSpeed() {
        return mPlayer.getSpeed();
    }

    public String getUrl() {
        return mPlayer.getUrl();
    }

    public void setUrl(String url) {
        mPlayer.setUrl(url);
    }

    public void replay(boolean resetPosition) {
        mPlayer.replay(resetPosition);
    }

    public void show() {
        mController.show();
    }

    public void hide() {
        mController.hide();
    }

    public boolean isShowing() {
        return mController.isShowing();
    }

    public void startProgress() {
        mController.startProgress();
    }

    public void stopProgress() {
        mController.stopProgress();
    }
}
