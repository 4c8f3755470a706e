package com.pribetia.life.net.entity;

import java.util.List;

/**
 * Answer of /longlife/public/course/res/list: code/msg envelope (code 1 is success); data lists
 * the course's resources. resTypeL1 10 is a video; choose marks the one being played.
 */
public class CourseVideoListEntity {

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
        private int resTypeL1;
        private boolean choose;

        public String getResCode() {
            return resCode;
        }

        public String getResName() {
            return resName;
        }

        public int getResTypeL1() {
            return resTypeL1;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }
    }
}
