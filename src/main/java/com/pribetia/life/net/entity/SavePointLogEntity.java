package com.pribetia.life.net.entity;

/**
 * Answer of /longlife/public/course/res/study/log/save; data holds the id the server keeps the
 * play record under.
 */
public class SavePointLogEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String playOnlyId;

        public String getPlayOnlyId() {
            return playOnlyId;
        }
    }
}
