/*
 * Declares the Retrofit calls that fetch a question set and submit its answers. Both are
 * form-encoded POSTs keyed by roomId, userCode and questionsetCode, and each returns an RxJava
 * Observable that sends its request when subscribed.
 */
package com.pribetia.live.common.service;

import com.pribetia.live.model.LiveAnswerVoEntity;
import com.pribetia.live.model.V2MessageAuthEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Submitting goes to a V2 message endpoint and returns V2MessageAuthEntity, while fetching returns
 * LiveAnswerVoEntity. answerList is one form field, so all answers must already be joined into a
 * single string.
 */
public interface LiveAnswerService {
    /**
     * 获取问卷
     * @param roomId
     * @param userCode
     * @param questionsetCode
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/questionset/get/questionset")
    Observable<LiveAnswerVoEntity> questionset(@Field("roomId") long roomId, @Field("userCode") String userCode, @Field("questionsetCode") String questionsetCode);

    /**
     * 提交问卷 ，多选题按逗号分隔，例如 A,B
     * @param roomId
     * @param userCode
     * @param userName
     * @param questionsetCode
     * @param answerList
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/questionset/submit")
    Observable<V2MessageAuthEntity> submitQuestionset(@Field("roomId") long roomId, @Field("userCode") String userCode, @Field("userName") String userName,
                                                      @Field("questionsetCode") String questionsetCode, @Field("answerList") String answerList);
}
