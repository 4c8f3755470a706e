/*
 * Holds push settings as public mutable fields with no logic and no defaults beyond Java's own:
 * false, 0 and null until something sets them.
 */
package com.pribetia.live.util.qn.plain;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.StreamingProfile;

/**
 * The push's encoding settings, filled by QiNiuCustomPushHelper and read into its StreamingProfile.
 */
public class EncodingConfig {
    public boolean mIsAudioOnly;
    public AVCodecType mCodecType;
    public boolean mIsAudioQualityPreset;
    public int mAudioQualityPreset;
    public boolean mIsVideoQualityPreset;
    public int mVideoQualityPreset;
    public int mVideoQualityCustomFPS;
    public int mVideoQualityCustomBitrate;
    public int mVideoQualityCustomMaxKeyFrameInterval;
    /**
     * The enum-typed fields (codec, H.264 profile, bitrate adjust mode, YUV filter mode) start as
     * null rather than as any SDK default.
     */
    public StreamingProfile.H264Profile mVideoQualityCustomProfile;
    public boolean mIsVideoSizePreset;
    public int mVideoSizePreset;
    public int mVideoSizeCustomWidth;
    public int mVideoSizeCustomHeight;
    public boolean mVideoOrientationPortrait;
    public boolean mVideoRateControlQuality;
    public StreamingProfile.BitrateAdjustMode mBitrateAdjustMode;
    public int mAdaptiveBitrateMin;
    public int mAdaptiveBitrateMax;
    public boolean mVideoFPSControl;
    public StreamingProfile.YuvFilterMode mYuvFilterMode;
    public int mAudioQualityCustomSampleRate;
    public int mAudioQualityCustomBitrate;
    public boolean mIsWatermarkEnabled;
    public boolean mIsPictureStreamingEnabled;
}
