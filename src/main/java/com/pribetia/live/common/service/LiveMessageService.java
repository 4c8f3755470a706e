/*
 * Declares the Retrofit calls the live room uses for presence, messaging, mic linking, check-in
 * and history. All but getRoomInfo are form-encoded POSTs; getRoomInfo is a GET that sends roomId
 * as a query parameter. The V2 message endpoints all return V2MessageAuthEntity, the presence
 * calls return BaseEntity, and the lists return their own models. Each call is an RxJava
 * Observable that sends its request when subscribed.
 */
package com.pribetia.live.common.service;

import com.pribetia.http.base.BaseEntity;
import com.pribetia.live.model.ChatMsgListEntity;
import com.pribetia.live.model.CheckInfoEntity;
import com.pribetia.live.model.CommonResponseEntity;
import com.pribetia.live.model.MemberListEntity;
import com.pribetia.live.model.RoomCheckResEntity;
import com.pribetia.live.model.RoomInfoEntity;
import com.pribetia.live.model.V2MessageAuthEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * confirmOnline and userOnline both send the user's code under the field uid, whatever the Java
 * parameter is called. sendGroupMessage takes its target groups as one toGroups string.
 * historyChatList and privateChatHistory share ChatMsgListEntity as their result.
 */
public interface LiveMessageService {


    /**
     * 用户进入教室
     * @param userCode
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/chat/room/check")
    Observable<RoomCheckResEntity> roomCheck(@Field("userCode") String userCode);

    /**
     * 向学生列表发送组消息
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/chat/room/send/group/message")
    Observable<CommonResponseEntity> sendGroupMessage(@Field("messageBody") String messageBody, @Field("toGroups") String toGroups);

    /**
     * 确定在线
     *
     * @param roomId
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/room/confirm/online")
    Observable<BaseEntity> confirmOnline(@Field("roomId") long roomId, @Field("uid") String userCode);

    /**
     * 发送一对一消息，与单发消息组合使用
     *
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/single/message")
    Observable<V2MessageAuthEntity> getSingleMsgAuth(@Field("roomId") long roomId);
    


    /**
     * 发送群组消息，与单发消息组合使用
     *
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/group/message")
    Observable<V2MessageAuthEntity> getGroupMsgAuth(@Field("roomId") long roomId);

    /**
     * 连麦申请
     * @param roomId
     * @param operateType : 连麦状态，1-空闲可进入连麦，2-连麦中
     * @param userCode
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/mic/connect")
    Observable<V2MessageAuthEntity> micConnect(@Field("roomId") long roomId, @Field("operateType") int operateType, @Field("userCode") String userCode, @Field("uuid") String uuid);


    //设备
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/device")
    Observable<V2MessageAuthEntity> sendDevice(@Field("roomId") long roomId);


    /**
     * 在线用户列表
     *
     * @param roomId
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/room/online/user/list/V2")
    Observable<MemberListEntity> memberlist(@Field("roomId") long roomId);

    //获取直播间信息
    @GET("bzt/live/api/room/get/id")
    Observable<RoomInfoEntity> getRoomInfo(@Query("roomId") long roomID);

    /**
     * Posts a student check-in for one check-in id; the parameter usercode is sent as the field
     * userCode.
     */
    @FormUrlEncoded
    @POST("bzt/live/api/room/student/check/in")
    Observable<CheckInfoEntity> checkIn(@Field("checkInId") int checkInId, @Field("userName") String userName, @Field("userCode") String usercode,
                                        @Field("roomId") long roomId);



    /**
     * Sends two user codes, toUserCode and userCode, plus an int flagOn and a uuid string, as
     * micConnect also does.
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/mic/invite/call")
    Observable<V2MessageAuthEntity> micInviteCall(@Field("roomId") long roomId, @Field("toUserCode") String toUserCode, @Field("userCode") String userCode, @Field("flagOn") int flagOn,
                                                  @Field("uuid") String uuid);

    /**
     * 获取私聊历史记录
     *
     * @param roomId
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/room/private/chat/history")
    Observable<ChatMsgListEntity> privateChatHistory(@Field("roomId") long roomId, @Field("count") int count, @Field("userCode") String userCode, @Field("receiveUserCode") String receiveUserCode);


    /**
     * Names the message by the same gid field that chat sends, together with roomId.
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/chat/recall")
    Observable<V2MessageAuthEntity> recallMessage(@Field("roomId") long roomId, @Field("gid") String gid);

    /**
     * 发送聊天消息
     * @param roomId
     * @param body
     * @param gid
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/chat")
    Observable<V2MessageAuthEntity> chat(@Field("roomId") long roomId, @Field("body") String body, @Field("gid") String gid);


    /**
     * 举手
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/hand/up")
    Observable<V2MessageAuthEntity> handUp(@Field("roomId") long roomId, @Field("userCode") String userCode, @Field("flagOn") int flagOn);



    /**
     * 通知单个人应答说出身份
     *
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/V2/invite/open/camera/response")
    Observable<V2MessageAuthEntity> cameraResponse(@Field("roomId") long roomId, @Field("toUserCode") String toUserCode);

    /**
     * 历史消息
     * @param roomId
     * @param count --分页查询的条数，查询全量设置为 -1
     * @param userCode
     * @param userRole --用户身份：1-学生，2-教师
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/room/chat/history")
    Observable<ChatMsgListEntity> historyChatList(@Field("roomId") long roomId, @Field("count") int count, @Field("userCode") String userCode, @Field("userRole") int userRole);

    /**
     * 用户在线
     * @param roomId
     * @param liveUserCode
     * @return
     */
    @FormUrlEncoded
    @POST("bzt/live/api/message/onLine")
    Observable<BaseEntity> userOnline(@Field("roomId") long roomId, @Field("uid") String liveUserCode);
}
