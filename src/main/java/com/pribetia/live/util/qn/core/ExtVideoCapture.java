/*
 * Turns frames from a CameraView into preview-frame callbacks. The constructor registers this
 * object for frames, and each non-null I420 buffer is passed to the current listener, tagged with
 * a fixed rotation, no mirroring and the I420 format code; frames that arrive while no listener is
 * set are dropped.
 */
package com.pribetia.live.util.qn.core;

import android.content.Context;

import com.pribetia.live.opengl.camera.CameraView;
import com.pribetia.live.opengl.camera.FrameCallback;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;

/**
 * 自定义Camera数据源
 */
public final class ExtVideoCapture implements FrameCallback {
    private static final String TAG = "ExtVideoCapture";
    private OnPreviewFrameCallback mOnPreviewFrameCallback;
    private Context mContext;

    /**
     * Rotation sent with every frame; nothing here changes it.
     */
    private int mCameraPreviewDegree = 180;

    public ExtVideoCapture(CameraView mCameraView) {
        mContext = mCameraView.getContext();
        mCameraView.setFrameCallback(330, 220,this);
    }

    public void setOnPreviewFrameCallback(OnPreviewFrameCallback onPreviewFrameCallback) {
        mOnPreviewFrameCallback = onPreviewFrameCallback;
    }

    @Override
    public void onFrame(byte[] i420, long timeStamp,int bufferWidth, int bufferHeight) {
        if (i420 == null) {
            return;
        }

        // Reading the field once keeps the null check and the call on the same listener even if it
        // is replaced in between.
        OnPreviewFrameCallback callback = mOnPreviewFrameCallback;
        if (callback != null) {
            // The incoming timeStamp is not forwarded; the time is taken with System.nanoTime() at
            // hand-off.
            callback.onPreviewFrameCaptured(i420, bufferWidth, bufferHeight, mCameraPreviewDegree, false, PLFourCC.FOURCC_I420, System.nanoTime());
        }
    }

    public interface OnPreviewFrameCallback {
        void onPreviewFrameCaptured(byte[] data, int width, int height, int rotation, boolean isMirror, int format, long timestampNanos);
    }
}
