/*
 * Retrofit interface for the circle feature. It has two form-encoded POSTs: one publishes a post
 * with text and picture data, and one uploads photo data.
 */
package com.pribetia.life.net.service;

import com.pribetia.life.net.entity.PublishCircleEntity;
import com.pribetia.life.net.entity.UploadPhotoEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Form keys differ from parameter names. circleType is sent as "circleCode" and
 * pictureNameAndUrlJson as "picturePaths". uploadPhoto sends no session field.
 */
public interface CircleApiServices {
    /**
     * 发布一条动态
     *
     * @param circleType
     * @param content：内容
     * @param pictureNameAndUrlJson
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/circle/dynamic/insertCircleDynamic")
    Observable<PublishCircleEntity> publishCircle(@Field("circleCode") String circleType,
                                                  @Field("content") String content,
                                                  @Field("picturePaths") String pictureNameAndUrlJson,
                                                  @Field("longlifesessionid4pad") String longlifesessionid4pad);


    /**
     * 上传照片
     *
     * @param pictureNameAndUrlJson
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/person/upload")
    Observable<UploadPhotoEntity> uploadPhoto(@Field("pictureNameAndUrlJson") String pictureNameAndUrlJson);
}
