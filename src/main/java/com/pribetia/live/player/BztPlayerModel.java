package com.pribetia.live.player;

/** What a player view plays: the media URL, its title and the placeholder image shown before it. */
public class BztPlayerModel {

    private String videoURL;
    private String title;
    private String placeholderImage;

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlaceholderImage(String placeholderImage) {
        this.placeholderImage = placeholderImage;
    }
}
