/*
 * In the pull-stream answer, data lists one DataBean per stream name. Each entry has its user's
 * name and role and two StreamBean entries, screen and camera. The list and both beans are
 * returned as they are, with nothing put in place of a null.
 */
package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

import java.util.List;

/** The class's pull streams (bzt/live/api/room/get/pull/stream): one entry per line, screen and camera. */
public class PullStreamModel extends BaseEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String streamName;
        private String userName;
        private int userRole;
        private StreamBean screen;
        private StreamBean camera;

        public String getStreamName() {
            return streamName;
        }

        public String getUserName() {
            return userName;
        }

        public int getUserRole() {
            return userRole;
        }

        public StreamBean getScreen() {
            return screen;
        }

        public StreamBean getCamera() {
            return camera;
        }
    }

    /**
     * Screen and camera share this type, so each gives its stream as a single RTMP URL in the same
     * way.
     */
    public static class StreamBean {
        private String rtmpUrl;

        public String getRtmpUrl() {
            return rtmpUrl;
        }
    }
}
