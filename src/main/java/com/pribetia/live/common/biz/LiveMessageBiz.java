/*
 * Wraps room message requests: the member list, public and private chat history, check-in, room
 * info, online presence reports and a room check. The constructor builds a service with the
 * interceptor chosen by LiveBaseBiz. Each method passes its call and observer to BztHttp and
 * registers it with addRequest.
 */
package com.pribetia.live.common.biz;

import android.content.Context;

import com.pribetia.http.BztHttp;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.http.base.BaseEntity;
import com.pribetia.live.common.service.LiveMessageService;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.model.ChatMsgListEntity;
import com.pribetia.live.model.CheckInfoEntity;
import com.pribetia.live.model.MemberListEntity;
import com.pribetia.live.model.RoomCheckResEntity;
import com.pribetia.live.model.RoomInfoEntity;

/**
 * 消息Biz
 *
 */
public class LiveMessageBiz extends LiveBaseBiz {
    private Context context;
    private LiveMessageService service;

    public LiveMessageBiz(Context context) {
        this.context = context;
        service = createService(LiveMessageService.class);
    }

    /**
     * 进入房间加载聊天界面成员列表
     * @param roomId
     */
    public void memberlist(long roomId, BaseDisposableObserver<MemberListEntity> subscriber){
        addRequest(BztHttp.getInstance().request(service.memberlist(roomId), subscriber));
    }

    /**
     * count is not checked here, so its meaning is whatever the service expects.
     */
    public void historyChatList(long roomId, int count, String userCode, int userRole,
                                BaseDisposableObserver<ChatMsgListEntity> subscriber){
        addRequest(BztHttp.getInstance().request(service.historyChatList(roomId, count, userCode, userRole), subscriber));
    }

    /**
     * 查询私聊消息历史
     */
    public void privateChatHistory(long roomId, int count, String userCode, String receiveUserCode,
                                   BaseDisposableObserver<ChatMsgListEntity> subscriber){
        // Unlike historyChatList, which sends the user's role, this sends the other party's code,
        // so both users of the private chat are named.
        addRequest(BztHttp.getInstance().request(service.privateChatHistory(roomId, count, userCode,
                receiveUserCode), subscriber));
    }

    /**
     * 签到
     */
    public void checkIn(long roomId, int checkInId, String userName, String userCode,
                        BaseDisposableObserver<CheckInfoEntity> subscriber){
        // The service takes checkInId first and roomId last, which differs from this method's
        // parameter order. Keep that mapping when editing either side.
        addRequest(BztHttp.getInstance().request(service.checkIn(checkInId, userName, userCode, roomId), subscriber));
    }

    /**
     * 获取房间信息
     * @param roomId
     * @param subscriber
     */
    public void getRoomInfo(long roomId, BaseDisposableObserver<RoomInfoEntity> subscriber){
        addRequest(BztHttp.getInstance().request(service.getRoomInfo(roomId), subscriber));
    }

    /**
     * 用户上线
     * @param roomId
     * @param subscriber
     */
    public void userOnline(long roomId,String uid, BaseDisposableObserver<BaseEntity>  subscriber){
        // userOnline and confirmOnline send the same roomId and uid pair to two different
        // endpoints.
        addRequest(BztHttp.getInstance().request(service.userOnline(roomId,uid),subscriber));
    }

    /**
     * 用户确认在线
     * @param roomId
     * @param subscriber
     */
    public void confirmOnline(long roomId,String uid, BaseDisposableObserver<BaseEntity>  subscriber){
        addRequest(BztHttp.getInstance().request(service.confirmOnline(roomId,uid),subscriber));
    }

    /**
     * 房间号校验
     * @param subscriber
     */
    public void roomCheck(BaseDisposableObserver<RoomCheckResEntity>  subscriber){
        // No user is passed in: the user code is read from UserInfoConfig when the call is made,
        // so it must be set before roomCheck runs.
        addRequest(BztHttp.getInstance().request(service.roomCheck(UserInfoConfig.getInstance().getUserCode()),subscriber));
    }


}
