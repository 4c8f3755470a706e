/*
 * Message payload that adds one image URL string to BaseContent, with a getter and setter.
 */
package com.pribetia.live.message.content;

public class CameraMessageContent extends BaseContent {
    /**
     * The URL is stored as given, with no format check.
     */
    private String cameraImgUrl;
    public CameraMessageContent() {
    }

    public String getCameraImgUrl() {
        return cameraImgUrl;
    }

    public void setCameraImgUrl(String cameraImgUrl) {
        this.cameraImgUrl = cameraImgUrl;
    }
}
