/*
 * Stores a String return code, a description and a plain String data payload, each set and read
 * back unchanged with no checks.
 */
package com.pribetia.life.net.entity;

public class AepVerifyCodeEntity {

    private String data;
    private String retCode;
    private String retDesc;

    public void setRetDesc(String retDesc) {
        this.retDesc = retDesc;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }

    public String getData() {
        return data;
    }

    public String getRetCode() {
        return retCode;
    }
}
