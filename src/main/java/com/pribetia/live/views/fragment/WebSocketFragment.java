/*
 * Base for fragments that receive instant messages: onCreate registers a listener with the
 * BIMManager singleton and onDestroy removes it, so messages reach the fragment only between those
 * two lifecycle calls. Each incoming message body is parsed from JSON into a MessageBody and
 * handed to the subclass's onMessageResponse. Null messages are skipped, and any parse or handler
 * exception is logged rather than rethrown.
 */
package com.pribetia.live.views.fragment;

import android.os.Bundle;

import com.blankj.utilcode.util.GsonUtils;
import com.pribetia.live.message.filter.LiveRoomMessageListener;
import com.pribetia.message.sdk.BIMManager;
import com.pribetia.message.sdk.message.IMMessage;
import com.pribetia.message.sdk.message.MessageBody;
import com.pribetia.message.sdk.util.ExceptionUtil;

public abstract class WebSocketFragment extends BaseFragment {

    /**
     * Static, so the chat-forbid flag is shared by every instance; the instance getter and setter
     * below read and write this same value.
     */
    public static boolean hasChatForbid = false;

    public static boolean isGroupForbid = false;

    protected LiveRoomMessageListener liveRoomMessageListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerIMListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterIMListener();
    }

    public boolean isHasChatForbid() {
        return hasChatForbid;
    }

    public void setHasChatForbid(boolean hasChatForbid) {
        WebSocketFragment.hasChatForbid = hasChatForbid;
    }

    public abstract void onMessageResponse(MessageBody body);

    public void registerIMListener() {
        liveRoomMessageListener = new LiveRoomMessageListener(mContext) {
            @Override
            public void onMessage(IMMessage message) {
                if (message == null) {
                    return;
                }

                try {
                    MessageBody mb = GsonUtils.fromJson(message.getMessageBody(), MessageBody.class);
                    WebSocketFragment.this.onMessageResponse(mb);
                } catch (Exception e) {
                    WebSocketFragment.this.logger.error(ExceptionUtil.getExceptionMessage(e));
                }
            }
        };
        BIMManager.getInstance().addSimpleMsgListener(liveRoomMessageListener);
    }

    public void unregisterIMListener() {
        if (liveRoomMessageListener != null) {
            BIMManager.getInstance().removeSimpleMsgListener(liveRoomMessageListener);
        }
    }
}
