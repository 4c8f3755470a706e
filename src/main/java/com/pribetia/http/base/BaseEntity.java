package com.pribetia.http.base;

/**
 * The envelope every response carries: code 1 is success, msg tells why not.
 */
public class BaseEntity {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isResponseSuccess() {
        return code == 1;
    }
}
