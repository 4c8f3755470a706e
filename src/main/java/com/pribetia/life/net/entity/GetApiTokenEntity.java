/*
 * Result of GetApiTokenBiz.getApiToken. Callers read data once retCode matches the success code,
 * and its only field is the apiToken string.
 */
package com.pribetia.life.net.entity;

/**
 * retCode/retDesc envelope; retCode "000000" is success.
 */
public class GetApiTokenEntity {

    private String retCode;
    private String retDesc;
    private DataEntity data;

    public String getRetCode() {
        return retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }

    public DataEntity getData() {
        return data;
    }

    public class DataEntity {
        private String apiToken;

        public String getApiToken() {
            return apiToken;
        }
    }
}
