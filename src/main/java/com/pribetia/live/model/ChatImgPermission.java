/*
 * Holds one integer image-send permission value, which reads 0 until setImageSendPermissions is
 * called.
 */
package com.pribetia.live.model;

/**
 * 学生发送图片的权限
 */
public class ChatImgPermission {

    private int imageSendPermissions;

    public int getImageSendPermissions() {
        return imageSendPermissions;
    }

    public void setImageSendPermissions(int imageSendPermissions) {
        this.imageSendPermissions = imageSendPermissions;
    }
}
