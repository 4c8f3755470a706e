package com.pribetia.live.message.content;

/** The teacher's mic invitation: the users invited and their ids. */
public class InviteResContent extends BaseContent {

    private java.util.List<String> userList;
    private java.util.List<String> uuidList;

    public java.util.List<String> getUserList() {
        return userList;
    }

    public java.util.List<String> getUuidList() {
        return uuidList;
    }
}
