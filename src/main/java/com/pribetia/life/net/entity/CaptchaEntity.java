package com.pribetia.life.net.entity;

/**
 * retCode/retDesc envelope; data holds the key the login must send back with the code, and the
 * PNG as plain base64.
 */
public class CaptchaEntity {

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
        private String captchaKey;
        private String imageBase;

        public String getCaptchaKey() {
            return captchaKey;
        }

        public String getImageBase() {
            return imageBase;
        }
    }
}
