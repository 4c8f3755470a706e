package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

import java.util.List;

/** Who is online in the room (bzt/live/api/room/online/user/list/V2). */
public class MemberListEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int userCount;
        private List<DataBean> userList;

        public int getUserCount() {
            return userCount;
        }

        public List<DataBean> getUserList() {
            return userList;
        }
    }

    /** One online user; the same fields as a user-status record, which it is converted to. */
    public static class DataBean {
        private String userName;
        private String userCode;
        private int userRole;
        private String avatar;
        private int deviceType;

        public String getUserName() {
            return userName;
        }
    }
}
