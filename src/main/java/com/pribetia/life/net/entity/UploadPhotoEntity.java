package com.pribetia.life.net.entity;

/**
 * Answer of /longlife/person/upload: code/msg envelope; code 1 is success.
 */
public class UploadPhotoEntity {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
