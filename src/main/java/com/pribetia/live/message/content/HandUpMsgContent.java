/*
 * Hand-up message payload that adds an int flag and a uuid string to BaseContent.
 */
package com.pribetia.live.message.content;

public class HandUpMsgContent extends BaseContent {
    /**
     * The flag is a plain int with no range check, and it is 0 until set.
     */
    private int flagOn;

    private String uuid;

    public HandUpMsgContent() {
    }

    public HandUpMsgContent(BaseContent baseContent) {
        super(baseContent);
    }

    public int getFlagOn() {
        return flagOn;
    }

    public void setFlagOn(int flagOn) {
        this.flagOn = flagOn;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
