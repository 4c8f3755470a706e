/*
 * Retrofit interface for the account, activity and token endpoints. Every method returns an RxJava
 * 1 Observable of a response entity. The longlife routes send the session id as the
 * longlifesessionid4pad form field. The aep/oauth routes take accessToken or refreshToken. The two
 * aep/gateway routes are GETs, and refresh_api_token sends userName as a query parameter. Every
 * path starts with "/", so Retrofit resolves each one against the root of the base URL's host and
 * drops any path in that base URL.
 */
package com.pribetia.life.net.service;

import com.pribetia.life.net.entity.ActivityLiveListEntity;
import com.pribetia.life.net.entity.AlbumDetailEntity;
import com.pribetia.life.net.entity.AlbumDetailListEntity;
import com.pribetia.life.net.entity.AppraisalDetailEntity;
import com.pribetia.life.net.entity.CheckTokenEntity;
import com.pribetia.life.net.entity.CommonLiveLogResEntity;
import com.pribetia.life.net.entity.GetApiTokenEntity;
import com.pribetia.life.net.entity.LoginBztEntity;
import com.pribetia.life.net.entity.LoginResEntity;
import com.pribetia.life.net.entity.RefreshAccessTokenEntity;
import com.pribetia.life.net.entity.RefreshApiTokenEntity;
import com.pribetia.life.net.entity.RemoveTokenEntity;
import com.pribetia.life.net.entity.UserInfoEntity;
import com.pribetia.life.net.entity.VideoPlayCountResEntity;
import com.pribetia.life.net.entity.VideoPlayLogResEntity;
import com.pribetia.life.net.entity.VoteEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {

    /**
     * 账号登录
     *
     * @param loginAccount
     * @param loginPwd
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/public/login")
    Observable<LoginResEntity> accountLogin(@Field("loginAccount") String loginAccount,
                                            @Field("loginPwd") String loginPwd,
                                            @Field("longlifesessionid4pad") String longlifesessionid4pad);

    /**
     * 第三方登录
     *
     * @param accessToken
     * @param refreshToken
     * @param expiration
     * @return
     */
    @FormUrlEncoded
    @POST("/main/public/third/part/mobile/login")
    Observable<LoginBztEntity> loginBzt(@Field("accessToken") String accessToken,
                                        @Field("refreshToken") String refreshToken,
                                        @Field("expiration") String expiration);

    /**
     * 评选投票
     *
     * @param activityCode
     * @param activityDetailCode
     * @param votedRule
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/activitySelection/vote")
    Observable<VoteEntity> activitySelection(@Field("activityCode") String activityCode,
                                             @Field("activityDetailCode") String activityDetailCode,
                                             @Field("votedRule") int votedRule,
                                             @Field("longlifesessionid4pad") String longlifesessionid4pad);

    /**
     * 查询活动
     *
     * @param activityCode          活动编号
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/public/activity/list")
    Observable<AppraisalDetailEntity> activityList(@Field("activityCode") String activityCode,
                                                   @Field("longlifesessionid4pad") String longlifesessionid4pad);

    /**
     * 根据评选编号查询相关评选资源
     *
     * @param activityCode
     * @param activityDetailCode
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/activityResRel/list")
    Observable<AlbumDetailListEntity> activityResRel(@Field("activityCode") String activityCode,
                                                     @Field("activityDetailCode") String activityDetailCode,
                                                     @Field("longlifesessionid4pad") String longlifesessionid4pad);


    /**
     * 根据评选编号以及评选详情编号查询展示资源
     *
     * @param exhibitionType
     * @param resCode
     * @param activityDetailCode
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/activityExhibition/list")
    Observable<AlbumDetailEntity> activityExhibition(
            @Field("exhibitionType") int exhibitionType,
            @Field("activityCode") String resCode,
            @Field("activityDetailCode") String activityDetailCode,
            @Field("longlifesessionid4pad") String longlifesessionid4pad);


    /**
     * 查询直播视频列表
     *
     * @param activityCode
     * @param pageSize
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/activityLive/list")
    Observable<ActivityLiveListEntity> activityLiveList(@Field("activityCode") String activityCode,
                                                        @Field("pageSize") int pageSize,
                                                        @Field("longlifesessionid4pad") String longlifesessionid4pad);

    /**
     * 检查token
     *
     * @param accessToken
     * @return
     */
    @FormUrlEncoded
    @POST("/aep/oauth/check_token")
    Observable<CheckTokenEntity> checkToken(@Field("accessToken") String accessToken);


    /**
     * 用accessToken获取用户信息
     *
     * @param accessToken
     * @return
     */
    @FormUrlEncoded
    @POST("/aep/oauth/user_info")
    Observable<UserInfoEntity> getUserInfo(@Field("accessToken") String accessToken);

    /**
     * 获取ApiToken
     *
     * @return
     */
    @GET("/aep/gateway/api_token")
    Observable<GetApiTokenEntity> getApiToken();

    /**
     * 刷新ApiToken
     *
     * @param userName
     * @return
     */
    @GET("/aep/gateway/refresh_api_token")
    Observable<RefreshApiTokenEntity> refreshApiToken(@Query("userName") String userName);

    /**
     * AccessToken  刷新
     *
     * @param refreshToken
     * @return
     */
    @FormUrlEncoded
    @POST("/aep/oauth/refresh_token")
    Observable<RefreshAccessTokenEntity> refreshAccessToken(@Field("refreshToken") String refreshToken);

    /**
     * 删除token
     *
     * @param accessToken
     * @return
     */
    @FormUrlEncoded
    @POST("/aep/oauth/remove_token")
    Observable<RemoveTokenEntity> removeToken(@Field("accessToken") String accessToken);

    /**
     * Adds one play to an activity resource. It posts the activity code, the activity detail code,
     * the resource code and the session id under the same form keys as the other longlife routes.
     * The reply is parsed into VideoPlayCountResEntity.
     */
    @FormUrlEncoded
    @POST("/longlife/activityResRel/addOne")
    Observable<VideoPlayCountResEntity> videoPlayCountAdd(@Field("activityCode") String activityCode,
                                                          @Field("activityDetailCode") String activityDetailCode,
                                                          @Field("resCode") String resCode,
                                                          @Field("longlifesessionid4pad") String longlifesessionid4pad);


    /**
     * 直播视频播放时长保存至服务器
     *
     * @param activityCode            评选编号
     * @param activityDetailCode      评选详情编号
     * @param playTime                播放时长
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/activityLive/addOrUpdateLivePlayLog")
    Observable<VideoPlayLogResEntity> addOrUpdateLivePlayLog(@Field("activityCode") String activityCode,
                                                             @Field("activityDetailCode") String activityDetailCode,
                                                             @Field("playTime") String playTime,
                                                             @Field("longlifesessionid4pad") String longlifesessionid4pad);


    /**
     * 直播视频时长
     *
     * @param activityCode
     * @param activityDetailCode
     * @param joinTime
     * @param leaveTime
     * @param joinTimePoint
     * @param leaveTimePoint
     * @param playOnlyId
     * @param fileLeave
     * @param longlifesessionid4pad
     * @return
     */
    @FormUrlEncoded
    @POST("/longlife/public/activity/live/study/log/save")
    Observable<CommonLiveLogResEntity> liveLogSave(@Field("activityCode") String activityCode,
                                                   @Field("activityDetailCode") String activityDetailCode,
                                                   @Field("joinTime") String joinTime,
                                                   @Field("leaveTime") String leaveTime,
                                                   @Field("joinTimePoint") int joinTimePoint,
                                                   @Field("leaveTimePoint") int leaveTimePoint,
                                                   @Field("playOnlyId") String playOnlyId,
                                                   @Field("flagLeave") int fileLeave,
                                                   @Field("longlifesessionid4pad") String longlifesessionid4pad);
}
