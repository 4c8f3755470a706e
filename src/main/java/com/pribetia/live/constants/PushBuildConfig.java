/*
 * Holds the push and link-mic state of the current user in one lazily created instance: mute,
 * blind preview, beauty, link mic, pushing, hand-up, off-mic retry and invitations. Some setters
 * cascade. Lowering the hand resets link mic, pushing and both invitations. Leaving link mic turns
 * blind preview back on and mutes. Changing mute while on link mic tells LiveHandsMicManager to
 * send the device status.
 */
package com.pribetia.live.constants;

import com.pribetia.live.manager.LiveHandsMicManager;

import java.io.Serializable;

/**
 * 推流配置
 */
public class PushBuildConfig implements Serializable {
    private static PushBuildConfig sInstance;
    /**
     * 默认静音
     */
    private boolean isMuteVoice = true;
    /**
     * 默认开启盲区
     */
    private boolean isBlindPreview = true;
    /**
     * 默认关闭美颜
     */
    private boolean isBeauty = false;
    /**
     * 是否连麦
     */
    public boolean isMic = false;
    /**
     * 直播推流状态
     */
    private boolean isPushing = false;
    /**
     * 是否举手
     */
    private boolean isHandUping = false;
    /**
     * 是否重试下麦
     */
    private boolean isReTryOffMic = false;
    /**
     * 是否被邀请开启摄像头
     */
    private boolean isCameraInvited = false;
    /**
     * 是否被邀请打开麦克风
     */
    private boolean isMicInvited = false;
    /**
     * 是否可连麦
     */
    private boolean isLinkMicAllow = true;

    public static PushBuildConfig getInstance() {
        if (sInstance == null) {
            sInstance = new PushBuildConfig();
        }
        return sInstance;
    }

    public boolean isMicInvited() {
        return isMicInvited;
    }

    public void setMicInvited(boolean micInvited) {
        isMicInvited = micInvited;
    }

    public boolean isCameraInvited() {
        return isCameraInvited;
    }

    public void setCameraInvited(boolean cameraInvited) {
        isCameraInvited = cameraInvited;
    }

    public boolean isMuteVoice() {
        return isMuteVoice;
    }

    public void setMuteVoice(boolean muteVoice) {
        isMuteVoice = muteVoice;
        // isMic is read after the assignment. During setMic(false) it is already false, so the
        // mute done there sends no status.
        if (isMic) {
            //连麦则发送状态改变IM
            LiveHandsMicManager.getInstance().sendDeviceStatus();
        }
    }

    public boolean isBlindPreview() {
        return isBlindPreview;
    }

    public void setBlindPreview(boolean blindPreview) {
        isBlindPreview = blindPreview;
    }

    public boolean isBeauty() {
        return isBeauty;
    }

    public void setBeauty(boolean beauty) {
        isBeauty = beauty;
    }

    public boolean isPushing() {
        return isPushing;
    }

    public void setPushing(boolean pushing) {
        isPushing = pushing;
    }

    public boolean isMic() {
        return isMic;
    }

    public void setMic(boolean mic) {
        isMic = mic;
        // setMic(true) changes nothing else. Only leaving link mic resets preview and mute to
        // their defaults.
        if (!mic) {
            //下麦,关闭麦克风和盲区
            setBlindPreview(true);
            setMuteVoice(true);
        }
    }

    public boolean isHandUping() {
        return isHandUping;
    }

    public void setHandUping(boolean handUping) {
        isHandUping = handUping;
        // setHandUping(false) calls setMic(false), which turns blind preview on and mutes, then
        // clears pushing and both invitations. Raising the hand (true) leaves all of them
        // unchanged.
        if (!handUping) {
            //关闭举手则状态全关
            setMic(false);
            setPushing(false);
            setCameraInvited(false);
            setMicInvited(false);
        }
    }

    public boolean isReTryOffMic() {
        return isReTryOffMic;
    }

    public void setReTryOffMic(boolean reTryOffMic) {
        isReTryOffMic = reTryOffMic;
    }

    public boolean isLinkMicAllow() {
        return isLinkMicAllow;
    }

    public void setLinkMicAllow(boolean linkMicAllow) {
        isLinkMicAllow = linkMicAllow;
    }
}
