/*
 * Holds the decoded result of a room-entry check: a response wrapper from the shared base entity
 * type that carries a room configuration record and a page record. The configuration record is a
 * plain bag of values: callback addresses, audience-count settings, display positions, watermark
 * and logo values, and a set of integer permission flags. Each value has a matching getter and
 * setter. Nothing here checks or derives values, so callers read back exactly what was stored.
 * Unset numeric fields stay at zero and unset text fields stay null.
 */
package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

/**
 * Adds two payload slots to the base response type, and both stay null until a setter fills them.
 */
public class LiveEnterRoomCheckEntity extends BaseEntity {


    private DataEntity data;
    private PageEntity page;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setPage(PageEntity page) {
        this.page = page;
    }

    public DataEntity getData() {
        return data;
    }

    public PageEntity getPage() {
        return page;
    }



    /**
     * This is an inner class rather than a static nested one, so every instance is bound to an
     * enclosing LiveEnterRoomCheckEntity. Code outside the class must create one through an
     * existing outer instance, as in outer.new DataEntity().
     */
    public class DataEntity {
        private String operateCallBackUrl;
        private String recordCallBackUrl;
        /**
         * The three audience-count settings are stored as given. Nothing in this class combines
         * them, so how the number, threshold and percentage interact is decided by whoever reads
         * them.
         */
        private int virtualNumber;
        private int virtualThreshold;
        private double virtualPercent;
        private int roomValidDays;
        private String logoURL;
        private int imageSendPermissions;
        private String acceleratedDomain;
        /**
         * Each flagAllow field is an int, not a boolean, and its range is never checked. Readers
         * must agree on which values switch a feature on, and an unset flag reads as 0.
         */
        private int flagAllowBarrage;
        private int flagAllowWaterMark;
        private int flagAllowLogo;
        private int flagAllowQuestion;
        private int flagAllowWarmBack;
        private int flagAllowRedPackets;
        private int flagAllowChat;
        private int flagAllowLike;
        private int cameraLocation;//摄像头放置的位置
        /**
         * This is stored next to the camera position, but no relation between the two values is
         * enforced.
         */
        private int screenLocation;
        private String waterMark;
        private int flagAllowUserList;
        private String orgCode;
        private int flagAllowSensitiveWord;
        /**
         * A primitive int, so a record whose id was never set reads as 0 rather than null. It
         * cannot be told apart from a real id of 0.
         */
        private int id;

        public String getAcceleratedDomain() {
            return acceleratedDomain;
        }

        public void setAcceleratedDomain(String acceleratedDomain) {
            this.acceleratedDomain = acceleratedDomain;
        }

        public void setFlagAllowLike(int flagAllowLike) {
            this.flagAllowLike = flagAllowLike;
        }

        public void setFlagAllowUserList(int flagAllowUserList) {
            this.flagAllowUserList = flagAllowUserList;
        }

        public void setOperateCallBackUrl(String operateCallBackUrl) {
            this.operateCallBackUrl = operateCallBackUrl;
        }

        public void setFlagAllowChat(int flagAllowChat) {
            this.flagAllowChat = flagAllowChat;
        }

        public void setVirtualThreshold(int virtualThreshold) {
            this.virtualThreshold = virtualThreshold;
        }

        public void setVirtualPercent(double virtualPercent) {
            this.virtualPercent = virtualPercent;
        }

        public void setImageSendPermissions(int imageSendPermissions) {
            this.imageSendPermissions = imageSendPermissions;
        }

        public void setVirtualNumber(int virtualNumber) {
            this.virtualNumber = virtualNumber;
        }

        public void setFlagAllowQuestion(int flagAllowQuestion) {
            this.flagAllowQuestion = flagAllowQuestion;
        }

        public void setLogoURL(String logoURL) {
            this.logoURL = logoURL;
        }

        public void setCameraLocation(int cameraLocation) {
            this.cameraLocation = cameraLocation;
        }

        public void setFlagAllowRedPackets(int flagAllowRedPackets) {
            this.flagAllowRedPackets = flagAllowRedPackets;
        }

        public void setScreenLocation(int screenLocation) {
            this.screenLocation = screenLocation;
        }

        public void setFlagAllowWaterMark(int flagAllowWaterMark) {
            this.flagAllowWaterMark = flagAllowWaterMark;
        }

        public void setFlagAllowWarmBack(int flagAllowWarmBack) {
            this.flagAllowWarmBack = flagAllowWarmBack;
        }

        public void setFlagAllowBarrage(int flagAllowBarrage) {
            this.flagAllowBarrage = flagAllowBarrage;
        }

        public void setRoomValidDays(int roomValidDays) {
            this.roomValidDays = roomValidDays;
        }

        public void setOrgCode(String orgCode) {
            this.orgCode = orgCode;
        }

        public void setFlagAllowSensitiveWord(int flagAllowSensitiveWord) {
            this.flagAllowSensitiveWord = flagAllowSensitiveWord;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setWaterMark(String waterMark) {
            this.waterMark = waterMark;
        }

        public void setFlagAllowLogo(int flagAllowLogo) {
            this.flagAllowLogo = flagAllowLogo;
        }

        public void setRecordCallBackUrl(String recordCallBackUrl) {
            this.recordCallBackUrl = recordCallBackUrl;
        }

        public int getFlagAllowLike() {
            return flagAllowLike;
        }

        public int getFlagAllowUserList() {
            return flagAllowUserList;
        }

        public String getOperateCallBackUrl() {
            return operateCallBackUrl;
        }

        public int getFlagAllowChat() {
            return flagAllowChat;
        }

        public int getVirtualThreshold() {
            return virtualThreshold;
        }

        public double getVirtualPercent() {
            return virtualPercent;
        }

        public int getImageSendPermissions() {
            return imageSendPermissions;
        }

        public int getVirtualNumber() {
            return virtualNumber;
        }

        public int getFlagAllowQuestion() {
            return flagAllowQuestion;
        }

        public String getLogoURL() {
            return logoURL;
        }

        public int getCameraLocation() {
            return cameraLocation;
        }

        public int getFlagAllowRedPackets() {
            return flagAllowRedPackets;
        }

        public int getScreenLocation() {
            return screenLocation;
        }

        public int getFlagAllowWaterMark() {
            return flagAllowWaterMark;
        }

        public int getFlagAllowWarmBack() {
            return flagAllowWarmBack;
        }

        public int getFlagAllowBarrage() {
            return flagAllowBarrage;
        }

        public int getRoomValidDays() {
            return roomValidDays;
        }

        public String getOrgCode() {
            return orgCode;
        }

        public int getFlagAllowSensitiveWord() {
            return flagAllowSensitiveWord;
        }

        public int getId() {
            return id;
        }

        public String getWaterMark() {
            return waterMark;
        }

        public int getFlagAllowLogo() {
            return flagAllowLogo;
        }

        public String getRecordCallBackUrl() {
            return recordCallBackUrl;
        }
    }

    /**
     * Has no fields, so whatever is stored in the page slot exposes nothing to read. Like
     * DataEntity, it is an inner class tied to an outer instance.
     */
    public class PageEntity {

    }
}
