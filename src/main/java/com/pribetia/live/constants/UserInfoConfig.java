/*
 * Holds the current user's profile and session data (name, code, avatar, role, organisation, live
 * type, live range, group id and server token) in one shared instance. Fields stay null or 0 until
 * a setter fills them. The instance is created lazily with double-checked locking, or can be
 * swapped whole through setInstance.
 */
package com.pribetia.live.constants;

import java.io.Serializable;

/**
 * 用户配置
 */
public class UserInfoConfig implements Serializable {
    /**
     * volatile lets the double-checked locking in getInstance hand out only a fully built object.
     * Being static, this field is not part of the serialized form.
     */
    private static volatile UserInfoConfig sInstance;
    private int liveType;
    private String userName;
    private String userCode;
    private String avatar;
    private int userRole;
    private String orgName;
    private int liveRange;
    /*** 群id **/
    private String groupId;
    private String serverToken;

    public static UserInfoConfig getInstance() {
        if (sInstance == null) {
            synchronized (UserInfoConfig.class) {
                if (sInstance == null) {
                    sInstance = new UserInfoConfig();
                }
            }
        }
        return sInstance;
    }

    public int getLiveType() {
        return liveType;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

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

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Replaces the shared instance without locking, and later getInstance calls return the object
     * passed in. Passing null makes the next getInstance build a fresh instance with every field
     * at its default.
     */
    public static void setInstance(UserInfoConfig sInstance) {
        UserInfoConfig.sInstance = sInstance;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLiveRange() {
        return liveRange;
    }

    public void setLiveRange(int liveRange) {
        this.liveRange = liveRange;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getServerToken() {
        return serverToken;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }
}
