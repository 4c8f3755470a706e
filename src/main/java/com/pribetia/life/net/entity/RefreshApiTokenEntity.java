/*
 * Has the same shape as GetApiTokenEntity, an apiToken inside a retCode/retDesc envelope, but
 * retDesc has no getter, so only the code and the token can be read.
 */
package com.pribetia.life.net.entity;

/**
 * retCode/retDesc envelope; retCode "000000" is success.
 */
public class RefreshApiTokenEntity {

    private String retCode;
    private String retDesc;
    private DataEntity data;

    public String getRetCode() {
        return retCode;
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
