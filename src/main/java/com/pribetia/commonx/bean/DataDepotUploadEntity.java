package com.pribetia.commonx.bean;

import java.util.List;

/**
 * Reply to one chunk of a cloud upload: upoadFlag false when the chunk was refused (msg says why);
 * state true when the whole file is held, with its object id in data.
 */
public class DataDepotUploadEntity {

    private boolean upoadFlag;
    private boolean state;
    private String msg;
    private List<DataDepotFile> data;

    public boolean isUpoadFlag() {
        return upoadFlag;
    }

    public boolean isState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataDepotFile> getData() {
        return data;
    }

    public static class DataDepotFile {
        private String id;
        private MvcUploadEntity.CheckRes checkRes;

        public String getId() {
            return id;
        }

        public MvcUploadEntity.CheckRes getCheckRes() {
            return checkRes;
        }
    }
}
