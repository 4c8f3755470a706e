/*
 * Holds a reply whose payload is a single int, next to a message, an int code and four paging
 * values kept as Strings; every accessor just stores or returns its field.
 */
package com.pribetia.life.net.entity;

public class VideoPlayCountResEntity {

    private String msg;
    private int code;
    /**
     * A bare int payload: it reads as 0 when never set, so a real zero and a missing value look
     * the same.
     */
    private int data;
    /**
     * Paging values are Strings and stay null unless set.
     */
    private String pageNo;
    private String totalPages;
    private String pageSize;
    private String totalElements;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(int data) {
        this.data = data;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalElements(String totalElements) {
        this.totalElements = totalElements;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }

    public String getPageNo() {
        return pageNo;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getTotalElements() {
        return totalElements;
    }
}
