package com.pribetia.commonx.datadepot;

import java.io.File;

/**
 * A file on its way to the data depot, with the object id the depot gave it once it holds it.
 */
public class ObjectIdFile extends File {

    private String objectId;
    private boolean uploaded;

    public ObjectIdFile(String pathname) {
        super(pathname);
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
