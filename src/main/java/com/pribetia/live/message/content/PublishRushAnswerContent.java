/*
 * Names the rush-answer winner by name, code, avatar and the rush's uuid, beside the base sender
 * and group. Each field has only a getter, so values come from outside the class.
 */
package com.pribetia.live.message.content;

/** Who won the rush answer. */
public class PublishRushAnswerContent extends BaseContent {

    private String userName;
    private String userCode;
    private String avatar;
    private String uuid;

    public String getUserName() {
        return userName;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUuid() {
        return uuid;
    }
}
