/*
 * Result of LoginBztBiz.activityExhibition: an int code, a message and a list of exhibitions, each
 * with a title, an author and a play count.
 */
package com.pribetia.life.net.entity;

import java.util.List;

/**
 * code/msg envelope; data lists the exhibitions of an activity detail.
 */
public class AlbumDetailEntity {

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
        private String exhibitionTitle;
        private String exhibitionAuthor;
        private int playCount;

        public String getExhibitionTitle() {
            return exhibitionTitle;
        }

        public String getExhibitionAuthor() {
            return exhibitionAuthor;
        }

        public int getPlayCount() {
            return playCount;
        }

        /**
         * playCount is the only field with a setter; changing it alters this local copy and sends
         * nothing to the server.
         */
        public void setPlayCount(int playCount) {
            this.playCount = playCount;
        }
    }
}
