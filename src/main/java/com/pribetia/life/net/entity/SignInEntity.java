package com.pribetia.life.net.entity;

/**
 * Result of the face-to-face course sign-in: code/msg envelope; code 1 is success.
 */
public class SignInEntity {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
