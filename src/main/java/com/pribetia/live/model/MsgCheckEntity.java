/*
 * Carries three integer values for a check-in message, each of which reads as 0 until set.
 */
package com.pribetia.live.model;

public class MsgCheckEntity {
    private int checkInDetailId; //签到的实体id
    private int checkInId; //签到的id
    /**
     * A plain int with no range check, so which values mean "on" is left to callers.
     */
    private int flagOn;

    public int getCheckInDetailId() {
        return checkInDetailId;
    }

    public void setCheckInDetailId(int checkInDetailId) {
        this.checkInDetailId = checkInDetailId;
    }

    public int getCheckInId() {
        return checkInId;
    }

    public void setCheckInId(int checkInId) {
        this.checkInId = checkInId;
    }

    public int getFlagOn() {
        return flagOn;
    }

    public void setFlagOn(int flagOn) {
        this.flagOn = flagOn;
    }
}
