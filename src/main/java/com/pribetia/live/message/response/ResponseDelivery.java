/*
 * Fans IM message bodies and live-room events out to registered listeners. Each instance registers
 * itself with ObservableManager under the key imMessageDistribute. resultCall forwards a
 * MessageBody found in the first argument to every IMessageListener. onOutLive and resumePlay go
 * to every ICommonEventDelivery. Each list is guarded by its own monitor, held during add, remove
 * and dispatch.
 */
package com.pribetia.live.message.response;

import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.manager.ObserversResultCall;
import com.pribetia.message.sdk.message.MessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息事件分发器
 */
public class ResponseDelivery implements ObserversResultCall, IMessageListener, ICommonEventDelivery {

    private static ResponseDelivery sInstance;

    /**
     * 消息锁
     */
    protected static final byte[] MESSAGE_LOCK = new byte[0];

    /**
     * 消息监听
     */
    private volatile List<IMessageListener> mIMessageListenerList;
    private volatile List<ICommonEventDelivery> mICommonEventList;

    /**
     * Lazily creates the shared instance under the class lock; the public constructor still allows
     * further instances, each registering with ObservableManager on its own.
     */
    public static synchronized ResponseDelivery getInstance() {
        if (sInstance == null) {
            sInstance = new ResponseDelivery();
        }
        return sInstance;
    }

    public ResponseDelivery() {
        mIMessageListenerList = new ArrayList<>();
        mICommonEventList = new ArrayList<>();
        // Registration runs on every construction, so building the object is enough for it to
        // start receiving imMessageDistribute calls.
        ObservableManager.getInstance().registerObserver("imMessageDistribute", this);
    }

    /**
     * Returns the same list that the add and remove methods lock on, not a copy.
     */
    public List<IMessageListener> getIMessageListenerList() {
        return mIMessageListenerList;
    }

    public void addListener(IMessageListener iMessageListener) {
        synchronized (mIMessageListenerList) {
            mIMessageListenerList.add(iMessageListener);
        }
    }

    public void removeListener(IMessageListener iMessageListener) {
        synchronized (mIMessageListenerList) {
            mIMessageListenerList.remove(iMessageListener);
        }
    }

    public void addEventListener(ICommonEventDelivery responseDelivery) {
        synchronized (mICommonEventList) {
            mICommonEventList.add(responseDelivery);
        }
    }

    public void removeEventListener(ICommonEventDelivery responseDelivery) {
        synchronized (mICommonEventList) {
            mICommonEventList.remove(responseDelivery);
        }

    }

    public void removeAllListener() {
        synchronized (mIMessageListenerList) {
            if (mIMessageListenerList != null && mIMessageListenerList.size() > 0) {
                mIMessageListenerList.clear();
            }
        }
        synchronized (mICommonEventList) {
            if (mICommonEventList != null && mICommonEventList.size() > 0) {
                mICommonEventList.clear();
            }
        }
    }

    @Override
    public void onMessageResponse(MessageBody message) {
        // Listeners run while the lock is held, so add or remove calls from other threads wait
        // until every listener has returned.
        synchronized (mIMessageListenerList) {
            for (IMessageListener iMessageListener : mIMessageListenerList) {
                iMessageListener.onMessageResponse(message);
            }
        }
    }

    @Override
    public void onOutLive() {
        synchronized (mICommonEventList) {
            for (ICommonEventDelivery iEventListener : mICommonEventList) {
                iEventListener.onOutLive();
            }
        }
    }

    @Override
    public void resumePlay() {
        synchronized (mICommonEventList) {
            for (ICommonEventDelivery iEventListener : mICommonEventList) {
                iEventListener.resumePlay();
            }
        }
    }

    @Override
    public Object resultCall(String key, Object[] values) {
        // Only a MessageBody in the first slot is dispatched; any other value is ignored, and null
        // is always returned.
        if (values[0] instanceof MessageBody) {
            onMessageResponse((MessageBody) values[0]);
        }
        return null;
    }
}
