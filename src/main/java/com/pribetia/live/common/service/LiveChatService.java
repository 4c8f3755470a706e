/*
 * Declares the Retrofit calls for the version check, chat-room authentication (by room or by join
 * code) and the room's block and forbid lists. All are form-encoded POSTs returning RxJava
 * Observables that send their request on subscription.
 */
package com.pribetia.live.common.service;

import com.pribetia.live.model.BlockUserCheckEntity;
import com.pribetia.live.model.ForbidUserList;
import com.pribetia.live.model.LiveAuthModel;
import com.pribetia.live.model.VersionCheckEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Java parameter names and form field names differ in places: versionCheck sends SDKVersion as
 * version, and authenticat sends msg as deviceModel. The two user lists sit under bzt/live/web
 * rather than bzt/live/api and need only the roomId.
 */
public interface LiveChatService {
    /**
     * 版本验证
     * @param SDKVersion
     * @param deviceType
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/app/ver/check")
    Observable<VersionCheckEntity> versionCheck(@Field("version") String SDKVersion, @Field("deviceType") int deviceType);

    /**
     * 鉴权验证
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/chat/room/authentication")
    Observable<LiveAuthModel> authenticat(@Field("roomId") long roomId ,@Field("liveUserCode") String liveUserCode ,@Field("role") int role ,@Field("deviceType") int deviceType,@Field("userName") String userName,
                                             @Field("avatar") String avatar,@Field("data") String data,@Field("deviceModel") String msg,@Field("appVer") String appVer);

    /**
     * 参加码用户鉴权
     * 
     * @param deviceType : 设备类型
     * @param userName : 用户昵称
     * @param avatar : 用户头像
     * @param deviceModel : 设备名称
     * @param appVer : app版本号
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/chat/room/joinCode/authentication")
    Observable<LiveAuthModel> joinCodeAuthentication(@Field("deviceType") int deviceType, @Field("userName") String userName, @Field("avatar") String avatar, @Field("deviceModel") String deviceModel, @Field("appVer") String appVer);


    /**
     * 屏蔽人员名单
     * @param roomId
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/web/room/black/list")
    Observable<BlockUserCheckEntity> blockUserCheck(@Field("roomId") long roomId);

    /**
     * 禁言名单
     */
    @FormUrlEncoded
    @POST("bzt/live/web/room/forbid/list")
    Observable<ForbidUserList> forbidUserList(@Field("roomId") long roomId);

}
