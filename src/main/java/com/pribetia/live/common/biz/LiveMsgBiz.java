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
    public void handUp(long roomId, String accessToken, int streamType, BaseDisposableObserver<V2MessageAuthEntity>  subscriber){
        // streamType is an int here but a String in chat; each is passed in the type the service
        // declares.
        addRequest(BztHttp.getInstance().request(service.handUp(roomId, accessToken, streamType), subscriber));
    }

    /**
     * 连麦邀请
     */
    public void micInviteCall(long roomId,
                              String mAccessToken,
                              String targetCode,
                              int micIndex,
                              String toUserId, BaseDisposableObserver<V2MessageAuthEntity>  subscriber){
        // Arguments go to the service in this order; targetCode and toUserId are both strings, so
        // swapping them still compiles.
        addRequest(BztHttp.getInstance().request(service.micInviteCall(roomId, mAccessToken, targetCode, micIndex, toUserId), subscriber));
    }

    /**
     * 更新连麦状态
     * @param roomId
     * @param streamType
     * @param accessToken
     * @param code 微课详情微课code
     * @param subscriber
     */
    public void micConnect(long roomId, int streamType, String accessToken, String code, BaseDisposableObserver<V2MessageAuthEntity>  subscriber){
        addRequest(BztHttp.getInstance().request(service.micConnect(roomId, streamType, accessToken, code), subscriber));
    }

    /**
     * 发送消息
     * @param roomId
     * @param streamType
     * @param msgText
     * @param subscriber
     */
    public void chat(long roomId,  String streamType, String msgText, BaseDisposableObserver<V2MessageAuthEntity>  subscriber){
        // msgText is forwarded as given; empty or null text is not checked here.
        addRequest(BztHttp.getInstance().request(service.chat(roomId, streamType, msgText), subscriber));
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
     * @param streamCode
     * @param subscriber
     */
    public void cameraResponse(long roomId, String streamCode, BaseDisposableObserver<V2MessageAuthEntity>  subscriber){
        addRequest(BztHttp.getInstance().request(service.cameraResponse(roomId, streamCode), subscriber));
    }


    /**
     * 群消息发送
     * @param ids
     * @param context
     */
    public void sendGroupMessage(String ids,String context,BaseDisposableObserver<CommonResponseEntity> subscriber){
        // context here is the String parameter, which hides the Context field; it is passed as the
        // second service argument.
        addRequest(BztHttp.getInstance().request(service.sendGroupMessage(ids,context) , subscriber));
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
