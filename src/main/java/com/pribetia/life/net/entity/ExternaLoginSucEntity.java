/*
 * Result of EduplatBztBiz.externalLogin. retCode has no getter, so callers can read only retDesc
 * and data; a non-null data gives the access token and the user id.
 */
package com.pribetia.life.net.entity;

/**
 * retCode/retDesc envelope; data is present only when the login was accepted.
 */
public class ExternaLoginSucEntity {

    private String retCode;
    private String retDesc;
    private DataEntity data;

    public String getRetDesc() {
        return retDesc;
    }

    public DataEntity getData() {
        return data;
    }

    public class DataEntity {
        private String accessToken;
        private String userId;

        public String getAccessToken() {
            return accessToken;
        }

        public String getUserId() {
            return userId;
        }
    }
}
