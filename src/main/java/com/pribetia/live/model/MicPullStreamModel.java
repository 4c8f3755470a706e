/*
 * Wraps one mic-stream answer. Its data is a MicStreamInfo naming the user (code, name, role) and
 * their MicBean, whose only field is the RTMP pull URL. MicBean is also the stream type of
 * mic-line messages and of the mic connect list, so any change to it reaches all three.
 */
package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

/** A user's mic stream to pull (bzt/live/api/room/get/mic/connect/pull/stream). */
public class MicPullStreamModel extends BaseEntity {

    private MicStreamInfo data;

    public MicStreamInfo getData() {
        return data;
    }

    /**
     * The data field and MicStreamInfo's fields have setters, so code can build or change an
     * answer instead of only reading it.
     */
    public void setData(MicStreamInfo data) {
        this.data = data;
    }

    public static class MicStreamInfo {
        private MicBean mic;
        private String userCode;
        private String userName;
        private int userRole;

        public MicBean getMic() {
            return mic;
        }

        public void setMic(MicBean mic) {
            this.mic = mic;
        }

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

        public int getUserRole() {
            return userRole;
        }

        public void setUserRole(int userRole) {
            this.userRole = userRole;
        }

        /**
         * Holds just the stream's RTMP URL. It has only a getter, so the value comes from outside
         * the class.
         */
        public static class MicBean {
            private String rtmpUrl;

            public String getRtmpUrl() {
                return rtmpUrl;
            }
        }
    }
}
