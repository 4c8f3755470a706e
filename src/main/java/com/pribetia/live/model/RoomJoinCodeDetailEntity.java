package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

/**
 * Detail of a join code: the role it enters with.
 */
public class RoomJoinCodeDetailEntity extends BaseEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int roleType;

        public int getRoleType() {
            return roleType;
        }
    }
}
