package com.pribetia.life.net.service;

import com.pribetia.life.net.entity.SignInEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 见面课签到
 */

public interface SignInService {
    //见面课签到
    @FormUrlEncoded
    @POST("/longlife/teacher/courseSignIn/save")
    Observable<SignInEntity> signIn(@Field("courseCode") String courseCode, @Field("signInCourseNum") int signInCourseNum, @Field("codeJson") String codeJson, @Field("signInType") int signInType, @Field("longlifesessionid4pad") String sessionId);
}
