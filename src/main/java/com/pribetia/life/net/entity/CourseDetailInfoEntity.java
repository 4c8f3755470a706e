package com.pribetia.life.net.entity;

/**
 * Answer of /longlife/public/course/info: code/msg envelope (code 1 is success); data holds the
 * course.
 */
public class CourseDetailInfoEntity {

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
        private String courseName;

        public String getCourseName() {
            return courseName;
        }
    }
}
