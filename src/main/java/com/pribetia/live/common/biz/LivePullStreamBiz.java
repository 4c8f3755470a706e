package com.pribetia.live.common.biz;

import android.content.Context;

import com.pribetia.http.BztHttp;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.live.common.service.LivePullStreamService;
import com.pribetia.live.model.CloseMicResModel;
import com.pribetia.live.model.MicConnectListModel;
import com.pribetia.live.model.MicPullStreamModel;
import com.pribetia.live.model.MicPushCheckEntity;
import com.pribetia.live.model.MicPushStreamModel;
import com.pribetia.live.model.PullStreamModel;

public class LivePullStreamBiz extends LiveBaseBiz {
    private Context context;
    private LivePullStreamService service;

    public LivePullStreamBiz(Context context) {
        this.context = context;
        service = createService(LivePullStreamService.class);
    }

    /**
     * 获取后台拉流信息
     * @param roomId
     * @param liveUserCode
     * @param userCode
     */
    public void getPullStreamData(long roomId, String liveUserCode, String userCode, BaseDisposableObserver<PullStreamModel> subscriber) {
        // liveUserCode is passed through as is, with userCode last.
        addRequest(BztHttp.getInstance().request(service.getPullStreamData(roomId, liveUserCode, userCode), subscriber));
    }

    /**
     * 请求连麦推流
     * @param roomId
     * @param roleType
     * @param userCode
     * @param userName
     */
    public void getMicPushStream(long roomId, int roleType, String userCode, String userName, int micConnectId, BaseDisposableObserver<MicPushStreamModel> subscriber) {
        // roleType and micConnectId are both int, so swapping them still compiles; the service
        // receives them in this method's order.
        addRequest(BztHttp.getInstance().request(service.getMicPushStream(roomId, roleType, userCode, userName, micConnectId), subscriber));
    }


    /**
     * 连麦拉流
     * @param roomId
     * @param userCode
     */
    public void getMicPullStream(long roomId, String userCode, BaseDisposableObserver<MicPullStreamModel> subscriber) {
        // getMicPullStream, closeMic and reserveConnect all identify the stream by the same pair,
        // roomId and userCode.
        addRequest(BztHttp.getInstance().request(service.getMicPullStream(roomId, userCode), subscriber));
    }

    /**
     * 获取连麦流列表
     * @param roomId
     */
    public void getMicConnectList(long roomId, BaseDisposableObserver<MicConnectListModel> subscriber){
        // Only roomId is sent, so the result covers every mic-connected stream of the room.
        addRequest(BztHttp.getInstance().request(service.getMicConnectList(roomId), subscriber));
    }

    /**
     * 关闭连麦
     * @param roomId
     * @param userCode
     * @param subscriber
     */
    public void closeMic(long roomId, String userCode, BaseDisposableObserver<CloseMicResModel> subscriber){
        addRequest(BztHttp.getInstance().request(service.closeMic(roomId, userCode), subscriber));
    }

    /**
     * 查询是否可以预连接
     * @param roomId
     * @param userCode
     * @param subscriber
     */
    public void reserveConnect(long roomId, String userCode, BaseDisposableObserver<MicPushCheckEntity> subscriber){
        addRequest(BztHttp.getInstance().request(service.reserveConnect(roomId, userCode), subscriber));
    }
}
