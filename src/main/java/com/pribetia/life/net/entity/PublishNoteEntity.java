package com.pribetia.life.net.entity;

/**
 * Answer of longlife/course/note/save: code/msg envelope; code 1 is success.
 */
public class PublishNoteEntity {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
