/*
 * Stand-in for ijkplayer's IjkMediaPlayer (not served; a native renderer that isn't rebuilt): it
 * opens the stream URL it is given over HTTP on a worker thread and reads it through, reporting
 * prepared when the stream answers, an error when it can't be opened or breaks, and completion
 * when it ends, on the main thread. It decodes and draws nothing. Options are kept, not applied.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private String path;
    private volatile boolean playing;
    private volatile boolean released;
    private Thread worker;
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    /**
     * Nothing in the stub ever calls this listener, whereas ijkplayer reports info events through
     * it, such as the first video frame being rendered.
     */
    private OnInfoListener onInfo;
    private OnCompletionListener onCompletion;

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setDataSource(String path) {
        this.path = path;
    }

    @Override
    public String getDataSource() {
        return path;
    }

    @Override
    public void prepareAsync() {
        final String url = path;
        worker = new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                // Only schemes java.net.URL can open get this far; an rtmp address, which
                // ijkplayer itself plays, throws here and is reported as MEDIA_ERROR_IO.
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() / 100 != 2) {
                    post(() -> error(IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO));
                    return;
                }
                InputStream in = connection.getInputStream();
                post(() -> {
                    if (onPrepared != null) {
                        onPrepared.onPrepared(this);
                    }
                });
                byte[] buffer = new byte[8192];
                // The stream is read whether or not start() was called; pause() and stop() only
                // clear the playing flag and never halt this loop, and only release() ends it.
                while (!released && in.read(buffer) >= 0) {
                    // read the stream through, as playing it would
                }
                in.close();
                post(() -> {
                    playing = false;
                    if (onCompletion != null) {
                        onCompletion.onCompletion(this);
                    }
                });
            } catch (Exception e) {
                post(() -> error(IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "ijk-stand-in");
        worker.setDaemon(true);
        worker.start();
    }


    private void error(int what, int extra) {
        playing = false;
        if (onError != null) {
            onError.onError(this, what, extra);
        }
    }

    private void post(Runnable runnable) {
        main.post(() -> {
            if (!released) {
                runnable.run();
            }
        });
    }

    @Override
    public void start() {
        playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void stop() {
        playing = false;
    }

    @Override
    public void release() {
        released = true;
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }
}
