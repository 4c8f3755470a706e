/*
 * Holds a live authorization result on top of BaseEntity as one DataEntity. That DataEntity
 * carries a group id, auth status, role, room id, user code, message sequence, room type, token
 * and IM app id. Every accessor reads or writes its field directly, with no checks.
 */
package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

public class LiveAuthModel extends BaseEntity {

    /**
     * Null until setData is called.
     */
    private DataEntity data;

    public void setData(DataEntity data) {
        this.data = data;
    }
    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        /**
         * groupId is text while roomId is a long; nothing in this class links the two.
         */
        private String groupId;
        /**
         * liveAuthStatus, roleType and roomType are raw ints, and their values are not checked
         * here.
         */
        private int liveAuthStatus;
        private int roleType;
        private long roomId;
        private String liveUserCode;
        /**
         * A long that reads 0 until set; this class does not compare it or store it anywhere else.
         */
        private long messageSequence;
        private int roomType;
        /**
         * token and imAppId are plain strings, null until set.
         */
        private String token;
        private String imAppId;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public int getLiveAuthStatus() {
            return liveAuthStatus;
        }

        public void setLiveAuthStatus(int liveAuthStatus) {
            this.liveAuthStatus = liveAuthStatus;
        }

        public int getRoleType() {
            return roleType;
        }

        public void setRoleType(int roleType) {
            this.roleType = roleType;
        }

        public String getLiveUserCode() {
            return liveUserCode;
        }

        public void setLiveUserCode(String liveUserCode) {
            this.liveUserCode = liveUserCode;
        }

        public long getRoomId() {
            return roomId;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
        }

        public long getMessageSequence() {
            return messageSequence;
        }

        public void setMessageSequence(long messageSequence) {
            this.messageSequence = messageSequence;
        }

        public int getRoomType() {
            return roomType;
        }

        public void setRoomType(int roomType) {
            this.roomType = roomType;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getImAppId() {
            return imAppId;
        }

        public void setImAppId(String imAppId) {
            this.imAppId = imAppId;
        }
    }
}
