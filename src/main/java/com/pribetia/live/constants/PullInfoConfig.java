/*
 * Keeps one lazily created, process-wide flag saying whether camera stream pulling is on. It
 * starts as false, and the same field can be written directly or through setCameraOn.
 */
package com.pribetia.live.constants;

import java.io.Serializable;

/**
 * 拉流配置
 */
public class PullInfoConfig implements Serializable {
    private static PullInfoConfig sInstance;

    /**
     * 摄像头拉流开关
     */
    public  boolean isCameraOn = false;

    public static PullInfoConfig getInstance() {
        if (sInstance == null) {
            sInstance = new PullInfoConfig();
        }
        return sInstance;
    }

    public boolean isCameraOn() {
        return isCameraOn;
    }

    public void setCameraOn(boolean cameraOn) {
        isCameraOn = cameraOn;
    }
}
