/*
 * Has the same members as VideoPlayCountResEntity, declared in a different order: an int code, an
 * int payload, a message and four paging values kept as Strings, each only stored and returned.
 */
package com.pribetia.life.net.entity;

public class VideoPlayLogResEntity {

    private int code;
    /**
     * Declaration order has no effect on the accessors; data still reads as 0 when never set.
     */
    private int data;
    /**
     * The paging values stay null unless their setters are called, and they are not parsed to
     * numbers.
     */
    private String totalPages;
    private String pageSize;
    private String totalElements;
    private String msg;
    private String pageNo;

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
