/*
 * Holds the user a room is entered as: name, code, role, avatar and an extra string. Each is a
 * plain field with a getter and a setter. Nothing is checked or defaulted, so a field never set
 * reads as null, or 0 for the role, and any int is kept as the role.
 */
package com.pribetia.live.common;

/**
 * The user a host app enters a live room as.
 */
public class UserProperty {

    private String userName;
    private String userCode;
    private int userRole;
    private String avatar;
    private String extra;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
