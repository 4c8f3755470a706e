/*
 * Holds the shared state of a live room manager: the context, room id, user id, a weak link to its
 * view and the list of room event observers. Observers are added and removed through methods that
 * each call the subclass hook onEventObserveInvoke. notifyMethod dispatches a reflected method to
 * observers whose class name matches. The constructor registers an IM message listener with
 * BIMManager. That listener parses each message body as JSON and hands it to the subclass through
 * onMessageReceive. removeAllRegister undoes the IM listeners and clears the observers.
 */
package com.pribetia.live.manager;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.pribetia.live.common.interfaces.RoomEventObserver;
import com.pribetia.live.common.interfaces.RoomInfoListenerImpl;
import com.pribetia.live.message.filter.LiveRoomMessageListener;
import com.pribetia.live.model.RoomInfoEntity;
import com.pribetia.message.sdk.BIMManager;
import com.pribetia.message.sdk.message.IMMessage;
import com.pribetia.message.sdk.message.MessageBody;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * @description 实现放置一些课堂管理及公共方法
 */
public abstract class BaseLiveManager<T> {
    public Context mContext;
    /**
     * Weak, so the manager does not keep its view alive; getReferenceView returns null once the
     * view is collected.
     */
    public Reference<T> reference;
    public ArrayList<RoomEventObserver> mEventObserverArrayList = new ArrayList<>();
    /**
     * At most one is registered with BIMManager per manager, since addSimpleMsgListener removes
     * the old one before adding a new one.
     */
    protected LiveRoomMessageListener liveRoomMessageListener;
    protected RoomInfoListenerImpl.LiveRoomInfoCall mLiveRoomInfoCall;
    protected RoomInfoEntity roomInfoEntity;
    public long roomId;
    public String uid;


    /**
     * Sets only the context.
     */
    public BaseLiveManager init(Context context) {
        // Does not touch the observer list, the room id or the IM listener.
        mContext = context;
        return this;
    }

    public BaseLiveManager init(Context context, long roomId, String uid, RoomEventObserver roomEventObserver) {
        mContext = context;
        this.roomId = roomId;
        this.uid = uid;
        if (mEventObserverArrayList != null){
            mEventObserverArrayList.clear();
            mEventObserverArrayList = null;
        }
        // Any observers registered before this call are dropped, because a new empty list replaces
        // the old one before the given observer is added.
        mEventObserverArrayList = new ArrayList<>();
        Log.e(BaseLiveManager.class.getSimpleName(), "========> basemanager set");
        setRoomEventObserver(roomEventObserver);
        return this;
    }

    public BaseLiveManager() {
        // Runs before any init call, so the listener is created with mContext as it is at
        // construction time.
        if (liveRoomMessageListener == null) {
            addSimpleMsgListener();
        }
    }

    /**
     * 获取房间信息
     */
    public void getLiveRoomInfo(RoomInfoListenerImpl.LiveRoomInfoCall liveRoomInfoCall) {
        mLiveRoomInfoCall = liveRoomInfoCall;
        // Uses the current roomId, so the init that sets the room should come first.
        new RoomInfoListenerImpl(mContext, liveRoomInfoCall).getLiveRoomInfo(roomId);
    }

    public RoomInfoEntity getRoomInfoEntity() {
        return roomInfoEntity;
    }

    public void setRoomInfoEntity(RoomInfoEntity roomInfoEntity) {
        this.roomInfoEntity = roomInfoEntity;
    }

    /**
     * 刷新各界面的数据
     *
     * @param method 触发的方法
     * @param objs   参数列表
     */
    public void notifyMethod(Method method, Object... objs) {
        if (method == null) {
            return;
        }

        // The list must exist. The loop runs over a copy, as an invoked method (leaving the room)
        // may clear the list.
        for (RoomEventObserver observer : new ArrayList<>(mEventObserverArrayList)) {
            try {
                // Matching compares simple class names case-insensitively. A method declared in a
                // class named FooObserver runs only on observers whose own class is named
                // FooObserver, and an anonymous observer class has an empty simple name. If one
                // observer throws, its exception is printed and the loop continues.
                if (method.getDeclaringClass().getSimpleName().equalsIgnoreCase(observer.getClass().getSimpleName())) {//只触发对应的方法
                    method.invoke(observer, objs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 将当前课堂管理类与view建立联系
     */
    public void setViewReference(T object) {
        reference = new WeakReference<>(object);
    }

    /**
     * 获取跟当前课堂管理关联的视图
     */
    public T getReferenceView() {
        if (reference != null) {
            return reference.get();
        } else {
            return null;
        }
    }

    /**
     * 每个页面取得的值不一样，需要自行注册监听器
     */
    public void setRoomEventObserver(RoomEventObserver observer) {
        // The list must exist here. The same observer can be added twice and would then be
        // notified twice.
        mEventObserverArrayList.add(observer);
        onEventObserveInvoke(mEventObserverArrayList);
    }

    /**
     * 页面销毁时，需要注销单个监听器
     */
    public void removeRoomEventObserver(RoomEventObserver observer) {
        if (mEventObserverArrayList != null){
            // Removes only the first occurrence if the observer was added more than once.
            mEventObserverArrayList.remove(observer);
        }
        onEventObserveInvoke(mEventObserverArrayList);
    }

    /**
     * 销毁所有LiveEventObserver
     */
    public void removeAllEventObserver() {
        // 移除所有广播
        if (mEventObserverArrayList != null ){
            // Clears the list but keeps the same object, so later calls to setRoomEventObserver
            // still work.
            mEventObserverArrayList.clear();
        }
        onEventObserveInvoke(mEventObserverArrayList);
    }

    /**
     * Called after every observer change.
     */
    public abstract void onEventObserveInvoke(ArrayList<RoomEventObserver> observers);

    /**
     * 移除所有相关监听(IM 事件，课堂事件监听等)
     */
    public void removeAllRegister() {
        // Subclass IM listeners are removed first, then observers are cleared, then this class's
        // listener is removed from BIMManager and set to null. addSimpleMsgListener can register a
        // new one afterwards.
        unregisterIMListener();
        removeAllEventObserver();
        if (liveRoomMessageListener != null) {
            BIMManager.getInstance().removeSimpleMsgListener(liveRoomMessageListener);
            liveRoomMessageListener = null;
        }
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void addSimpleMsgListener() {
        if (liveRoomMessageListener != null) {
            BIMManager.getInstance().removeSimpleMsgListener(liveRoomMessageListener);
        }
        liveRoomMessageListener = new LiveRoomMessageListener(mContext) {
            @Override
            public void onMessage(IMMessage message) {
                if (message == null) {
                    return;
                }

                try {
                    // Messages with no body, or whose JSON parses to null, are dropped. Parsing
                    // errors and errors thrown by onMessageReceive are printed and not passed on
                    // to BIMManager.
                    MessageBody messageBody = GsonUtils.fromJson(message.getMessageBody(), MessageBody.class);

                    if (messageBody == null) {
                        return;
                    }

                    BaseLiveManager.this.onMessageReceive(messageBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        BIMManager.getInstance().addSimpleMsgListener(liveRoomMessageListener);
    }

    public ArrayList<RoomEventObserver> getEventObserverArrayList() {
        return mEventObserverArrayList;
    }

    /**
     * 解注册 IM 消息监听
     */
    public void unregisterIMListener() {
        // 如果有其他 IM 监听需要解注册的，请在子类中重写该方法来实现
    }

    /**
     * 消息接收回调
     *
     * @param body 消息
     */
    public abstract void onMessageReceive(MessageBody body);
}
