/*
 * Payload for assigning or cancelling teaching helpers. It adds an all-or-listed mode flag, a list
 * of user ids, an on flag and a room id to BaseContent.
 */
package com.pribetia.live.message.content;

import java.util.List;

/**
 * 指定或取消助教
 */
public class TchHelpOptContent  extends BaseContent {
    //0-操作指定人 1-取消所有助教
    private int flagAll;

    /**
     * The list is null until set, and the setter stores the caller's reference rather than a copy.
     */
    private List<String> userList;

    /**
     * This is a plain int with no range check, 0 until set.
     */
    private int flagOn;

    private long roomId;

    public TchHelpOptContent() {
    }

    public TchHelpOptContent(BaseContent baseContent) {
        super(baseContent);
    }

    public int getFlagAll() {
        return flagAll;
    }

    public void setFlagAll(int flagAll) {
        this.flagAll = flagAll;
    }

    public List<String> getUserList() {
        return userList;
    }

    public void setUserList(List<String> userList) {
        this.userList = userList;
    }

    public int getFlagOn() {
        return flagOn;
    }

    public void setFlagOn(int flagOn) {
        this.flagOn = flagOn;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }
}
