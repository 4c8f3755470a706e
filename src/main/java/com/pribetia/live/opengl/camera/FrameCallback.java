package com.pribetia.live.opengl.camera;

/**
 * Receives the camera view's frames: RGBA bytes (4 a pixel) of the size asked in
 * CameraView.setFrameCallback, with the capture time in nanoseconds.
 */
public interface FrameCallback {
    void onFrame(byte[] bytes, long time, int width, int height);
}
