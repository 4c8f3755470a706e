package com.pribetia.message.sdk.request;

import com.pribetia.http.base.BaseEntity;

/**
 * The back end's answer to a user token request: data is the token the IM service accepts.
 */
public class IMUserSigEntity extends BaseEntity {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
