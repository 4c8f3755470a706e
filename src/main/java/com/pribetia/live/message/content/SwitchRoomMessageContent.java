/*
 * Payload for switching a terminal to a cluster room. It adds a host name and a numeric room id to
 * BaseContent. There is no constructor that takes a BaseContent, only the default one.
 */
package com.pribetia.live.message.content;

/**
 * 终端集群房间切换消息
 */
public class SwitchRoomMessageContent extends BaseContent {

    /**
     * clusterHost  主机名
     */
    private String clusterHost;

    /**
     * roomId   用户房间Id
     */
    private long roomId;

    public String getClusterHost() {
        return clusterHost;
    }

    public void setClusterHost(String mClusterHost) {
        this.clusterHost = mClusterHost;
    }

    /**
     * Unset, the room id is 0.
     */
    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long mRoomId) {
        this.roomId = mRoomId;
    }
}
