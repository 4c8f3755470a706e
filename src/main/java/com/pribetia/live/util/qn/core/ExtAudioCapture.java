/*
 * Runs a background thread, started by startCapture and ended by stopCapture, that reads
 * fixed-size PCM chunks and passes each non-empty one to the current listener. A volatile flag is
 * the stop signal, and the listener is reread for each chunk, so it can be swapped during capture.
 */
package com.pribetia.live.util.qn.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 自定义音频数据源: records the microphone (44.1 kHz, mono, 16-bit PCM) on its own thread and hands
 * each buffer to the listener set at the time it is read.
 */
public final class ExtAudioCapture {
    private static final int SAMPLE_RATE = 44100;
    private volatile OnAudioFrameCapturedListener mListener;
    private volatile boolean mCapturing;
    private AudioRecord mAudioRecord;
    private Thread mThread;

    public interface OnAudioFrameCapturedListener {
        void onAudioFrameCaptured(byte[] audioData);
    }

    public void setOnAudioFrameCapturedListener(OnAudioFrameCapturedListener listener) {
        mListener = listener;
    }

    public boolean startCapture() {
        // A second start while capturing does nothing and reports success.
        if (mCapturing) {
            return true;
        }
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for unsupported parameters, and 4096
        // bytes is then used instead.
        if (size <= 0) {
            size = 4096;
        }
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size * 2);
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                mAudioRecord.release();
                mAudioRecord = null;
                return false;
            }
            mAudioRecord.startRecording();
        } catch (RuntimeException e) {
            mAudioRecord = null;
            return false;
        }
        mCapturing = true;
        final AudioRecord record = mAudioRecord;
        final int bufferSize = size;
        mThread = new Thread(() -> {
            while (mCapturing) {
                byte[] buffer = new byte[bufferSize];
                int read = record.read(buffer, 0, bufferSize);
                // A negative count is an error code and ends the loop, but the flag stays set, so
                // stopCapture is still needed to release the recorder.
                if (read < 0) {
                    break;
                }
                OnAudioFrameCapturedListener listener = mListener;
                if (read > 0 && listener != null) {
                    // A short read is copied down to its length, so listeners get only the bytes
                    // actually read.
                    byte[] frame = read == bufferSize ? buffer : java.util.Arrays.copyOf(buffer, read);
                    listener.onAudioFrameCaptured(frame);
                }
            }
        }, "ExtAudioCapture");
        mThread.start();
        return true;
    }

    public void stopCapture() {
        if (!mCapturing) {
            return;
        }
        mCapturing = false;
        try {
            // Waits up to one second for the loop to see the cleared flag before the recorder is
            // stopped and released.
            mThread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;
        mThread = null;
    }
}
