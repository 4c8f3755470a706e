/*
 * Payload for a user's state. It adds mic and camera status, a mic-link reply and a target user
 * code to BaseContent.
 */
package com.pribetia.live.message.content;

public class UserOnlineMsgContent extends BaseContent {
    //麦克风状态
    private int mic;

    //摄像头状态
    private int cam;

    //是否同意连麦。2：未答复，1：同意，0：拒绝
    private int flagAgree;


    /**
     * This is null until set, and the setter stores the string as given.
     */
    private String toUserCode;


    public UserOnlineMsgContent() {
    }

    public UserOnlineMsgContent(BaseContent baseContent) {
        super(baseContent);
    }

    public int getMic() {
        return mic;
    }

    public void setMic(int mic) {
        this.mic = mic;
    }

    public int getCam() {
        return cam;
    }

    public void setCam(int cam) {
        this.cam = cam;
    }

    public int getFlagAgree() {
        return flagAgree;
    }

    public void setFlagAgree(int flagAgree) {
        this.flagAgree = flagAgree;
    }

    public String getToUserCode() {
        return toUserCode;
    }

    public void setToUserCode(String toUserCode) {
        this.toUserCode = toUserCode;
    }
}
