/*
 * In the mic connect list answer, data holds one DataBean per user on mic. Each entry has the
 * user's code, name, role and stream as the MicBean from MicPullStreamModel, so it uses the same
 * stream type as the mic-line messages.
 */
package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

import java.util.List;

/** The users on mic now (bzt/live/api/room/mic/connect/list). */
public class MicConnectListModel extends BaseEntity {

    /**
     * The field is returned as is, with no empty list in its place, so callers must allow for
     * null.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String userCode;
        private String userName;
        private int userRole;
        private MicPullStreamModel.MicStreamInfo.MicBean mic;

        public String getUserCode() {
            return userCode;
        }

        public String getUserName() {
            return userName;
        }

        public int getUserRole() {
            return userRole;
        }

        public MicPullStreamModel.MicStreamInfo.MicBean getMic() {
            return mic;
        }
    }
}
