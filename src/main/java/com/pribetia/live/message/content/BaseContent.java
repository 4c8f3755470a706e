/*
 * Base of the room message contents. Every subclass gets the sending user and the group id.
 * Through the copy constructor, a new message can take those two values from an existing one
 * instead of setting them again.
 */
package com.pribetia.live.message.content;

/**
 * What every room message carries: the user who sent it and the group it went to.
 */
public class BaseContent {

    private User user;
    private String groupId;

    public BaseContent() {
    }

    /** A content with the sender and group of another. */
    public BaseContent(BaseContent baseContent) {
        // A null source gives a content with no user and no group, rather than failing.
        if (baseContent != null) {
            // Only the reference is copied, so both contents share one User instance. A change
            // through one content's User setters shows in the other.
            this.user = baseContent.getUser();
            this.groupId = baseContent.getGroupId();
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Describes the sender as messages carry it. deviceType can be set, but this class never reads
     * it.
     */
    public static class User {
        private String userCode;
        private String userName;
        private String avatar;
        private int userRole;
        private int deviceType;

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getUserRole() {
            return userRole;
        }

        public void setUserRole(int userRole) {
            this.userRole = userRole;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }
    }
}
