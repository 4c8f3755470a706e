package com.pribetia.live.model;

/** The room's notice as the teacher sent it. */
public class NoticeMessageEntity {

    private String content;

    public String getContent() {
        return content;
    }
}
