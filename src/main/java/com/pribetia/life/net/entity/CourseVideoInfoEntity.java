package com.pribetia.life.net.entity;

/**
 * Answer of /longlife/public/res/info: code/msg envelope (code 1 is success); data holds the
 * resource's length in ms and its high- and low-quality paths.
 */
public class CourseVideoInfoEntity {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long durationMS;
        private String highPath;
        private String lowPath;

        public long getDurationMS() {
            return durationMS;
        }

        public String getHighPath() {
            return highPath;
        }

        public String getLowPath() {
            return lowPath;
        }
    }
}
