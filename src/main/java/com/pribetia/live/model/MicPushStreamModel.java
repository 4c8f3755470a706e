/*
 * In the push answer, data gives the push address, an id and flagMicOff. All three have only
 * getters and keep Java defaults when absent: null for the address, 0 for the ints.
 */
package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

/** Where to push one's own mic stream (bzt/live/api/room/get/mic/connect/push/stream). */
public class MicPushStreamModel extends BaseEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String pushFlowAddress;
        private int id;
        /**
         * This is a bare int that the class stores without interpreting it.
         */
        private int flagMicOff;

        public String getPushFlowAddress() {
            return pushFlowAddress;
        }

        public int getId() {
            return id;
        }

        public int getFlagMicOff() {
            return flagMicOff;
        }
    }
}
