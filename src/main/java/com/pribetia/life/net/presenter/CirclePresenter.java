/*
 * Publishes circle topics and uploads photos through CircleBiz, and reports to listeners that are
 * held as ordinary strong fields instead of through BasePresenter. Each public constructor sets
 * just one listener and leaves the other null. A presenter built with an IPublishCircleListener
 * should therefore only call publishCircle, and one built with an IUploadPhotoListener should only
 * call uploadPhoto. A response code of 1 means success. Otherwise the server message is used when
 * it is non-empty, and a fixed text is used when it is empty; Rx errors always produce the fixed
 * text.
 */
package com.pribetia.life.net.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.pribetia.life.net.biz.CircleBiz;
import com.pribetia.life.net.entity.PublishCircleEntity;
import com.pribetia.life.net.entity.UploadPhotoEntity;
import com.pribetia.life.net.listener.IPublishCircleListener;
import com.pribetia.life.net.listener.IUploadPhotoListener;

import rx.Observer;

/**
 * 生活圈模块 Presenter层
 */
public class CirclePresenter {

    private IPublishCircleListener iPublishCircleListener;
    private IUploadPhotoListener iUploadPhotoListener;
    /**
     * Every request goes through this biz, created by the private constructor.
     */
    private CircleBiz biz;

    /**
     * Both public constructors chain to this one, so each of them builds the biz before it stores
     * its listener.
     */
    private CirclePresenter(Context context) {
        biz = new CircleBiz(context);
    }

    public CirclePresenter(Context context, IPublishCircleListener iPublishCircleListener) {
        this(context);
        this.iPublishCircleListener = iPublishCircleListener;
    }

    public CirclePresenter(Context context, IUploadPhotoListener iUploadPhotoListener) {
        this(context);
        this.iUploadPhotoListener = iUploadPhotoListener;
    }

    /**
     * 发布话题
     */
    public  void publishCircle(String userid, String title,String materialIds) {
        biz.publishCircle(userid, title,materialIds)
                .subscribe(new Observer<PublishCircleEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable is discarded, and the listener gets only a fixed message.
                        iPublishCircleListener.publishCircleFailed("发布话题失败");
                    }

                    @Override
                    public void onNext(PublishCircleEntity loginSucEntity) {
                        if (loginSucEntity != null && loginSucEntity.getCode() == 1) {
                            iPublishCircleListener.publishCircleSuccess();
                        } else {
                            // If the entity is null, or its message is null or empty, the fixed
                            // text is used, so the listener always gets a non-empty message.
                            iPublishCircleListener.publishCircleFailed(loginSucEntity != null && !TextUtils.isEmpty(loginSucEntity.getMsg()) ? loginSucEntity.getMsg() : "发布话题失败");
                        }
                    }
                });
    }

    /**
     * 上传图片
     */
    public void uploadPhoto(String filePaths) {
        biz.uploadPhoto(filePaths)
                .subscribe(new Observer<UploadPhotoEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Upload errors, like publish errors, lose the exception detail and report
                        // a fixed message.
                        iUploadPhotoListener.uploadPhotoFailed("上传相册失败");
                    }

                    @Override
                    public void onNext(UploadPhotoEntity loginSucEntity) {
                        if (loginSucEntity.getCode() == 1) {
                            iUploadPhotoListener.uploadPhotoSuccess(loginSucEntity);
                        } else {
                            // TextUtils.isEmpty treats both null and "" as empty, so either of
                            // them falls back to the fixed text.
                            iUploadPhotoListener.uploadPhotoFailed(!TextUtils.isEmpty(loginSucEntity.getMsg()) ? loginSucEntity.getMsg() : "上传相册失败");
                        }
                    }
                });
    }
}
