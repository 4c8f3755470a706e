/*
 * Stand-in for DKPlayer's VideoView (com.dueeeke.videoplayer, not served). A renderer: it plays one
 * URL through the framework's MediaPlayer onto a SurfaceView (under Robolectric the host's
 * MediaPlayer gives the states), reports play states (STATE_*) and player states (PLAYER_*) to its
 * listeners and its controller, seeks, sets the speed, and goes full screen over the activity's
 * window. When the host setting "bzt.host" is set, the URL's scheme, host and port are replaced by
 * it, path kept. Only the members the project calls.
 */
package com.dueeeke.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.MediaPlayerControl;

import java.util.ArrayList;
import java.util.List;

/**
 * No audio focus is requested on start or given up on pause and release, unlike DKPlayer's
 * VideoView, which does so through its audio focus helper unless that is turned off.
 */
public class VideoView extends FrameLayout implements MediaPlayerControl {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_START_ABORT = 8;

    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    public static final String HOST_PROPERTY = "bzt.host";

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
        }
    }

    /** Told of every seek made through seekTo, with the target position in ms. */
    public interface OnSeekListener {
        void onSeek(long to);
    }

    /** Holds the picture and the controller; it moves to the window's decor view in full screen. */
    private final FrameLayout mPlayerContainer;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    private BaseVideoController mController;
    private final List<OnStateChangeListener> mListeners = new ArrayList<>();
    private OnSeekListener mOnSeekListener;
    private String mUrl;
    private int mPlayState = STATE_IDLE;
    private int mPlayerState = PLAYER_NORMAL;
    private float mSpeed = 1f;
    private boolean mLooping;
    private long mStartPosition;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlayerContainer = new FrameLayout(context);
        mPlayerContainer.setBackgroundColor(0xff000000);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
        mPlayerContainer.addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /**
     * Starts playing the URL; resumes when paused. Aborts (STATE_START_ABORT) on mobile data unless
     * VideoViewManager allows it.
     */
    @Override
    public void start() {
        if (mMediaPlayer != null && inPlaybackState()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
            return;
        }
        if (mMediaPlayer != null || TextUtils.isEmpty(mUrl)) {
            return;
        }
        // This check needs no controller and looks at no URL scheme, so it aborts on mobile data
        // even for a local file; in DKPlayer the mobile-data warning comes from the controller and
        // is skipped for local sources.
        if (!VideoViewManager.instance().playOnMobileNetwork() && onMobileNetwork()) {
            setPlayState(STATE_START_ABORT);
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp != mMediaPlayer) {
                return;
            }
            setPlayState(STATE_PREPARED);
            applySpeed();
            if (mStartPosition > 0) {
                mp.seekTo((int) mStartPosition);
                mStartPosition = 0;
            }
            mp.start();
            setPlayState(STATE_PLAYING);
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mMediaPlayer && !mLooping) {
                setPlayState(STATE_PLAYBACK_COMPLETED);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mMediaPlayer) {
                setPlayState(STATE_ERROR);
            }
            return true;
        });
        player.setLooping(mLooping);
        if (mSurfaceHolder != null) {
            player.setDisplay(mSurfaceHolder);
        }
        setKeepScreenOn(true);
        try {
            player.setDataSource(getContext(), Uri.parse(target(mUrl)));
            setPlayState(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            setPlayState(STATE_ERROR);
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && mPlayState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (mMediaPlayer != null && mPlayState == STATE_PAUSED) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /** Stops and frees the player; the view goes back to STATE_IDLE. */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        setKeepScreenOn(false);
        if (mPlayState != STATE_IDLE) {
            setPlayState(STATE_IDLE);
        }
    }

    /** Plays the URL again from a new player, from the start or from the current position. */
    @Override
    public void replay(boolean resetPosition) {
        long position = resetPosition ? 0 : getCurrentPosition();
        release();
        mStartPosition = position;
        start();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mPlayState == STATE_PLAYING;
    }

    @Override
    public long getCurrentPosition() {
        MediaPlayer player = mMediaPlayer;
        return player != null && inPlaybackState() ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        MediaPlayer player = mMediaPlayer;
        return player != null && inPlaybackState() ? player.getDuration() : 0;
    }

    @Override
    public void seekTo(long pos) {
        if (mMediaPlayer != null && inPlaybackState()) {
            mMediaPlayer.seekTo((int) pos);
            if (mOnSeekListener != null) {
                mOnSeekListener.onSeek(pos);
            }
        }
    }

    @Override
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mMediaPlayer != null && inPlaybackState()) {
            applySpeed();
        }
    }

    @Override
    public float getSpeed() {
        return mSpeed;
    }

    public void setVideoController(BaseVideoController controller) {
        if (mController != null) {
            mPlayerContainer.removeView(mController);
        }
        mController = controller;
        if (controller != null) {
            if (controller.getParent() != null) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            controller.setMediaPlayer(this);
            mPlayerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setPlayState(mPlayState);
            controller.setPlayerState(mPlayerState);
        }
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.remove(listener);
    }

    /** Makes the listener the only one. */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.clear();
        mListeners.add(listener);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        mOnSeekListener = listener;
    }

    public int getCurrentPlayState() {
        return mPlayState;
    }

    public int getCurrentPlayerState() {
        return mPlayerState;
    }

    @Override
    public boolean isFullScreen() {
        return mPlayerState == PLAYER_FULL_SCREEN;
    }

    /** Moves the picture and its controls over the whole window of the activity. */
    @Override
    public void startFullScreen() {
        Activity activity = activity(getContext());
        if (activity == null || isFullScreen()) {
            return;
        }
        removeView(mPlayerContainer);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mPlayerContainer,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPlayerState(PLAYER_FULL_SCREEN);
    }

    @Override
    public void stopFullScreen() {
        if (!isFullScreen()) {
            return;
        }
        ((ViewGroup) mPlayerContainer.getParent()).removeView(mPlayerContainer);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPlayerState(PLAYER_NORMAL);
    }

    /** Leaves full screen if in it; true when the back press was used so. */
    public boolean onBackPressed() {
        if (isFullScreen()) {
            stopFullScreen();
            return true;
        }
        return false;
    }

    public void setPlayState(int playState) {
        mPlayState = playState;
        if (mController != null) {
            mController.setPlayState(playState);
        }
        for (OnStateChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayStateChanged(playState);
        }
    }

    protected void setPlayerState(int playerState) {
        mPlayerState = playerState;
        if (mController != null) {
            mController.setPlayerState(playerState);
        }
        for (OnStateChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayerStateChanged(playerState);
        }
    }

    private boolean inPlaybackState() {
        return mPlayState == STATE_PREPARED || mPlayState == STATE_PLAYING || mPlayState == STATE_PAUSED
                || mPlayState == STATE_PLAYBACK_COMPLETED;
    }

    private void applySpeed() {
        mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
    }

    private boolean onMobileNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static String target(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(host) || uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
            return url;
        }
        Uri base = Uri.parse(host);
        return uri.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build().toString();
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
