package com.pribetia.live.common.biz;

import android.content.Context;

import com.pribetia.http.BztHttp;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.live.common.service.LiveMessageService;
import com.pribetia.live.model.CommonResponseEntity;
import com.pribetia.live.model.V2MessageAuthEntity;

/**
 * This class uses the same LiveMessageService interface as LiveMessageBiz but holds its own proxy.
 */
public class LiveMsgBiz extends LiveBaseBiz {
    private Context context;
    private LiveMessageService service;

    public LiveMsgBiz(Context context) {
        this.context = context;
        service = createService(LiveMessageService.class);
    }

    /**
     * 消息发送设备号
     */
    public void sendDevice(long roomId, BaseDisposableObserver<V2MessageAuthEntity> subscriber){
        addRequest(BztHttp.getInstance().request(service.sendDevice(roomId), subscriber));
    }

    /**
     * 举手
     */
    public void handUp(long roomId, String userCode, int flagOn, BaseDisposableObserver<V2MessageAuthEntity>  subscriber){
        addRequest(BztHttp.getInstance().request(service.handUp(roomId, userCode, flagOn), subscriber));
    }

    /**
     * 连麦邀请
     */
    public void micInviteCall(long roomId,
                              String toUserCode,
                              String userCode,
                              int flagOn,
                              String uuid, BaseDisposableObserver<V2MessageAuthEntity>  subscriber){
        // Arguments go to the service in this order; userCode and uuid are both strings, so
        // swapping them still compiles.
        addRequest(BztHttp.getInstance().request(service.micInviteCall(roomId, toUserCode, userCode, flagOn, uuid), subscriber));
    }

    /**
     * 更新连麦状态
     * @param roomId
     * @param operateType
     * @param userCode
     * @param uuid
     * @param subscriber
     */
    public void micConnect(long roomId, int operateType, String userCode, String uuid, BaseDisposableObserver<V2MessageAuthEntity>  subscriber){
        addRequest(BztHttp.getInstance().request(service.micConnect(roomId, operateType, userCode, uuid), subscriber));
    }

    /**
     * 发送消息
     * @param roomId
     * @param body
     * @param gid
     * @param subscriber
     */
    public void chat(long roomId,  String body, String gid, BaseDisposableObserver<V2MessageAuthEntity>  subscriber){
        // body is forwarded as given; empty or null text is not checked here.
        addRequest(BztHttp.getInstance().request(service.chat(roomId, body, gid), subscriber));
    }

    /**
     * 撤回消息
     * @param roomId
     * @param msgId
     * @param subscriber
     */
    public void recallMessage(long roomId, String msgId, BaseDisposableObserver<V2MessageAuthEntity>  subscriber){
        addRequest(BztHttp.getInstance().request(service.recallMessage(roomId, msgId), subscriber));
    }

    /**
     * 后台愿意摄像头开启
     * @param roomId
     * @param toUserCode
     * @param subscriber
     */
    public void cameraResponse(long roomId, String toUserCode, BaseDisposableObserver<V2MessageAuthEntity>  subscriber){
        addRequest(BztHttp.getInstance().request(service.cameraResponse(roomId, toUserCode), subscriber));
    }


    /**
     * 群消息发送
     * @param messageBody
     * @param toGroups
     */
    public void sendGroupMessage(String messageBody,String toGroups,BaseDisposableObserver<CommonResponseEntity> subscriber){
        addRequest(BztHttp.getInstance().request(service.sendGroupMessage(messageBody,toGroups) , subscriber));
    }

    /**
     * 获取长连接信息(群聊)
     * @param chatroomId
     * @param subscriber
     */
    public void getGroupMsgAuth(long chatroomId, BaseDisposableObserver<V2MessageAuthEntity> subscriber){
        // getGroupMsgAuth and getSingleMsgAuth take the same chatroomId and return the same entity
        // type; only the endpoint differs.
        addRequest(BztHttp.getInstance().request(service.getGroupMsgAuth(chatroomId) , subscriber));
    }

    /**
     * 获取单聊聊天登录信息
     * @param chatroomId
     * @param subscriber
     */
    public void getSingleMsgAuth(long chatroomId, BaseDisposableObserver<V2MessageAuthEntity> subscriber){
        addRequest(BztHttp.getInstance().request(service.getSingleMsgAuth(chatroomId) , subscriber));
    }
}
