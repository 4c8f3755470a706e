/*
 * CirclePresenter.uploadPhoto calls these, passing the UploadPhotoEntity on success or a message
 * on failure.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.UploadPhotoEntity;

/**
 * 上传图片接口回调
 */
public interface IUploadPhotoListener {
    void uploadPhotoSuccess(UploadPhotoEntity uploadPhotoEntity);
    void uploadPhotoFailed(String msg);
}
