/*
 * Result of LoginBztBiz.activityResRel: an int code, a message and a list of resources, each with
 * a code, a name and two paths, highPath and lowPath. No field has a setter, so the values come
 * only from the parsed response.
 */
package com.pribetia.life.net.entity;

import java.util.List;

/**
 * code/msg envelope; data lists the resources of an activity detail.
 */
public class AlbumDetailListEntity {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String resCode;
        private String resName;
        private String highPath;
        private String lowPath;

        public String getResCode() {
            return resCode;
        }

        public String getResName() {
            return resName;
        }

        public String getHighPath() {
            return highPath;
        }

        public String getLowPath() {
            return lowPath;
        }
    }
}
