/*
 * Stand-in for DKPlayer's IControlComponent (com.dueeeke.videoplayer, not served): one part of a
 * controller's UI, told of the player's states, of progress and of the controls being shown or
 * hidden.
 */
package com.dueeeke.videoplayer.controller;

import android.view.View;
import android.view.animation.Animation;

public interface IControlComponent {
    void attach(ControlWrapper controlWrapper);

    View getView();

    void onVisibilityChanged(boolean isVisible, Animation anim);

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);

    void setProgress(int duration, int position);
}
