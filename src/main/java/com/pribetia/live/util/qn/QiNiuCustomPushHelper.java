/*
 * Feeds a live stream from the app's own capture instead of the SDK's built-in capture. The
 * constructor fixes the encoder size, builds the profile and the StreamingManager, and wires the
 * video and audio callbacks. startPush sets the URL and prepares the manager, and the READY state
 * then starts streaming. Each camera frame is converted to I420, cut to the encoder size and
 * passed to the manager. While blind preview is set in the PushBuildConfig singleton, or the
 * camera is closed, a preloaded "camera closed" picture is sent instead, and each audio frame also
 * produces one picture frame. isMute is read on every audio frame, so muteVoice takes effect on
 * the next buffer.
 */
package com.pribetia.live.util.qn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.R;
import com.pribetia.live.constants.PushBuildConfig;
import com.pribetia.live.opengl.camera.CameraView;
import com.pribetia.live.util.qn.core.ExtAudioCapture;
import com.pribetia.live.util.qn.core.ExtVideoCapture;
import com.pribetia.live.util.qn.interfaceCall.StreamHelpListener;
import com.pribetia.live.util.qn.plain.EncodingConfig;
import com.pribetia.live.views.interface4view.IContainViewCall;
import com.libyuv.util.YuvUtil;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qiniu.pili.droid.streaming.StreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;
import com.socks.library.KLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class QiNiuCustomPushHelper implements StreamHelpListener, StreamingStateChangedListener,
        StreamStatusCallback, AudioSourceCallback, StreamingSessionListener {
    /**
     * Name of the system property that getMyDnsManager reads for the DNS server address.
     */
    public static final String DNS_SERVER_PROPERTY = "bzt.push.dns";

    /**
     * Used for SDK init, resources and the system DNS resolver, so it must stay valid for the
     * helper's lifetime.
     */
    private Context mContext;
    private StreamingManager mStreamingManager; // 推流控制类,封装了推音视频流、合成音视频流、合成 MP4文件以及直播消息反馈等接口
    private StreamingProfile mProfile; // 用于配置音视频相关信息，包括音/视频码率、画面大小等
    /**
     * Source of camera frames and camera state; switchCamera, blindPreview and the frame callback
     * all use it without a null check except switchCamera.
     */
    private CameraView mCameraPreviewSurfaceView;
    /**
     * Receives the request to close the mic when the stream hits an IO error; may be null.
     */
    private IContainViewCall mIContainViewCall;
    // 当前推流状态
    private StreamingState mStreamingState;
    // video
    private ExtVideoCapture mExtVideoCapture;
    // audio 是否静音
    private boolean isMute = PushBuildConfig.getInstance().isMuteVoice();
    /**
     * Started in onResume and stopped in onPause; its frames go to mOnAudioFrameCapturedListener.
     */
    private ExtAudioCapture mExtAudioCapture;
    /**
     * Encoder frame size in pixels, set once in the constructor and used both for the profile's
     * preferred size and for the target buffer of every cropped frame.
     */
    private int videoEncoderWidth;
    private int videoEncoderHeight;

    public QiNiuCustomPushHelper(Context context, CameraView cameraView, IContainViewCall iContainViewCall,
                                 int width, int height) {
        mContext = context;
        mCameraPreviewSurfaceView = cameraView;
        mIContainViewCall = iContainViewCall;
        // A caller size is used as given only when both sides are positive; otherwise a default of
        // about 70dp high at a 4:3 ratio is computed.
        if (width > 0 && height > 0) {
            videoEncoderWidth = width;
            videoEncoderHeight = height;
        } else {
            // Integer math: if dp2px returns 245, width is 245*4/3 = 326, already even, while
            // height 245 is odd and becomes 246.
            int widthTemple = SizeUtils.dp2px(70.0F) * 4 / 3;
            // 宽必须是偶数
            if (widthTemple % 2 != 0) {
                widthTemple = widthTemple + 1;
            }
            int heightTemple = SizeUtils.dp2px(70.0F);
            // 高必须是偶数
            if (heightTemple % 2 != 0) {
                heightTemple = heightTemple + 1;
            }
            videoEncoderWidth = widthTemple;
            videoEncoderHeight = heightTemple;
        }
        // 初始化推流 SDK 上下文环境
        StreamingEnv.init(context);
        // 初始化配置信息
        this.initConfig();
        // 加载自定义关闭摄像头图片数据
        loadPictureStreamingData();
        // 初始化 video capture
        mExtVideoCapture = new ExtVideoCapture(mCameraPreviewSurfaceView);
        // The picture data was loaded just above, so the callback can fall back to it from its
        // first frame.
        mExtVideoCapture.setOnPreviewFrameCallback(mOnPreviewFrameCallback);

        // 初始化 audio capture
        mExtAudioCapture = new ExtAudioCapture();
    }

    /**
     * Order matters: the profile must exist before initEncodingProfile fills it, and the manager
     * is created last.
     */
    @Override
    public void initConfig() {
        // 初始化推流配置类
        mProfile = new StreamingProfile();
        // 初始化对推流进行编码时所用到的配置类
        this.initEncodingProfile();
        // 初始化推流管理类
        this.initStreamingManager();
    }

    /**
     * Registers this object for all three listener roles, so onStateChanged,
     * notifyStreamStatusChanged and the session callbacks below are called by this manager.
     */
    private void initStreamingManager() {
        // 视频以 YUV 数据输入，音视频均使用硬编
        mStreamingManager = new StreamingManager(mContext, AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC);
        mStreamingManager.setStreamingStateListener(this); // 监听推流状态
        mStreamingManager.setStreamingSessionListener(this); // 监听推流状态，关闭，切换码率等事件
        mStreamingManager.setStreamStatusCallback(this); // 监听流数据信息，用来展示推流的一些数据信息
    }

    /**
     * prepare only readies the session; the actual startStreaming call happens in onStateChanged
     * once READY arrives. A malformed URL is only printed and no stream starts.
     */
    @Override
    public void startPush(String url) {
        try {
            mProfile.setPublishUrl(url);
            mStreamingManager.prepare(mProfile);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onDestroy, the manager is kept, so startPush can be called again without rebuilding
     * it.
     */
    @Override
    public void stopPush() {
        try {
            if (mStreamingManager != null) {
                // 停止推流发送，但不会销毁 StreamingProfile 以及 StreamingManager 本身的配置
                // 节省重新配置的时间
                mStreamingManager.stopStreaming();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Audio capture starts before the listener is attached, so any frames produced in between are
     * not forwarded.
     */
    @Override
    public void onResume() {
        // start audio recording
        mExtAudioCapture.startCapture();
        mExtAudioCapture.setOnAudioFrameCapturedListener(mOnAudioFrameCapturedListener);
        if (null != mStreamingManager) {
            mStreamingManager.resume();
        }
    }

    @Override
    public void onPause() {
        // Stopping audio capture also stops the picture frames that audio frames drive during
        // blind preview.
        mExtAudioCapture.stopCapture();
        // 状态切换至后台或者锁屏，分别表示“主动后台”和“被动后台”，关心此事件开发者可以在此暂停推流，使后台发热和流量问题得到优化。
        if (null != mStreamingManager) {
            mStreamingManager.pause();
        }
    }

    @Override
    public void onDestroy() {
        // After destroy the field still holds the manager, so later calls on this helper reach a
        // destroyed instance.
        try {
            if (mStreamingManager != null) {
                // 停止推流发送，但不会销毁 StreamingProfile 以及 StreamingManager 本身的配置
                // 节省重新配置的时间
                mStreamingManager.stopStreaming();
                // 销毁 StreamingManager，释放与底层交互的资源
                mStreamingManager.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void switchCamera(boolean isFront) {
        // When blind preview is already on, nothing is scheduled, so the picture keeps showing
        // after the switch.
        if (mCameraPreviewSurfaceView != null) {
            // 切换期间先推关闭摄像头图片，1 秒后恢复摄像头画面
            if (!PushBuildConfig.getInstance().isBlindPreview()) {
                blindPreview(true);
                // The delayed call clears the blind flag and reopens the camera through
                // blindPreview(false).
                mCameraPreviewSurfaceView.postDelayed(() -> blindPreview(false), 1000);
            }
            mCameraPreviewSurfaceView.switchCamera();
        }
    }

    @Override
    public void switchBeauty(boolean isBeauty) {

    }

    @Override
    public void switchStreamMode(boolean isFocus) {
    }

    @Override
    public void muteVoice(boolean mute) {
        // Takes effect on the next captured audio buffer.
        isMute = mute;
    }

    @Override
    public void notifyOrientationChanged() {
        // The field is copied to a local before the null check and the call.
        CameraView cameraView = mCameraPreviewSurfaceView;
        if (null != cameraView) {
            cameraView.notifyOrientationChange();
        }
    }

    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus status) {
    }

    @Override
    public void onAudioSourceAvailable(ByteBuffer byteBuffer, int i, long l, boolean b) {

    }

    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        // Returning false leaves the failed audio recording to the SDK.
        return false;
    }

    @Override
    public boolean onRestartStreamingHandled(int code) {
        // startStreaming runs on a new thread so the callback returns at once; returning true
        // reports the restart as handled here.
        new Thread(() -> {
            if (mStreamingManager != null) {
                mStreamingManager.startStreaming();
            }
        }).start();
        return true;
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        // Null and -1 return no choice of preview size or frame rate from this helper.
        return null;
    }

    @Override
    public int onPreviewFpsSelected(List<int[]> list) {
        return -1;
    }

    @Override
    public void onStateChanged(StreamingState state, Object extra) {
        // The state is saved before the switch so the latest value is kept even for states that
        // only log.
        mStreamingState = state;
        switch (state) {
            case PREPARING:
                // 还未正式开始推流
                KLog.e("PREPARING");
                break;
            case READY:
                // 做好了开始推流的全部准备
                new Thread(() -> {
                    if (mStreamingManager != null) {
                        mStreamingManager.startStreaming();
                    }
                }).start();
                break;
            case CONNECTING:
                // 与服务器连接中
                KLog.e("\u8fde\u63a5\u4e2d");
                break;
            case STREAMING:
                // 已经开始推流
                KLog.e("\u63a8\u6d41\u4e2d");
                break;
            case SHUTDOWN:
                KLog.e("\u76f4\u64ad\u4e2d\u65ad");
                break;
            case IOERROR:
                //网络连接失败，无法推流。
                KLog.e("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
                // Besides the toast, the mic is closed through the view callback.
                ToastUtils.showShort("\u76f4\u64ad\u4e2d\u65ad\uff0c\u8bf7\u91cd\u8bd5");
                closeMic();
                break;
            case OPEN_CAMERA_FAIL:
                // 打开摄像头失败
                KLog.e("\u6444\u50cf\u5934\u6253\u5f00\u5931\u8d25");
                break;
            case DISCONNECTED:
                KLog.e("\u5df2\u7ecf\u65ad\u5f00\u8fde\u63a5");
                break;
            case TORCH_INFO:
                KLog.e("\u5f00\u542f\u95ea\u5149\u706f");
                break;
            default:
                break;
        }
    }

    private void closeMic() {
        // Posted to the UI thread because state changes may arrive on an SDK thread and the view
        // callback touches UI.
        ThreadUtils.runOnUiThread(() -> {
            if (mIContainViewCall != null) {
                mIContainViewCall.closeMicPush();
            }
        });
    }

    /**
     * 获取画面回调、视频帧结构
     */
    private ExtVideoCapture.OnPreviewFrameCallback mOnPreviewFrameCallback = new ExtVideoCapture.OnPreviewFrameCallback() {
        // Two sources call this: camera capture and, in blind mode, the audio listener with an
        // empty frame. The first branch ignores frameData and its size, so that empty frame is
        // safe there.
        @Override
        public void onPreviewFrameCaptured(byte[] frameData, int width, int height, int rotationDegrees,
                                           boolean flipHorizontal, int fmt, long tsInNanoTime) {

            // The picture is sent with rotation 0 and no flip, while camera frames below use 180
            // and a flip.
            if (PushBuildConfig.getInstance().isBlindPreview() || !mCameraPreviewSurfaceView.isCameraOpen()) {
                // 推关闭摄像头图片
                mStreamingManager.inputVideoFrame(picPushData, picPushWidth, picPushHeight,
                        0, false,
                        fmt, tsInNanoTime);
                Log.d(QiNiuCustomPushHelper.class.getSimpleName(), "camera frame callback : frame_size = "
                        + picPushData.length
                        + ", width = " + picPushWidth + ", height = " + picPushHeight
                        + ", orientation = 0");
                return;
            }
            // I420 takes 1.5 bytes per pixel: for 640x480 that is 460800 bytes.
            byte[] dstData = new byte[width * height * 3 / 2];
            // yuv 格式转化
            YuvUtil.rgbaToI420(16781376, frameData, dstData, width, height);
            // A new target buffer is allocated per frame at the encoder size, so the output size
            // does not depend on the camera size.
            byte[] targetData = new byte[videoEncoderWidth * videoEncoderHeight * 3 / 2];
            getCropData(dstData, width, height, targetData, videoEncoderWidth, videoEncoderHeight);
            // The frame is sent at the encoder size with rotation 180 and horizontal flip,
            // whatever rotationDegrees and flipHorizontal the capture reported.
            mStreamingManager.inputVideoFrame(targetData, videoEncoderWidth, videoEncoderHeight,
                    180, true,
                    fmt, tsInNanoTime);
            Log.d(QiNiuCustomPushHelper.class.getSimpleName(), "camera frame callback : frame_size = "
                    + frameData.length
                    + ", width = " + width + ", height = " + height
                    + ", orientation = " + rotationDegrees);
        }
    };

    /**
     * 获取声音回调、音频帧结构
     */
    private ExtAudioCapture.OnAudioFrameCapturedListener mOnAudioFrameCapturedListener = new ExtAudioCapture.OnAudioFrameCapturedListener() {
        // Called once per captured audio buffer.
        @Override
        public void onAudioFrameCaptured(byte[] audioData) {
            // The timestamp is taken before any muting so it reflects capture time.
            long tsInNanoTime = System.nanoTime();
            if (isMute) {
                // Muting zeroes the buffer in place and still sends it, so the audio track keeps
                // running with silence.
                Arrays.fill(audioData, (byte) 0);
            }
            mStreamingManager.inputAudioFrame(audioData, tsInNanoTime, false);

            // 产生视频数据
            if (PushBuildConfig.getInstance().isBlindPreview()) {
                // In blind mode each audio frame triggers one picture frame, so the picture's
                // frame rate follows the audio frame rate. I420 matches the format picPushData was
                // converted to.
                mOnPreviewFrameCallback.onPreviewFrameCaptured(new byte[0], 0, 0, 0, false, PLFourCC.FOURCC_I420, System.nanoTime());
            }
        }
    };

    /**
     * 关闭摄像头
     *
     * @param blindPreview 是否开启盲播
     */
    public void blindPreview(boolean blindPreview) {
        // Sets the shared flag read by both capture callbacks. Turning it on does not close the
        // camera; frames switch to the picture because of the flag.
        PushBuildConfig.getInstance().setBlindPreview(blindPreview);
        if (!blindPreview) {
            mCameraPreviewSurfaceView.openCamera(true);
        }
    }

    /**
     * 裁剪图像处理
     */
    private void getCropData(byte[] srcData, int srcWidth, int srcHeight,
                             byte[] dstData, int dstWidth, int dstHeight) {
        // Only when the source is larger in both dimensions is a 4:3 region cut out and scaled.
        // Otherwise the whole frame is scaled to the target size.
        if (srcWidth > dstWidth && srcHeight > dstHeight) {

            // Example: a 1280x721 source gives 721 % 3 = 1, so height becomes 720 and width 960,
            // and the crop starts min(10, 320) = 10 pixels in.
            int height = srcHeight;
            if (srcHeight % 3 != 0) {
                // 需要把宽/高变成 3:4，否则用 libyuv 铺开就会变形
                height = height - srcHeight % 3;
            }

            // 根据高来算出宽
            int width = height / 3 * 4;

            // Holds the cut 4:3 region before it is scaled into dstData.
            byte[] buffer = new byte[width * height * 3 / 2];
            // The cut region starts up to 10 pixels in, less when the source has no spare width.
            // For a 1920x1080 source that is 1440 + 10, which fits.
            YuvUtil.cropYUV(srcData, srcWidth, srcHeight, buffer, width, height,
                    Math.min(10, srcWidth - width), 0);
            // Scaling to the encoder size, itself about 4:3 by default, keeps the picture's
            // proportions.
            YuvUtil.scaleI420(buffer, width, height, dstData, dstWidth, dstHeight, 0);
        } else {
            // Sources not larger in both dimensions are scaled whole, so their aspect ratio may
            // change.
            YuvUtil.scaleI420(srcData, srcWidth, srcHeight, dstData, dstWidth, dstHeight, 0);
        }
    }

    /**
     * Only fields set by buildEncodingConfig are read. With its values, quality presets are used
     * and vProfile and aProfile stay null.
     */
    private void initEncodingProfile() {
        EncodingConfig mediaConfig = buildEncodingConfig();

        // These stay null when presets are used; a non-null one means custom values that override
        // the preset.
        StreamingProfile.VideoProfile vProfile = null;
        StreamingProfile.AudioProfile aProfile = null;

        if (!mediaConfig.mIsAudioOnly) {
            if (mediaConfig.mIsVideoQualityPreset) {
                mProfile.setVideoQuality(mediaConfig.mVideoQualityPreset);
            } else {
                // 预览帧率
                int pfps = mediaConfig.mVideoQualityCustomFPS;
                // 目标平均码率
                int bitrate = mediaConfig.mVideoQualityCustomBitrate * 1024;
                // 最大关键帧间隔
                int keyFrameInterval = mediaConfig.mVideoQualityCustomMaxKeyFrameInterval;
                // H.264 Profile
                vProfile = new StreamingProfile.VideoProfile(pfps, bitrate, keyFrameInterval,
                        mediaConfig.mVideoQualityCustomProfile);
            }

            if (mediaConfig.mIsVideoSizePreset) {
                mProfile.setEncodingSizeLevel(mediaConfig.mVideoSizePreset); // 设置推流大小
            } else {
                // This path is the one used with buildEncodingConfig, so the encoder size equals
                // videoEncoderWidth by videoEncoderHeight.
                mProfile.setPreferredVideoEncodingSize(mediaConfig.mVideoSizeCustomWidth, mediaConfig.mVideoSizeCustomHeight);
            }

            StreamingProfile.ENCODING_ORIENTATION encodingOrientation = mediaConfig.mVideoOrientationPortrait ?
                    StreamingProfile.ENCODING_ORIENTATION.PORT : StreamingProfile.ENCODING_ORIENTATION.LAND;
            mProfile.setEncodingOrientation(encodingOrientation); // 设置编码方向

            StreamingProfile.EncoderRCModes encoderRCModes = mediaConfig.mVideoRateControlQuality ?
                    StreamingProfile.EncoderRCModes.QUALITY_PRIORITY :
                    StreamingProfile.EncoderRCModes.BITRATE_PRIORITY;
            mProfile.setEncoderRCMode(encoderRCModes); // 设置码率控制模式
            mProfile.setBitrateAdjustMode(mediaConfig.mBitrateAdjustMode); // 设置码率调整模式

            // 开启 / 关闭固定帧率推流功能
            mProfile.setFpsControllerEnable(mediaConfig.mVideoFPSControl);
            // 设置 YuvFilterMode 以选择图像处理强度
            mProfile.setYuvFilterMode(mediaConfig.mYuvFilterMode);

            if (mediaConfig.mBitrateAdjustMode == StreamingProfile.BitrateAdjustMode.Auto) {
                // With the built config, 150 and 400 become 153600 and 409600 bits per second.
                mProfile.setVideoAdaptiveBitrateRange(mediaConfig.mAdaptiveBitrateMin * 1024, mediaConfig.mAdaptiveBitrateMax * 1024);
            }
        }

        if (mediaConfig.mIsAudioQualityPreset) {
            mProfile.setAudioQuality(mediaConfig.mAudioQualityPreset);
        } else {
            // 音频采样率
            int audioSampleRate = mediaConfig.mAudioQualityCustomSampleRate;
            // 音频目标码率
            int audioBitrate = mediaConfig.mAudioQualityCustomBitrate * 1024;
            // Sample rate is passed as given, while the bitrate is scaled from kbps like the video
            // values.
            aProfile = new StreamingProfile.AudioProfile(audioSampleRate, audioBitrate);
        }

        // Profile 中指定的参数会覆盖原有的视频配置
        if (aProfile != null || vProfile != null) {
            // Either profile may be null here, for instance a custom video profile with an audio
            // preset.
            StreamingProfile.AVProfile avProfile = new StreamingProfile.AVProfile(vProfile, aProfile);
            mProfile.setAVProfile(avProfile);
        }

        // 自定义 DNSManager
        DnsManager dnsManager = getMyDnsManager();
        // These settings are applied whatever the media config says, in audio-only mode too.
        mProfile.setDnsManager(dnsManager)

                // 推流中编码推流过程中的当前状态，如当前推流的帧率(fps)、adaptive_bitrate(kbps)、total_ms(ms)、dropped_frames(截止当前，一共丢帧数)
                .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3))

                // 配置编码端的 buffer
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000));
    }

    /**
     * Hard-coded settings: landscape, quality-priority rate control, automatic bitrate between 150
     * and 400 kbps, fixed-FPS control on, and the encoder size taken from the constructor. It must
     * run after the encoder size fields are set.
     */
    private EncodingConfig buildEncodingConfig() {
        EncodingConfig config = new EncodingConfig();
        config.mIsAudioOnly = false;
        config.mCodecType = AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC;
        config.mIsAudioQualityPreset = true;
        config.mAudioQualityPreset = 11;
        config.mIsVideoQualityPreset = true;
        config.mVideoQualityPreset = 1;
        config.mIsVideoSizePreset = false;
        config.mVideoSizeCustomWidth = videoEncoderWidth;
        config.mVideoSizeCustomHeight = videoEncoderHeight;
        config.mVideoOrientationPortrait = false;
        config.mVideoRateControlQuality = true;
        config.mBitrateAdjustMode = StreamingProfile.BitrateAdjustMode.Auto;
        config.mAdaptiveBitrateMin = 150;
        config.mAdaptiveBitrateMax = 400;
        config.mVideoFPSControl = true;
        // Picks the filter mode by its position in the enum, so reordering the enum changes the
        // mode.
        config.mYuvFilterMode = StreamingProfile.YuvFilterMode.values()[1];
        config.mIsWatermarkEnabled = false;
        config.mIsPictureStreamingEnabled = false;
        return config;
    }

    // 自定义 DNS 解析：指定 DNS 服务器、DnspodFree、系统默认解析
    private DnsManager getMyDnsManager() {
        // The system property bzt.push.dns (an address of this machine) replaces the fixed DNS
        // server for both the resolver and DnspodFree.
        String dnsServer = System.getProperty(DNS_SERVER_PROPERTY, "119.29.29.29");
        // Resolvers are tried in array order: the custom server, then DnspodFree, then the system
        // resolver.
        DnspodFree updns = new DnspodFree(dnsServer);
        IResolver local = AndroidDnsServer.defaultResolver(mContext);
        Resolver resolver = null;
        try {
            // If the address cannot be parsed, the error is only printed and resolver stays null.
            resolver = new Resolver(InetAddress.getByName(dnsServer));
        } catch (IOException e) {
            e.printStackTrace();
        }
        DnsManager myDnsManager = new DnsManager(NetworkInfo.normal, new IResolver[]{
                resolver,
                updns,
                local
        });
        return myDnsManager;
    }

    /**
     * Runs once from the constructor; the frame callback sends the result unchanged for every
     * picture frame.
     */
    private void loadPictureStreamingData() {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bzt_live_img_camera_close);
        picPushWidth = bitmap.getWidth();
        picPushHeight = bitmap.getHeight();
        // Four bytes per pixel holds the decoded bitmap's pixels; for 100x100 that is 40000 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.copyPixelsToBuffer(byteBuffer);
        // The I420 output is 1.5 bytes per pixel, so 100x100 gives 15000 bytes.
        picPushData = new byte[bitmap.getWidth() * bitmap.getHeight() * 3 / 2];
        YuvUtil.rgbaToI420(16781376, byteBuffer.array(),
                picPushData, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Picture frame and its size, written by loadPictureStreamingData and only read afterwards.
     */
    private byte[] picPushData;
    private int picPushWidth;
    private int picPushHeight;
}
