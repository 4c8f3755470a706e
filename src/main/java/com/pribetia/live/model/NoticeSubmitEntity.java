package com.pribetia.live.model;

import com.pribetia.live.message.content.BaseContent;

/** A notice as submitted: the current user, with the notice's text. */
public class NoticeSubmitEntity extends BaseContent {

    private String content;

    public NoticeSubmitEntity(BaseContent baseContent) {
        super(baseContent);
    }

    public void setContent(String content) {
        this.content = content;
    }
}
