/*
 * Builds the bottom playback controls from a subclass layout and ties them to the player through
 * the ControlWrapper given in attach. The player drives the view through play-state, player-state,
 * visibility and progress callbacks. Taps and seek drags go back to the player through the
 * wrapper. While the thumb is dragged, the player's progress updates are ignored.
 */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dueeeke.videocontroller.R;
import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

import java.util.Locale;

/**
 * The on-demand controls under the picture: play/pause, elapsed time, seek bar, total time and
 * full screen. A subclass names the layout, which holds these views (bottom_container, tv_play,
 * curr_time, seekBar, total_time, tv_fullscreen) besides its own.
 */
public abstract class VodControlView extends FrameLayout implements IControlComponent, SeekBar.OnSeekBarChangeListener {

    /**
     * Set by attach; the click and seek listeners dereference it, so they need attach to have run
     * first.
     */
    protected ControlWrapper mControlWrapper;

    private View mBottomContainer;
    private TextView mPlayButton;
    private TextView mCurrTime;
    private TextView mTotalTime;
    private SeekBar mSeekBar;
    private TextView mFullScreen;
    /**
     * True from the start to the end of a thumb drag.
     */
    private boolean mDragging;

    public VodControlView(Context context) {
        super(context);
        init();
    }

    public VodControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VodControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // getLayoutId is called from the constructor, before the subclass's own fields are
        // initialised, so it must not depend on them.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.tv_play);
        mCurrTime = findViewById(R.id.curr_time);
        mTotalTime = findViewById(R.id.total_time);
        mSeekBar = findViewById(R.id.seekBar);
        mFullScreen = findViewById(R.id.tv_fullscreen);
        // The labels of these buttons are set by the state callbacks, not here.
        mPlayButton.setOnClickListener(v -> mControlWrapper.togglePlay());
        mFullScreen.setOnClickListener(v -> mControlWrapper.toggleFullScreen());
        mSeekBar.setOnSeekBarChangeListener(this);
        // Hidden until playback starts; onPlayStateChanged shows it.
        setVisibility(GONE);
    }

    protected abstract int getLayoutId();

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Only the bar is toggled; the view's own visibility stays as onPlayStateChanged left it.
        mBottomContainer.setVisibility(isVisible ? VISIBLE : GONE);
        if (anim != null) {
            mBottomContainer.startAnimation(anim);
        }
    }

    /** The controls show from the first frame until the player stops, fails or finishes. */
    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_PLAYING:
                setVisibility(VISIBLE);
                mPlayButton.setText("暂停");
                break;
            case VideoView.STATE_PAUSED:
                mPlayButton.setText("播放");
                break;
            case VideoView.STATE_PREPARED:
                // Prepared changes nothing; the controls appear with the first PLAYING state.
                break;
            default:
                // Any other state, such as idle, error or completed, hides the controls and resets
                // the shown time and the bar to zero. The total time is left as it was.
                setVisibility(GONE);
                mCurrTime.setText(time(0));
                mSeekBar.setProgress(0);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // The label names what a tap will do: leave full screen or enter it.
        mFullScreen.setText(playerState == VideoView.PLAYER_FULL_SCREEN ? "退出全屏" : "全屏");
    }

    @Override
    public void setProgress(int duration, int position) {
        // Skipped while dragging, so the player's updates don't pull the thumb away from the
        // finger.
        if (mDragging) {
            return;
        }
        // The maximum is reset to the duration on each update, so the bar's progress is in the
        // same unit as position, which time() reads as milliseconds.
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
        mCurrTime.setText(time(position));
        mTotalTime.setText(time(duration));
    }

    /** A tap on the picture; subclasses close their menus here. */
    public void onSingleTap() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user moves update the time here; setProgress already sets it for the player's
            // updates.
            mCurrTime.setText(time(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mDragging = true;
        // Stops the player's progress updates for the length of the drag.
        mControlWrapper.stopProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mDragging = false;
        // Seeks to the bar's value, which is in the player's position unit, then restarts the
        // updates.
        mControlWrapper.seekTo(seekBar.getProgress());
        mControlWrapper.startProgress();
    }

    private static String time(int ms) {
        // For example, 125400 ms becomes 125 s, shown as "02:05". Minutes do not wrap at 60, so
        // 3725000 ms shows as "62:05".
        int seconds = ms / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
