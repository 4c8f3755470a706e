/*
 * Sends chat-room requests for authentication, mute and kick status, the muted-user list and a
 * version check, all through one service built at construction. Each method builds the service
 * call from its arguments, wraps it with BztHttp together with the caller's observer, and
 * registers it through addRequest. Results come back only through that observer.
 */
package com.pribetia.live.common.biz;

import android.content.Context;

import com.pribetia.http.BztHttp;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.live.common.service.LiveChatService;
import com.pribetia.live.model.BlockUserCheckEntity;
import com.pribetia.live.model.ForbidUserList;
import com.pribetia.live.model.LiveAuthModel;
import com.pribetia.live.model.VersionCheckEntity;
import com.pribetia.message.sdk.util.PhoneMsgUtils;

public class LiveChatBiz extends LiveBaseBiz{
    private Context context;
    private LiveChatService service;

    /**
     * The context is kept for authenticate and joinCodeAuthentication, which read the app version
     * from it.
     */
    public LiveChatBiz(Context context) {
        this.context = context;
        service = createService(LiveChatService.class);
    }

    /**
     * 获取直播认证信息
     * @param roomId
     * @param userCode
     * @param role
     * @param deviceType
     * @param userName
     * @param avatar
     * @param data
     */
    public void authenticate(long roomId,
                             String userCode,
                             int role ,
                             int deviceType,
                             String userName,
                             String avatar,
                             String data,
                             BaseDisposableObserver<LiveAuthModel> subscriber) {
        // Besides the caller's arguments, the device model and the app version are read at call
        // time and sent as the last two parameters.
        addRequest(BztHttp.getInstance().request(service.authenticat(roomId,
                userCode,
                role,
                deviceType,
                userName,
                avatar,
                data,
                PhoneMsgUtils.getPhoneModelInfo(),
                PhoneMsgUtils.versionName(context)),
                subscriber));
    }

    /**
     * 通过传入JoinCode获取信息流
     * @param deviceType
     * @param userName
     * @param avatar
     * @param subscriber
     */
    public void joinCodeAuthentication(int deviceType,
                                       String userName,
                                       String avatar,
                                       BaseDisposableObserver<LiveAuthModel> subscriber) {
        // The same device model and version are appended as in authenticate; no roomId or userCode
        // is sent.
        addRequest(BztHttp.getInstance().request(service.joinCodeAuthentication(deviceType,
                userName,
                avatar,
                PhoneMsgUtils.getPhoneModelInfo(),
                PhoneMsgUtils.versionName(context)),
                subscriber));
    }

    /**
     * 获取禁言和踢出状态
     * @param roomId
     * @param subscriber
     */
    public void blockUserCheck(long roomId, BaseDisposableObserver<BlockUserCheckEntity> subscriber){
        addRequest(BztHttp.getInstance().request(service.blockUserCheck(roomId), subscriber));
    }


    /**
     * 禁言列表
     * @param roomId
     * @param subscriber
     */
    public void forbidUserList(long   roomId, BaseDisposableObserver<ForbidUserList> subscriber){
        // forbidUserList and blockUserCheck both send a single roomId but return different
        // entities.
        addRequest(BztHttp.getInstance().request(service.forbidUserList(roomId), subscriber));
    }


    /**
     * 验证弹幕更新
     * @param program
     * @param streamType
     * @param subscriber
     */
    public void versionCheck(String program, int streamType,BaseDisposableObserver<VersionCheckEntity> subscriber){
        // program and streamType are forwarded unchanged, in that order.
        addRequest(BztHttp.getInstance().request(service.versionCheck(program,streamType), subscriber));
    }
}
