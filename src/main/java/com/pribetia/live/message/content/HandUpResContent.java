package com.pribetia.live.message.content;

/** The teacher's answer to raised hands: the users, their hand-up ids and flagOn (1 allowed). */
public class HandUpResContent extends BaseContent {

    private java.util.List<String> userList;
    private java.util.List<String> uuidList;
    private int flagOn;

    public java.util.List<String> getUserList() {
        return userList;
    }

    public java.util.List<String> getUuidList() {
        return uuidList;
    }

    public int getFlagOn() {
        return flagOn;
    }
}
