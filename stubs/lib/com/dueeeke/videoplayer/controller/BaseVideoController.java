/*
 * Stand-in for DKPlayer's BaseVideoController (com.dueeeke.videoplayer, not served): the layer over
 * the picture that holds the control components, hands them the player's states and, while
 * playing, its progress once a second; a tap on it shows or hides the controls.
 */
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * A concrete controller with no layout of its own, unlike DKPlayer, where BaseVideoController is
 * abstract and each subclass names its layout through getLayoutId().
 */
public class BaseVideoController extends FrameLayout {

    protected ControlWrapper mControlWrapper;
    protected final List<IControlComponent> mControlComponents = new ArrayList<>();

    private boolean mShowing;
    private boolean mProgressRunning;
    private final Animation mShowAnim = new AlphaAnimation(0f, 1f);
    private final Animation mHideAnim = new AlphaAnimation(1f, 0f);

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mControlWrapper == null || !mProgressRunning) {
                return;
            }
            int duration = (int) mControlWrapper.getDuration();
            int position = (int) mControlWrapper.getCurrentPosition();
            for (IControlComponent component : mControlComponents) {
                component.setProgress(duration, position);
            }
            postDelayed(this, 1000);
        }
    };

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShowAnim.setDuration(300);
        mHideAnim.setDuration(300);
        setOnClickListener(v -> onSingleTap());
    }

    /** Called by VideoView.setVideoController. */
    public void setMediaPlayer(MediaPlayerControl player) {
        mControlWrapper = new ControlWrapper(player, this);
        for (IControlComponent component : mControlComponents) {
            component.attach(mControlWrapper);
        }
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent component : components) {
            mControlComponents.add(component);
            if (mControlWrapper != null) {
                component.attach(mControlWrapper);
            }
            addView(component.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setPlayState(int playState) {
        for (IControlComponent component : mControlComponents) {
            component.onPlayStateChanged(playState);
        }
        if (playState == VideoView.STATE_PLAYING) {
            startProgress();
        } else if (playState != VideoView.STATE_PAUSED) {
            stopProgress();
        }
    }

    public void setPlayerState(int playerState) {
        for (IControlComponent component : mControlComponents) {
            component.onPlayerStateChanged(playerState);
        }
    }

    /**
     * Nothing here hides the controls again by itself, whereas DKPlayer's controller starts a
     * fade-out when it shows them and hides them after a default timeout.
     */
    public void show() {
        mShowing = true;
        for (IControlComponent component : mControlComponents) {
            component.onVisibilityChanged(true, mShowAnim);
        }
    }

    public void hide() {
        mShowing = false;
        for (IControlComponent component : mControlComponents) {
            component.onVisibilityChanged(false, mHideAnim);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void startProgress() {
        if (!mProgressRunning) {
            mProgressRunning = true;
            post(mProgress);
        }
    }

    public void stopProgress() {
        mProgressRunning = false;
        removeCallbacks(mProgress);
    }

    /** A tap on the picture: shows the controls when hidden, hides them when shown. */
    protected void onSingleTap() {
        if (mShowing) {
            hide();
        } else {
            show();
        }
    }
}
