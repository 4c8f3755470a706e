/*
 * Ties the camera's life to the view's surface: openCamera picks a camera by mFront, starts the
 * preview and tells the open callback how it went. surfaceDestroyed closes an open camera and
 * marks it for reopening, and surfaceCreated then reopens it or hands the new surface to a camera
 * still open. Each preview frame goes from onPreviewFrame through toRgba to the frame callback.
 */
package com.pribetia.live.opengl.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * The push tile's camera preview. It opens the device camera (front first; switchCamera turns to
 * the back one), shows the preview on its surface and hands each preview frame, converted from
 * NV21 to RGBA at the size asked in setFrameCallback, to the frame callback.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Told whether opening the camera worked. */
    public interface OpenCallback {
        void onOpen(boolean open);
    }

    /**
     * Non-null exactly while a camera is open; closeCamera sets it back to null.
     */
    private Camera mCamera;
    /**
     * Stays -1 until findCamera finds a camera, and notifyOrientationChange does nothing while it
     * is negative.
     */
    private int mCameraId = -1;
    private boolean mFront = true;
    /**
     * The preview size read from the camera when it opens; toRgba uses it as the source size.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * The output size from setFrameCallback; frames are dropped while either side is zero or less.
     */
    private int mFrameWidth;
    private int mFrameHeight;
    private FrameCallback mFrameCallback;
    private OpenCallback mOpenCallback;
    /**
     * Set by surfaceDestroyed when a camera was open, so that surfaceCreated opens it again.
     */
    private boolean mReopen;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setFrameCallback(int width, int height, FrameCallback callback) {
        mFrameWidth = width;
        mFrameHeight = height;
        mFrameCallback = callback;
    }

    public void setOpenCallback(OpenCallback callback) {
        mOpenCallback = callback;
    }

    public boolean isCameraOpen() {
        return mCamera != null;
    }

    /**
     * Opens the current camera and starts its preview; when one is already open it stays unless
     * reopen is set, which opens it again.
     */
    public void openCamera(boolean reopen) {
        // An open camera is left as it is, and the open callback is not called in this case.
        if (mCamera != null && !reopen) {
            return;
        }
        // Releases any camera still open before Camera.open, so a reopen never holds two cameras.
        closeCamera();
        boolean open = false;
        try {
            // When no camera faces that way, findCamera gives -1, nothing opens and the callback
            // gets false.
            mCameraId = findCamera(mFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
            if (mCameraId >= 0) {
                mCamera = Camera.open(mCameraId);
                Camera.Size size = mCamera.getParameters().getPreviewSize();
                mPreviewWidth = size.width;
                mPreviewHeight = size.height;
                // The surface may not exist yet; surfaceCreated attaches it once it does.
                if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                    mCamera.setPreviewDisplay(getHolder());
                }
                notifyOrientationChange();
                mCamera.setPreviewCallback(this);
                mCamera.startPreview();
                open = true;
            }
        } catch (RuntimeException | IOException e) {
            // Releases a half-opened camera and clears mCamera, so open stays false.
            closeCamera();
        }
        if (mOpenCallback != null) {
            mOpenCallback.onOpen(open);
        }
    }

    /** Turns to the other camera, reopening it when a camera is open. */
    public void switchCamera() {
        mFront = !mFront;
        // With no camera open only the side changes, and the next openCamera uses it.
        if (mCamera != null) {
            openCamera(true);
        }
    }

    /** Turns the preview to the screen's current rotation. */
    public void notifyOrientationChange() {
        if (mCamera == null || mCameraId < 0) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        // Example: a front camera with orientation 270 and the screen at 90 gives (360 - 360 %
        // 360) % 360 = 0; a back camera with orientation 90 and the screen at 0 gives 90.
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        mCamera.setDisplayOrientation(result);
    }

    private void closeCamera() {
        if (mCamera != null) {
            // Clears the frame callback before stopping and releasing, so onPreviewFrame gets no
            // more frames from this camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera facing that way wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        // Reads the field once, so the null check and the call use the same callback.
        FrameCallback callback = mFrameCallback;
        if (callback == null || nv21 == null || mFrameWidth <= 0 || mFrameHeight <= 0) {
            return;
        }
        callback.onFrame(toRgba(nv21, mPreviewWidth, mPreviewHeight, mFrameWidth, mFrameHeight),
                System.nanoTime(), mFrameWidth, mFrameHeight);
    }

    /** NV21 (Y plane, then interleaved V/U) to RGBA, scaled to width x height by nearest sample. */
    static byte[] toRgba(byte[] nv21, int srcWidth, int srcHeight, int width, int height) {
        byte[] rgba = new byte[width * height * 4];
        int frame = srcWidth * srcHeight;
        for (int y = 0; y < height; y++) {
            // Nearest sample: from 640 wide to 320 wide, output x = 3 reads source x = 6.
            int sy = y * srcHeight / height;
            for (int x = 0; x < width; x++) {
                int sx = x * srcWidth / width;
                // The V/U pairs follow the Y plane, one pair for each 2x2 block; sx & ~1 makes the
                // column even so c is V and c + 1 is U. Example: srcWidth 640, sx 5, sy 3 gives
                // frame + 640 + 4.
                int c = frame + (sy / 2) * srcWidth + (sx & ~1);
                // The products here are shifted right by 10 below, which divides them by 1024.
                int yy = Math.max((nv21[sy * srcWidth + sx] & 0xff) - 16, 0) * 1192;
                int v = (nv21[c] & 0xff) - 128;
                int u = (nv21[c + 1] & 0xff) - 128;
                int p = (y * width + x) * 4;
                rgba[p] = clamp((yy + 1634 * v) >> 10);
                rgba[p + 1] = clamp((yy - 833 * v - 400 * u) >> 10);
                rgba[p + 2] = clamp((yy + 2066 * u) >> 10);
                // Alpha is always fully opaque.
                rgba[p + 3] = (byte) 0xff;
            }
        }
        return rgba;
    }

    /**
     * Keeps 0..255; the cast turns 128..255 into negative bytes with the same bits.
     */
    private static byte clamp(int value) {
        return (byte) Math.min(255, Math.max(0, value));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // mCamera is null after surfaceDestroyed closed it, so openCamera(false) opens it again.
        if (mReopen) {
            mReopen = false;
            openCamera(false);
        } else if (mCamera != null) {
            // A failure is ignored, and the preview runs without a display.
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Notes whether a camera was open, then releases it along with the surface.
        mReopen = mCamera != null;
        closeCamera();
    }
}
