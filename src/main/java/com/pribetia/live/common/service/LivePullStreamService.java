package com.pribetia.live.common.service;

import com.pribetia.live.model.CloseMicResModel;
import com.pribetia.live.model.MicConnectListModel;
import com.pribetia.live.model.MicPullStreamModel;
import com.pribetia.live.model.MicPushCheckEntity;
import com.pribetia.live.model.MicPushStreamModel;
import com.pribetia.live.model.PullStreamModel;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * getPullStreamData is a GET with query parameters. Per its own comment it is meant to run after
 * confirming online. The other calls are form POSTs keyed by roomId and userCode. getMicPushStream
 * also sends the userName, plus an int roleType and micConnectId.
 */
public interface LivePullStreamService {
    /**
     * 直播拉流，在确认在线之后
     *
     */
    @GET("bzt/live/api/room/get/pull/stream")
    Observable<PullStreamModel> getPullStreamData(@Query("roomId") long roomId, @Query("liveUserCode") String liveUserCode, @Query("userCode") String userCode);

    /**
     * 获取连麦列表接口
     */
    @FormUrlEncoded
    @POST("bzt/live/api/room/mic/connect/list")
    Observable<MicConnectListModel> getMicConnectList(@Field("roomId") long roomId);

    /**
     * 连麦推流地址
     *
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/room/get/mic/connect/push/stream")
    Observable<MicPushStreamModel> getMicPushStream(@Field("roomId") long roomId, @Field("roleType") int roleType, @Field("userCode") String usercode,
                                                    @Field("userName") String userName, @Field("micConnectId") int micConnectId);

    /**
     * 连麦拉流地址
     *
     * @param roomId
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/room/get/mic/connect/pull/stream")
    Observable<MicPullStreamModel> getMicPullStream(@Field("roomId") long roomId, @Field("userCode") String userCode);

    /**
     * 关闭连麦
     */
    @FormUrlEncoded
    @POST("bzt/live/api/room/close/mic/connect")
    Observable<CloseMicResModel> closeMic(@Field("roomId") long roomId, @Field("userCode") String userCode);

    /**
     * 连麦申请，接收连麦申请消息后选择是否申请包涵开启本地摄像头和音频
     */
    @FormUrlEncoded
    @POST("bzt/live/api/room/reserve/mic/connect")
    Observable<MicPushCheckEntity> reserveConnect(@Field("roomId") long roomId, @Field("userCode") String userCode);
}
