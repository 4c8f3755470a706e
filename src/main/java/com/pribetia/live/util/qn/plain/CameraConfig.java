/*
 * Serializable holder of camera preview settings: facing, mirroring for the encoded stream and the
 * preview, focus mode, the streaming library's preview size level and ratio, and face-beauty
 * flags. All fields are public and mutable, and only mIsCustomFaceBeauty has an explicit default.
 */
package com.pribetia.live.util.qn.plain;

import com.qiniu.pili.droid.streaming.CameraStreamingSetting;

import java.io.Serializable;

public class CameraConfig implements Serializable {
    public boolean mFrontFacing;
    public boolean mEncodingMirror;
    public boolean mContinuousAutoFocus;
    public String mFocusMode;
    public boolean mPreviewMirror;
    public CameraStreamingSetting.PREVIEW_SIZE_LEVEL mSizeLevel;
    public CameraStreamingSetting.PREVIEW_SIZE_RATIO mSizeRatio;
    public boolean mIsFaceBeautyEnabled;
    public boolean mIsCustomFaceBeauty = false;

}
