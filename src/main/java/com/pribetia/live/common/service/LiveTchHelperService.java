/*
 * Declares the Retrofit calls that forbid or allow chat and set mic-link status for a room. All
 * are form-encoded POSTs returning V2MessageAuthEntity Observables.
 */
package com.pribetia.live.common.service;

import com.pribetia.live.model.V2MessageAuthEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * forbidChat and allowChat send identical fields and differ only in endpoint, with toUsers passed
 * as one string. setMicLinkStatus needs only roomId and operateType.
 */
public interface LiveTchHelperService {

    /**
     *
     *
     * @param roomId
     *  @param operateType //1:全体禁言 2:取消所有禁言
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/forbid")
    Observable<V2MessageAuthEntity> forbidChat(@Field("roomId") long roomId, @Field("operateType") int operateType, @Field("operatorName") String operatorName, @Field("toUsers") String toUsers);

    /**
     *
     *
     * @param roomId
     *  @param operateType //1:全体禁言 2:取消所有禁言
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/allow/chat")
    Observable<V2MessageAuthEntity> allowChat(@Field("roomId") long roomId, @Field("operateType") int operateType, @Field("operatorName") String operatorName, @Field("toUsers") String toUsers);

    /**
     *
     *
     * @param roomId
     *  @param operateType //1:全体允许举手 2:全体禁止举手
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/update/micLink/status")
    Observable<V2MessageAuthEntity> setMicLinkStatus(@Field("roomId") long roomId, @Field("operateType") int operateType);
}
