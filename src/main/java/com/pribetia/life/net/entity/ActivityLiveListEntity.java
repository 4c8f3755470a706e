/*
 * Holds one page of live-activity records: an outer object carrying a message, a numeric code,
 * paging counters and a list of DataBean entries, each of which can carry its own list of
 * questionnaire entries. Values go in only through the setters and come back unchanged through the
 * getters, and no method validates, copies or derives anything. LiveCourseInfo is a separate small
 * holder for a room number and a join code, and nothing in these classes connects it to a
 * DataBean.
 */
package com.pribetia.life.net.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike the DataBean entries it holds, this outer class does not implement Serializable.
 */
public class ActivityLiveListEntity {

    private String msg;
    private int code;
    /**
     * getData hands back this same list reference, so a caller that adds or removes entries
     * changes this object; it stays null until setData is called.
     */
    private List<DataBean> data;
    /**
     * The four paging counters are ints, so a counter that was never set reads as 0 and cannot be
     * told apart from a real zero.
     */
    private int pageNo;
    private int totalPages;
    private int pageSize;
    private int totalElements;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalElements() {
        return totalElements;
    }

    /**
     * Static nested and Serializable, so entries can be created and serialized without any
     * ActivityLiveListEntity instance.
     */
    public static class DataBean implements Serializable{

        private String activityCode;
        private int playCount;
        /**
         * All four begin and end times are kept as raw Strings; nothing here parses or compares
         * them, so ordering or format checks have to happen in the caller.
         */
        private String actualBeginTime;
        private String liveTitle;
        private String activityDetailCode;
        private String actualEndTime;
        private String beginTime;
        private String endTime;
        /**
         * Stored as given with no range check; an unset value reads as 0.
         */
        private int liveCourseStatus;
        /**
         * Kept as an unparsed String; getLiveCourseJson returns exactly what setLiveCourseJson
         * stored.
         */
        private String liveCourseJson;
        private List<QuestionnaireListEntity> questionnaireList;

        public void setActivityCode(String activityCode) {
            this.activityCode = activityCode;
        }

        public void setPlayCount(int playCount) {
            this.playCount = playCount;
        }

        public void setActualBeginTime(String actualBeginTime) {
            this.actualBeginTime = actualBeginTime;
        }

        public void setLiveTitle(String liveTitle) {
            this.liveTitle = liveTitle;
        }

        public void setActivityDetailCode(String activityDetailCode) {
            this.activityDetailCode = activityDetailCode;
        }

        public void setActualEndTime(String actualEndTime) {
            this.actualEndTime = actualEndTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setLiveCourseStatus(int liveCourseStatus) {
            this.liveCourseStatus = liveCourseStatus;
        }

        public void setQuestionnaireList(List<QuestionnaireListEntity> questionnaireList) {
            this.questionnaireList = questionnaireList;
        }

        public void setLiveCourseJson(String liveCourseJson) {
            this.liveCourseJson = liveCourseJson;
        }

        public String getActivityCode() {
            return activityCode;
        }

        public int getPlayCount() {
            return playCount;
        }

        public String getActualBeginTime() {
            return actualBeginTime;
        }

        public String getLiveTitle() {
            return liveTitle;
        }

        public String getActivityDetailCode() {
            return activityDetailCode;
        }

        public String getActualEndTime() {
            return actualEndTime;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getLiveCourseStatus() {
            return liveCourseStatus;
        }

        public List<QuestionnaireListEntity> getQuestionnaireList() {
            return questionnaireList;
        }

        public String getLiveCourseJson() {
            return liveCourseJson;
        }

        /**
         * A non-static inner class, so each instance is bound to a DataBean and has to be built as
         * dataBean.new QuestionnaireListEntity(); serializing one also writes its enclosing
         * DataBean, so DataBean has to stay Serializable.
         */
        public class QuestionnaireListEntity implements Serializable {

            private String activityQuestionnaireCode;
            private String activityQuestionnaireName;

            public void setActivityQuestionnaireCode(String activityQuestionnaireCode) {
                this.activityQuestionnaireCode = activityQuestionnaireCode;
            }

            public void setActivityQuestionnaireName(String activityQuestionnaireName) {
                this.activityQuestionnaireName = activityQuestionnaireName;
            }

            public String getActivityQuestionnaireCode() {
                return activityQuestionnaireCode;
            }

            public String getActivityQuestionnaireName() {
                return activityQuestionnaireName;
            }
        }

    }

    /**
     * Static nested holder with no reference to the outer page; roomId reads as 0 and joinCode as
     * null until they are set.
     */
    public static class LiveCourseInfo {

        private int roomId;
        private String joinCode;

        public int getRoomId() {
            return roomId;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public String getJoinCode() {
            return joinCode;
        }

        public void setJoinCode(String joinCode) {
            this.joinCode = joinCode;
        }
    }
}
