/*
 * Result of LoginBztBiz.activityList; it carries only the envelope and has no data field.
 */
package com.pribetia.life.net.entity;

/**
 * code/msg envelope; code 1 is success.
 */
public class AppraisalDetailEntity {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
