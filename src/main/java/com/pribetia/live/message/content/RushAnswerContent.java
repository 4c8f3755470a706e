package com.pribetia.live.message.content;

/** A rush answer the teacher starts: its time (s) and id. */
public class RushAnswerContent extends BaseContent {

    private long time;
    private String uuid;

    public long getTime() {
        return time;
    }

    public String getUuid() {
        return uuid;
    }
}
