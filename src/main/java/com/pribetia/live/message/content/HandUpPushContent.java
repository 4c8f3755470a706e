/*
 * Hand-up push payload that adds a room id, an on flag, a target user code and a uuid to
 * BaseContent.
 */
package com.pribetia.live.message.content;

public class HandUpPushContent extends BaseContent {
    /**
     * The room id is a String here, while SwitchRoomMessageContent and TchHelpOptContent store it
     * as a long.
     */
    private String roomId;

    private int flagOn;

    /**
     * This field is public, so it can be changed directly as well as through its setter.
     */
    public String toUserCode;

    private String uuid;

    public HandUpPushContent() {
    }

    public HandUpPushContent(BaseContent inBaseModel) {
        super(inBaseModel);
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getFlagOn() {
        return flagOn;
    }

    public void setFlagOn(int flagOn) {
        this.flagOn = flagOn;
    }

    public String getToUserCode() {
        return toUserCode;
    }

    public void setToUserCode(String toUserCode) {
        this.toUserCode = toUserCode;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
