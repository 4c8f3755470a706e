/*
 * Stand-in for QiNiu PLDroid media streaming's StreamingManager (not served). Instead of RTMP it
 * opens a plain TCP connection to the publish URL's host and port (1935 when the URL names none),
 * resolving a host name through the profile's DnsManager, sends one line "PUBLISH <path>" and then
 * each input frame as a record (type byte 'V' or 'A', length, then the bytes). It reports its states
 * to the listener: PREPARING and READY on prepare, CONNECTING and STREAMING or IOERROR on start,
 * IOERROR when a frame can't be written, SHUTDOWN on stop.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;

import com.qiniu.android.dns.DnsManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Frames go out raw here, unlike the SDK, which encodes them with the chosen codec. The context,
 * codec type, session listener and status callback are stored but never used, so no StreamStatus
 * ever reaches the callback, while the SDK reports status at the configured interval.
 */
public class StreamingManager {
    private final Context context;
    private final AVCodecType codecType;
    private StreamingStateChangedListener stateListener;
    private StreamingSessionListener sessionListener;
    private StreamStatusCallback statusCallback;
    private StreamingProfile profile;
    private Socket socket;
    private DataOutputStream out;
    private volatile boolean paused;

    public StreamingManager(Context context, AVCodecType codecType) {
        this.context = context;
        this.codecType = codecType;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
        sessionListener = listener;
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
        statusCallback = callback;
    }

    public boolean prepare(StreamingProfile profile) {
        if (profile == null || profile.getPublishUrl() == null) {
            return false;
        }
        this.profile = profile;
        report(StreamingState.PREPARING);
        report(StreamingState.READY);
        return true;
    }

    public boolean startStreaming() {
        StreamingProfile p = profile;
        if (p == null) {
            return false;
        }
        report(StreamingState.CONNECTING);
        Socket s = new Socket();
        try {
            URI uri = new URI(p.getPublishUrl());
            String host = uri.getHost();
            DnsManager dns = p.getDnsManager();
            if (dns != null && !DnsManager.validIP(host)) {
                host = dns.query(host)[0];
            }
            s.connect(new InetSocketAddress(host, uri.getPort() > 0 ? uri.getPort() : 1935), 3000);
            DataOutputStream o = new DataOutputStream(s.getOutputStream());
            o.write(("PUBLISH " + uri.getRawPath() + "\n").getBytes(StandardCharsets.UTF_8));
            o.flush();
            synchronized (this) {
                closeSocket();
                socket = s;
                out = o;
            }
        } catch (Exception e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            report(StreamingState.IOERROR);
            return false;
        }
        report(StreamingState.STREAMING);
        return true;
    }

    /**
     * Size, rotation, mirroring, pixel format and timestamp are ignored here, while the SDK needs
     * them to encode the frame.
     */
    public void inputVideoFrame(byte[] data, int width, int height, int rotation, boolean mirror, int fourcc, long tsInNanoTime) {
        write('V', data);
    }

    /**
     * The timestamp and end-of-stream flag are ignored here.
     */
    public void inputAudioFrame(byte[] data, long tsInNanoTime, boolean isEof) {
        write('A', data);
    }

    private void write(char type, byte[] data) {
        if (paused) {
            return;
        }
        boolean failed;
        synchronized (this) {
            if (out == null) {
                return;
            }
            try {
                out.writeByte(type);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
                return;
            } catch (IOException e) {
                closeSocket();
                failed = true;
            }
        }
        if (failed) {
            report(StreamingState.IOERROR);
        }
    }

    public boolean stopStreaming() {
        boolean wasStreaming;
        synchronized (this) {
            wasStreaming = socket != null;
            closeSocket();
        }
        if (wasStreaming) {
            report(StreamingState.SHUTDOWN);
        }
        return true;
    }

    public void pause() {
        paused = true;
    }

    public boolean resume() {
        paused = false;
        return true;
    }

    public void destroy() {
        synchronized (this) {
            closeSocket();
        }
        stateListener = null;
        sessionListener = null;
        statusCallback = null;
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
    }

    private void report(StreamingState state) {
        StreamingStateChangedListener listener = stateListener;
        if (listener != null) {
            listener.onStateChanged(state, null);
        }
    }
}
