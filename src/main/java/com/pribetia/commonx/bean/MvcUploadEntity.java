package com.pribetia.commonx.bean;

/**
 * Reply of the one-shot upload (/mvc/upload): the stored file's url, or why it was refused.
 */
public class MvcUploadEntity {

    private boolean success;
    private String bizMsg;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public String getBizMsg() {
        return bizMsg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;
        private CheckRes checkRes;

        public String getUrl() {
            return url;
        }

        public CheckRes getCheckRes() {
            return checkRes;
        }
    }

    /** The content check's verdict on a file. */
    public static class CheckRes {
        private String suggestion;

        public String getSuggestion() {
            return suggestion;
        }
    }
}
