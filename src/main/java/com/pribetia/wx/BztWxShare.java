/*
 * Holds the WeChat app id, app secret and mini-program id for the whole process; they are filled
 * through chained setters and read by the login and share helpers.
 */
package com.pribetia.wx;

public class BztWxShare {

    private String wxAppId;
    private String wxAppSecret;
    private String wxAppletsId;

    //单例
    private static volatile BztWxShare instance;


    /**
     * Double-checked locking: the volatile field and the second null check inside the lock mean
     * that concurrent first calls still create only one instance.
     */
    public static BztWxShare getInstance() {
        if (instance == null) {
            synchronized (BztWxShare.class) {
                if (instance == null) {
                    instance = new BztWxShare();
                }
            }
        }
        return instance;
    }

    public BztWxShare setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
        return this;
    }

    public BztWxShare setWxAppSecret(String wxAppSecret) {
        this.wxAppSecret = wxAppSecret;
        return this;
    }

    public BztWxShare setWxAppletsId(String wxAppletsId) {
        this.wxAppletsId = wxAppletsId;
        return this;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWxAppSecret() {
        return wxAppSecret;
    }

    public String getWxAppletsId() {
        return wxAppletsId;
    }

    /**
     * Builds the OAuth access-token URL with the id and secret inserted and ends with an empty
     * code parameter, so the caller appends the authorization code; an unset field appears as the
     * text null.
     */
    public String getWxAuthUrl() {
        return "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=" +
                getWxAppId() +
                "&secret=" +
                getWxAppSecret() +
                "&code=";
    }
}
