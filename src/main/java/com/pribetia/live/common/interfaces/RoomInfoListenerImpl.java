/*
 * Fetches a live room's info through a LiveRoomPresenter and, when the response carries data,
 * copies its settings into the shared room, push, pull and chat singletons before handing the
 * entity to an optional callback. getLiveRoomInfo builds a presenter with this object as its
 * IRoomInfoListener, so the outcome arrives in getRoomInfoSuc or getRoomInfoFail. A failure only
 * shows a short toast.
 */
package com.pribetia.live.common.interfaces;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.common.presenter.LiveRoomPresenter;
import com.pribetia.live.constants.PullInfoConfig;
import com.pribetia.live.constants.PushBuildConfig;
import com.pribetia.live.manager.LiveChatManager;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.model.RoomInfoEntity;
import com.pribetia.live.util.PreferencesUtils;

public class RoomInfoListenerImpl implements IRoomInfoListener {
    private LiveRoomPresenter mLiveRoomPresenter;
    private Context mContext;
    private LiveRoomInfoCall mLiveRoomInfoCall;

    public RoomInfoListenerImpl(Context mContext,LiveRoomInfoCall mLiveRoomInfoCall) {
        this.mContext=mContext;
        this.mLiveRoomInfoCall = mLiveRoomInfoCall;
    }

    public RoomInfoListenerImpl(Context mContext){
        this.mContext=mContext;
    }

    /**
     * Builds a fresh presenter on every call and stores it in the field, replacing any earlier
     * one.
     */
    public LiveRoomPresenter getLiveRoomPresenter() {
        return mLiveRoomPresenter=new LiveRoomPresenter(this,mContext);
    }

    public void getLiveRoomInfo(long roomId){
        getLiveRoomPresenter().getRoomInfo(roomId);
    }

    @Override
    public void getRoomInfoSuc(RoomInfoEntity roomInfoEntity) {
        // A null entity or null data skips every state update, but the callback below still runs
        // and receives that entity.
        if(roomInfoEntity!=null && roomInfoEntity.getData()!=null){
            LiveClassRoomManager.getInstance().setLiveRoomStatus(roomInfoEntity.getData().getStatus());
            LiveClassRoomManager.getInstance().setRoomTemplate(roomInfoEntity.getData().getRoomTemplate());
            // Only a flag of exactly 1 allows link-mic; any other value turns it off.
            PushBuildConfig.getInstance().setLinkMicAllow(roomInfoEntity.getData().getFlagOpenMicConnect()==1);
            LiveChatManager.getInstance().setChatFrequency(roomInfoEntity.getData().getChatFrequency());
            // A flagAllowChat of 0 means chat is disabled for the room; it is passed along with
            // the locally stored forbid-talk setting.
            LiveChatManager.getInstance().forbid(PreferencesUtils.getFobidTalk(mContext),roomInfoEntity.getData().getFlagAllowChat()==0,mContext);
            LiveChatManager.getInstance().setImageSendPermissions(roomInfoEntity.getData().getImageSendPermissions());
            PullInfoConfig.getInstance().setCameraOn(roomInfoEntity.getData().getCameraStatus()==1);
            // The whole entity is stored last, after its individual settings have been applied.
            LiveClassRoomManager.getInstance().setRoomInfoEntity(roomInfoEntity);
        }
        // The callback is null when the one-argument constructor was used.
        if(mLiveRoomInfoCall!=null){
            mLiveRoomInfoCall.getRoomInfo(roomInfoEntity);
        }
    }

    @Override
    public void getRoomInfoFail(String failMsg) {
        // On failure the callback is not told; the user only sees the message.
        ToastUtils.showShort(failMsg);
    }

    public interface LiveRoomInfoCall{
        void getRoomInfo(RoomInfoEntity roomInfoEntity);
    }
}
