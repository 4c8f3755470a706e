package com.pribetia.live.util;

import android.hardware.Camera;

/** Whether the camera can be opened now (granted and not held by another app). */
public class PermissionsChecker {

    public static boolean checkIsCameraOpen() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
