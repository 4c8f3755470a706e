/*
 * Tracks screen orientation for the live room and starts casting to a device. Orientation changes
 * are pushed into LiveChatManager, and onProjectionScreen picks the URL to cast from the player
 * view or from the classroom stream.
 */
package com.pribetia.live.manager;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.dlna.view.SearchDeviceActivity;
import com.pribetia.live.views.widget.BztLivePlayView;
import com.pribetia.live.views.widget.MultiVideoView;
import com.pribetia.message.sdk.message.MessageBody;

import java.util.ArrayList;

public class LiveScreenManager extends BaseLiveManager<MultiVideoView> {


    private static LiveScreenManager sInstance;

    public static LiveScreenManager getInstance() {
        if (sInstance == null) {
            sInstance = new LiveScreenManager();
        }
        return sInstance;
    }

    /**
     * Last orientation reported by onConfigurationChanged; false until the first report.
     */
    private boolean isLandscape = false;

    public boolean isLandscape() {
        return this.isLandscape;
    }

    /**
     * Returning to portrait forces the chat layout visible before the chat manager is told the new
     * orientation.
     */
    public void onConfigurationChanged(boolean isLandscape) {
        this.isLandscape = isLandscape;

        if (!isLandscape) {
            LiveChatManager.getInstance().showOrHideChatLayout(true);
        }
        LiveChatManager.getInstance().onConfigurationChanged(isLandscape);

    }

    //投屏
    public void onProjectionScreen() {
        // A context is needed to open the device search screen; without one nothing happens.
        if (mContext == null) return;
        //点播投屏
        if (getReferenceView() != null && getReferenceView().getChildAt(0) instanceof BztLivePlayView) {
            if (!TextUtils.isEmpty(((BztLivePlayView) getReferenceView().getChildAt(0)).getSuperPlayerModel().getVideoURL())) {
                SearchDeviceActivity.start(mContext, ((BztLivePlayView) getReferenceView().getChildAt(0)).getSuperPlayerModel().getVideoURL(), false);
            } else {
                ToastUtils.showShort("无可用播放资源");
            }
            //直播投屏
        } else {
            if (!TextUtils.isEmpty(LiveClassRoomManager.getInstance().getScreenStreamUrl())) {
                SearchDeviceActivity.start(mContext, LiveClassRoomManager.getInstance().getScreenStreamUrl(), false);
            } else {
                ToastUtils.showShort("无可用播放资源");
            }
        }


    }

    @Override
    public void onMessageReceive(MessageBody messageBody) {

    }

    @Override
    public void onEventObserveInvoke(ArrayList param) {

    }
}
