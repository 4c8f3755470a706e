/* Stand-in for QiNiu PLDroid media streaming (com.qiniu.pili.droid.streaming, not served): the members the live push calls. */
package com.qiniu.pili.droid.streaming;

import com.qiniu.android.dns.DnsManager;

import java.net.URI;
import java.net.URISyntaxException;

/** The push settings; the stand-in streaming manager reads the publish URL and the DNS manager. */
public class StreamingProfile {
    public enum H264Profile { BASELINE, MAIN, HIGH }

    public enum ENCODING_ORIENTATION { PORT, LAND }

    public enum EncoderRCModes { QUALITY_PRIORITY, BITRATE_PRIORITY }

    public enum BitrateAdjustMode { Auto, Manual, Disable }

    public enum YuvFilterMode { None, Linear, Bilinear, Box }

    public static class VideoProfile {
        public final int fps;
        public final int bitrate;
        public final int maxKeyFrameInterval;
        public final H264Profile h264Profile;

        public VideoProfile(int fps, int bitrate, int maxKeyFrameInterval, H264Profile h264Profile) {
            this.fps = fps;
            this.bitrate = bitrate;
            this.maxKeyFrameInterval = maxKeyFrameInterval;
            this.h264Profile = h264Profile;
        }
    }

    public static class AudioProfile {
        public final int sampleRate;
        public final int bitrate;

        public AudioProfile(int sampleRate, int bitrate) {
            this.sampleRate = sampleRate;
            this.bitrate = bitrate;
        }
    }

    public static class AVProfile {
        public final VideoProfile video;
        public final AudioProfile audio;

        public AVProfile(VideoProfile video, AudioProfile audio) {
            this.video = video;
            this.audio = audio;
        }
    }

    public static class StreamStatusConfig {
        public final int intervalSeconds;

        public StreamStatusConfig(int intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
        }
    }

    public static class SendingBufferProfile {
        /**
         * The arguments are dropped here, unlike the SDK's class, which keeps the buffer limits
         * and the timeout.
         */
        public SendingBufferProfile(float low, float high, float durationLimit, long lowThresholdTimeout) {
        }
    }

    /** What the manager reports to the StreamStatusCallback. */
    public static class StreamStatus {
        public int videoFps;
        public long totalAVBitrate;
    }

    private String publishUrl;
    private DnsManager dnsManager;
    private StreamStatusConfig streamStatusConfig;
    /**
     * These encoder and quality settings are only stored, and nothing in this stub reads them,
     * while the SDK's streaming manager encodes by them.
     */
    private int videoQuality;
    private int audioQuality;
    private int encodingSizeLevel;
    private int preferredWidth;
    private int preferredHeight;
    private ENCODING_ORIENTATION encodingOrientation;
    private EncoderRCModes encoderRCMode;
    private BitrateAdjustMode bitrateAdjustMode;
    private boolean fpsControllerEnable;
    private YuvFilterMode yuvFilterMode;
    private int adaptiveBitrateMin;
    private int adaptiveBitrateMax;
    private AVProfile avProfile;

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        if (url == null || new URI(url).getHost() == null) {
            throw new URISyntaxException(String.valueOf(url), "no host");
        }
        publishUrl = url;
        return this;
    }

    public String getPublishUrl() {
        return publishUrl;
    }

    public StreamingProfile setDnsManager(DnsManager dnsManager) {
        this.dnsManager = dnsManager;
        return this;
    }

    public DnsManager getDnsManager() {
        return dnsManager;
    }

    public StreamingProfile setStreamStatusConfig(StreamStatusConfig config) {
        streamStatusConfig = config;
        return this;
    }

    public StreamStatusConfig getStreamStatusConfig() {
        return streamStatusConfig;
    }

    /**
     * The profile is ignored here, while the SDK applies it to its sending buffer.
     */
    public StreamingProfile setSendingBufferProfile(SendingBufferProfile profile) {
        return this;
    }

    public StreamingProfile setVideoQuality(int quality) {
        videoQuality = quality;
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        audioQuality = quality;
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        encodingSizeLevel = level;
        return this;
    }

    public StreamingProfile setPreferredVideoEncodingSize(int width, int height) {
        preferredWidth = width;
        preferredHeight = height;
        return this;
    }

    public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION orientation) {
        encodingOrientation = orientation;
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        encoderRCMode = mode;
        return this;
    }

    public StreamingProfile setBitrateAdjustMode(BitrateAdjustMode mode) {
        bitrateAdjustMode = mode;
        return this;
    }

    public StreamingProfile setFpsControllerEnable(boolean enable) {
        fpsControllerEnable = enable;
        return this;
    }

    public StreamingProfile setYuvFilterMode(YuvFilterMode mode) {
        yuvFilterMode = mode;
        return this;
    }

    public StreamingProfile setVideoAdaptiveBitrateRange(int min, int max) {
        adaptiveBitrateMin = min;
        adaptiveBitrateMax = max;
        return this;
    }

    public StreamingProfile setAVProfile(AVProfile profile) {
        avProfile = profile;
        return this;
    }
}
