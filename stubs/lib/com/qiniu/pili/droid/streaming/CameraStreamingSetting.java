/* Stand-in for QiNiu PLDroid media streaming (com.qiniu.pili.droid.streaming, not served): the members the live push calls. */
package com.qiniu.pili.droid.streaming;

public class CameraStreamingSetting {
    public enum PREVIEW_SIZE_LEVEL { SMALL, MEDIUM, LARGE }

    public enum PREVIEW_SIZE_RATIO { RATIO_4_3, RATIO_16_9 }
}
