/*
 * Declares one Retrofit call that posts a room notice as a form-encoded request, returned as an
 * RxJava Observable.
 */
package com.pribetia.live.common.service;

import com.pribetia.live.model.CommonResponseEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The parameter named userCode is sent in the form field body.
 */
public interface LiveNoticeService {
    /**
     * 公告
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/notice")
    Observable<CommonResponseEntity> submitNotice(@Field("roomId") long roomId,@Field("body") String userCode);
}
