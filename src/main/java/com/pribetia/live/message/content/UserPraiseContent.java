/*
 * Payload for praising users. It adds a list of User entries to BaseContent.
 */
package com.pribetia.live.message.content;

import java.util.List;

/**
 * 用户点赞
 */
public class UserPraiseContent extends BaseContent {
    /**
     * The list is null until set, and setUserList keeps the caller's list reference rather than a
     * copy.
     */
    private List<User> userList;

    public UserPraiseContent() {
    }

    public UserPraiseContent(BaseContent baseContent) {
        super(baseContent);
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}
