package com.pribetia.commonx.datadepot;

/**
 * A picked media item, known by its path on the device.
 */
public class LocalMedia {

    private String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
