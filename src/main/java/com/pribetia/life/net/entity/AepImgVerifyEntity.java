/*
 * Wraps a reply made of a String return code, a description and a nested DataEntity whose single
 * field holds an image as Base64 text; everything is plain set-and-get storage.
 */
package com.pribetia.life.net.entity;

public class AepImgVerifyEntity {

    private DataEntity data;
    private String retCode;
    private String retDesc;

    public void setRetDesc(String retDesc) {
        this.retDesc = retDesc;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }

    public DataEntity getData() {
        return data;
    }

    public String getRetCode() {
        return retCode;
    }

    /**
     * Non-static inner class, so it can only be created through an AepImgVerifyEntity instance.
     */
    public class DataEntity {

        private String imgBase64;

        public void setImgBase64(String imgBase64) {
            this.imgBase64 = imgBase64;
        }

        public String getImgBase64() {
            return imgBase64;
        }
    }
}
