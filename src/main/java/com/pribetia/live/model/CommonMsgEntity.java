package com.pribetia.live.model;

import com.pribetia.live.message.content.BaseContent;

import java.util.List;

/** A room message aimed at all (flagAll 1) or at the users listed, with its on/off switch. */
public class CommonMsgEntity extends BaseContent {

    private int flagAll;
    private int flagOn;
    private List<String> userList;

    public int getFlagAll() {
        return flagAll;
    }

    public int getFlagOn() {
        return flagOn;
    }

    public List<String> getUserList() {
        return userList;
    }
}
