/*
 * Carries the rushing user's code, name, avatar and uuid, on top of the base sender and group. The
 * class only fills these fields through setters and never reads them back.
 */
package com.pribetia.live.message.content;

/** One's own rush to answer. */
public class AnswerRushAnswerContent extends BaseContent {

    private String userCode;
    private String userName;
    private String avatar;
    private String uuid;

    public AnswerRushAnswerContent() {
    }

    /**
     * Copies the sender and group from the given content. A null content leaves both unset.
     */
    public AnswerRushAnswerContent(BaseContent baseContent) {
        super(baseContent);
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
