/*
 * Retrofit interface for the course centre, all form-encoded POSTs that return RxJava 1
 * Observables. They cover course details, a course's resource list, one resource's details, play
 * counting, saving the last play position, saving study-time logs and saving notes. Each call
 * carries the longlifesessionid4pad session field. Times and positions are sent as decimal text.
 */
package com.pribetia.life.net.service;

import com.pribetia.life.net.entity.CourseDetailInfoEntity;
import com.pribetia.life.net.entity.CourseVideoInfoEntity;
import com.pribetia.life.net.entity.CourseVideoListEntity;
import com.pribetia.life.net.entity.CourseVideoPlayCountEntity;
import com.pribetia.life.net.entity.PublishNoteEntity;
import com.pribetia.life.net.entity.SavePointLogEntity;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CourseCenterApiService {

    /**
     * 功能：课程详情查询接口
     *
     * @param courseType            课程类型
     * @param courseCode            课程编号
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/public/course/info")
    Observable<CourseDetailInfoEntity> requestCourseInfo(@Field("courseType") int courseType,
                                                         @Field("courseCode") String courseCode,
                                                         @Field("longlifesessionid4pad") String longlifesessionid4pad);

    /**
     * 获取课程资源列表
     *
     * @param courseCode
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/public/course/res/list")
    Observable<CourseVideoListEntity> requestCourseVideoList(@Field("courseCode") String courseCode,
                                                             @Field("longlifesessionid4pad") String longlifesessionid4pad);


    /**
     * 查询课程资源（视频详情）
     *
     * @param resCode
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/public/res/info")
    Observable<CourseVideoInfoEntity> requestVideoInfo(@Field("resCode") String resCode,
                                                       @Field("longlifesessionid4pad") String longlifesessionid4pad);

    /**
     * 更新课程内视频播放次数
     *
     * @param courseCode
     * @param resCode
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/public/course/res/countPlus")
    Observable<CourseVideoPlayCountEntity> addPlayCount(@Field("courseCode") String courseCode,
                                                        @Field("resCode") String resCode,
                                                        @Field("longlifesessionid4pad") String longlifesessionid4pad);

    /**
     * 保存视频播放位置
     *
     * @param courseCode
     * @param resCode
     * @param lastLeaveTimePoint
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/public/course/res/study")
    Observable<ResponseBody> saveVideoPlayLog(@Field("courseCode") String courseCode,
                                              @Field("resCode") String resCode,
                                              @Field("lastLeaveTimePoint") long lastLeaveTimePoint,
                                              @Field("longlifesessionid4pad") String longlifesessionid4pad);

    /**
     * 课程时长
     *
     * @param courseCode
     * @param resCode
     * @param joinTime
     * @param joinTimePoint
     * @param leaveTime
     * @param leaveTimePoint
     * @param playOnlyId
     * @param flagLeave
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/public/course/res/study/log/save")
    Observable<SavePointLogEntity> save(@Field("courseCode") String courseCode,
                                        @Field("resCode") String resCode,
                                        @Field("joinTime") String joinTime,
                                        @Field("joinTimePoint") long joinTimePoint,
                                        @Field("leaveTime") String leaveTime,
                                        @Field("leaveTimePoint") long leaveTimePoint,
                                        @Field("playOnlyId") String playOnlyId,
                                        @Field("flagLeave") int flagLeave,
                                        @Field("longlifesessionid4pad") String longlifesessionid4pad);

    /**
     * This path has no leading "/", so Retrofit resolves it relative to the base URL's path, not
     * the host root. It gives the same URL as the other routes only when the base URL has no path.
     * noteDurationMS is a long sent as decimal text, and picturePaths uses the same key as the
     * circle publish call.
     */
    @FormUrlEncoded
    @POST("longlife/course/note/save")
    Observable<PublishNoteEntity> saveNote(@Field("courseCode") String courseCode,
                                           @Field("resCode") String resCode,
                                           @Field("noteContent") String noteContent,
                                           @Field("picturePaths") String picturePaths,
                                           @Field("noteDurationMS") long noteDurationMS,
                                           @Field("longlifesessionid4pad") String longlifesessionid4pad);
}
