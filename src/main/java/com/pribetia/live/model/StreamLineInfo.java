/*
 * Holds the state of a stream: the available line names, the line in use, the screen and camera
 * stream addresses, and who is currently speaking.
 */
package com.pribetia.live.model;

import java.util.ArrayList;
import java.util.List;

public class StreamLineInfo {
    /**
     * The four line and address fields are public as well as reachable through getters and
     * setters, so callers may change them directly. The list starts empty, but its setter accepts
     * any list, including null.
     */
    public List<String> streamLineName = new ArrayList<>();
    public String currentLineName;
    public String screenStreamUrl;
    public String cameraStreamUrl;
    private int mSpeakerRole = 0; // 正在发言的角色
    /**
     * Starts as an empty string, and the role starts at 0. Both read as non-null until a setter
     * stores null.
     */
    private String mSpeakerName = ""; //正在发言的帐号名

    public List<String> getStreamLineName() {
        return streamLineName;
    }

    public void setStreamLineName(List<String> streamLineName) {
        this.streamLineName = streamLineName;
    }

    public String getCurrentLineName() {
        return currentLineName;
    }

    public void setCurrentLineName(String currentLineName) {
        this.currentLineName = currentLineName;
    }

    public String getScreenStreamUrl() {
        return screenStreamUrl;
    }

    public void setScreenStreamUrl(String screenStreamUrl) {
        this.screenStreamUrl = screenStreamUrl;
    }

    public String getCameraStreamUrl() {
        return cameraStreamUrl;
    }

    public void setCameraStreamUrl(String cameraStreamUrl) {
        this.cameraStreamUrl = cameraStreamUrl;
    }

    public int getSpeakerRole() {
        return mSpeakerRole;
    }

    public void setSpeakerRole(int speakerRole) {
        this.mSpeakerRole = speakerRole;
    }

    public String getSpeakerName() {
        return mSpeakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.mSpeakerName = speakerName;
    }
}
