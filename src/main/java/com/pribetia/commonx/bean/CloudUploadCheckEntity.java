package com.pribetia.commonx.bean;

/**
 * Reply of checkFileExist: state true when the depot lacks the file, false with the object id of
 * the copy it holds.
 */
public class CloudUploadCheckEntity {

    private boolean state;
    private String objectId;

    public boolean isState() {
        return state;
    }

    public String getObjectId() {
        return objectId;
    }
}
