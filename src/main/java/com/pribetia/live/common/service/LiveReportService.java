/*
 * Declares one Retrofit call that reports a user's network details for a room as a form-encoded
 * POST, returned as an RxJava Observable.
 */
package com.pribetia.live.common.service;

import com.pribetia.live.model.CommonResponseEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * userNetwork travels as a single string field beside roomId and userCode.
 */
public interface LiveReportService {

    /**
     * 上报Ip
     *
     * @param roomId
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/room/save/user/network")
    Observable<CommonResponseEntity> saveUserNetwork(@Field("roomId") long roomId, @Field("userCode") String userCode,
                                                     @Field("userNetwork") String userNetwork);
}
