/*
 * Reports a presence change: flagOnline with the user's code, name and role, beside the base
 * sender and group. All four fields have only getters.
 */
package com.pribetia.live.message.content;

/** A user coming online (flagOnline 1) or leaving (0). */
public class UserMessageContent extends BaseContent {

    private int flagOnline;
    private String userCode;
    private String userName;
    private int userRole;

    public int getFlagOnline() {
        return flagOnline;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserRole() {
        return userRole;
    }
}
