package com.pribetia.life.net.entity;

/**
 * code/msg envelope; data is the image as base64 text after a "data:image/...;base64," prefix.
 */
public class ImgVerifyEntity {

    private int code;
    private String msg;
    private String data;

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
