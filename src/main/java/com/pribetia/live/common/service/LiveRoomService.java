/*
 * Declares the Retrofit calls for the entry settings fetch, the join-code room lookup and logging
 * app foreground and background switches. Each returns an RxJava Observable that sends its request
 * on subscription.
 */
package com.pribetia.live.common.service;

import com.pribetia.http.base.BaseEntity;
import com.pribetia.live.model.LiveEnterRoomCheckEntity;
import com.pribetia.live.model.RoomJoinCodeDetailEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface LiveRoomService {
    /**
     * Paths here begin with a slash, so Retrofit resolves them against the host root and drops any
     * path in the base URL, unlike the relative paths of the other services. This GET takes no
     * parameters.
     */
    @GET("/bzt/live/api/setting/user/get/code")
    Observable<LiveEnterRoomCheckEntity> getEnterLiveCheckInfo();

    /**
     * 请求参加码直播间信息
     * 
     * @param joinCode :加入密码
     * @return
     */
    @FormUrlEncoded
    @POST("/bzt/live/api/message/chat/room/joinCode/detail")
    Observable<RoomJoinCodeDetailEntity> joinCodeDetail(@Field("joinCode") String joinCode);

    /**
     * 学生app切换前后台
     *
     * @param roomId
     * @param userCode
     * @param operateType :   1-进入到后台，2-从后台到前台
     * @return
     */
    @FormUrlEncoded
    @POST("/bzt/live/api/message/chat/room/user/operate/log")
    Observable<BaseEntity> changeAppBackgroundStatus(@Field("roomId") long roomId, @Field("userCode") String userCode, @Field("operateType") int operateType);
}
