/*
 * Stand-in for the IjkVideoView widget of ijkplayer's example app (not served; a renderer), with
 * the additions the live room calls (initProfile, endProfile). It hands the URI it is given to the
 * player createPlayer() makes and passes the player's prepared, error, info and completion reports
 * to the listeners; once prepared it plays when started. It draws nothing.
 */
package tv.danmaku.ijk.media.player.widget.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {

    private Uri uri;
    private IMediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;
    private TableLayout hudView;
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnErrorListener onError;
    private IMediaPlayer.OnInfoListener onInfo;
    private IMediaPlayer.OnCompletionListener onCompletion;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** The player for the next URI; subclasses may set its options. */
    public IMediaPlayer createPlayer() {
        return new IjkMediaPlayer();
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        openVideo();
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public Uri getVideoURI() {
        return uri;
    }

    private void openVideo() {
        release(false);
        if (uri == null) {
            return;
        }
        prepared = false;
        final IMediaPlayer mp = createPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (startWhenPrepared) {
                p.start();
            }
            if (onPrepared != null) {
                onPrepared.onPrepared(p);
            }
        });
        // With no error listener set, the stub simply reports the error as handled, whereas the
        // ijkplayer example view shows an error dialog when no listener takes the error.
        mp.setOnErrorListener((p, what, extra) -> onError == null || onError.onError(p, what, extra));
        mp.setOnInfoListener((p, what, extra) -> onInfo != null && onInfo.onInfo(p, what, extra));
        mp.setOnCompletionListener(p -> {
            if (onCompletion != null) {
                onCompletion.onCompletion(p);
            }
        });
        mp.setDataSource(uri.toString());
        mp.prepareAsync();
    }

    public void start() {
        startWhenPrepared = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null) {
            player.pause();
        }
    }

    /** Opens the URI again, as after leaving and coming back. */
    public void resume() {
        openVideo();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopPlayback() {
        release(true);
    }

    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    public void setHudView(TableLayout tableLayout) {
        // The table is only kept here, whereas the example view fills it with playback statistics.
        hudView = tableLayout;
    }

    public void initProfile() {
    }

    public void endProfile() {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onError = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletion = listener;
    }
}
