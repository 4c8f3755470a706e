/*
 * In the room info answer, data carries the room's status, template, name and notice, and its
 * camera image and camera status. It also carries the chat and image-send permissions, the warm-up
 * settings with audio, video and image URLs, an accelerated domain, a merge-record flag and two
 * record lists. Most fields have only getters and stay as received. Status, notice and camera
 * image also have setters, so code holding this object can update those three in place.
 */
package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

import java.util.List;

/** The room's info (bzt/live/api/room/get/id): state, template, permissions, warm-up media and records. */
public class RoomInfoEntity extends BaseEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        private int roomTemplate;
        private String roomName;
        private String liveRoomNotice;
        private String cameraImgUrl;
        private int cameraStatus;
        private int flagOpenMicConnect;
        private int chatFrequency;
        private int flagAllowChat;
        private int imageSendPermissions;
        private int flagAllowWarmBack;
        private int warmType;
        private String audioURL;
        private String videoURL;
        private String imageURL;
        private String acceleratedDomain;
        private int flagMergeRecord;
        /**
         * liveRecordList holds plain strings, while liveRoomRecordVos pairs each address with a
         * recordType. Both lists are returned as they are and may be null.
         */
        private List<String> liveRecordList;
        private List<LiveRoomRecordVosBean> liveRoomRecordVos;

        public int getStatus() {
            return status;
        }

        /**
         * This is one of only three fields that can be changed after the answer is read; the
         * others keep the values they arrived with.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public int getRoomTemplate() {
            return roomTemplate;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getLiveRoomNotice() {
            return liveRoomNotice;
        }

        public void setLiveRoomNotice(String liveRoomNotice) {
            this.liveRoomNotice = liveRoomNotice;
        }

        public String getCameraImgUrl() {
            return cameraImgUrl;
        }

        public void setCameraImgUrl(String cameraImgUrl) {
            this.cameraImgUrl = cameraImgUrl;
        }

        public int getCameraStatus() {
            return cameraStatus;
        }

        public int getFlagOpenMicConnect() {
            return flagOpenMicConnect;
        }

        public int getChatFrequency() {
            return chatFrequency;
        }

        public int getFlagAllowChat() {
            return flagAllowChat;
        }

        public int getImageSendPermissions() {
            return imageSendPermissions;
        }

        public int getFlagAllowWarmBack() {
            return flagAllowWarmBack;
        }

        public int getWarmType() {
            return warmType;
        }

        public String getAudioURL() {
            return audioURL;
        }

        public String getVideoURL() {
            return videoURL;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getAcceleratedDomain() {
            return acceleratedDomain;
        }

        public int getFlagMergeRecord() {
            return flagMergeRecord;
        }

        public List<String> getLiveRecordList() {
            return liveRecordList;
        }

        public List<LiveRoomRecordVosBean> getLiveRoomRecordVos() {
            return liveRoomRecordVos;
        }

        /**
         * Holds one record: its type as an int and its address as a string. The type values are
         * not interpreted here.
         */
        public static class LiveRoomRecordVosBean {
            private int recordType;
            private String recordAddress;

            public int getRecordType() {
                return recordType;
            }

            public String getRecordAddress() {
                return recordAddress;
            }
        }
    }
}
