/*
 * Handles room-level requests: the entry check, looking up a room by join code, and reporting
 * whether the live page is in the background. All three go through one service made in the
 * constructor and are registered through addRequest.
 */
package com.pribetia.live.common.biz;

import android.content.Context;

import com.pribetia.http.BztHttp;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.http.base.BaseEntity;
import com.pribetia.live.common.service.LiveRoomService;
import com.pribetia.live.model.LiveEnterRoomCheckEntity;
import com.pribetia.live.model.RoomJoinCodeDetailEntity;

/**
 * room Biz
 *
 */
public class LiveRoomBiz extends LiveBaseBiz {
    private Context context;
    private LiveRoomService mLiveRoomService;

    public LiveRoomBiz(Context context) {
        this.context = context;
        mLiveRoomService = createService(LiveRoomService.class);
    }

    public void getEnterLiveCheckInfo(BaseDisposableObserver<LiveEnterRoomCheckEntity> subscriber){
        // The entry check sends no arguments of its own.
        addRequest(BztHttp.getInstance().request(mLiveRoomService.getEnterLiveCheckInfo() , subscriber));
    }
    /**
     * 根据joinCode获取房间详情
     */
    public void joinCodeDetail(String joinCode , BaseDisposableObserver<RoomJoinCodeDetailEntity> subscriber){
        // The join code comes from the caller, not from LiveSettingConfig, so it can differ from
        // the one that picked the interceptor.
        addRequest(BztHttp.getInstance().request(mLiveRoomService.joinCodeDetail(joinCode) , subscriber));
    }

    /**
     * 上报直播页面前后台状态
     * @param isBackground 是否处于后台
     * @param subscriber
     */
    public void changeAppBackgroundStatus(long roomId, String userCode, int isBackground, BaseDisposableObserver<BaseEntity> subscriber){
        addRequest(BztHttp.getInstance().request(mLiveRoomService.changeAppBackgroundStatus(roomId, userCode, isBackground) , subscriber));
    }
}
