/*
 * Forwards mic link results to observer methods found by annotation. setLiveRoomInvoke scans the
 * observers for MicStateAop and keeps one Method per handled event; each callback then passes that
 * method and its argument to LiveHandsMicManager.notifyMethod. A pull failure only shows a toast,
 * while a push failure message is forwarded. getLiveMicPullPresenter builds a presenter handed
 * this listener.
 */
package com.pribetia.live.common.interfaces;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.common.event.MicStateAop;
import com.pribetia.live.common.presenter.LivePullStreamPresenter;
import com.pribetia.live.manager.LiveHandsMicManager;
import com.pribetia.live.model.CloseMicResModel;
import com.pribetia.live.model.MicConnectListModel;
import com.pribetia.live.model.MicPullStreamModel;
import com.pribetia.live.model.MicPushStreamModel;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MicHelpListenerImpl implements IMicHelpListener {
    protected LivePullStreamPresenter mLiveMicPullPresenter;
    private Context mContext;
    /**
     * These six slots stay null until setLiveRoomInvoke finds a matching annotation; notifyMethod
     * receives null for any slot left unset.
     */
    private Method m_micPullList = null;
    private Method m_micPushSuc = null;
    private Method m_micPushFail = null;
    private Method m_micConnectList = null;
    private Method m_closeLinkMic = null;
    private Method m_checkMicConnect = null;


    public MicHelpListenerImpl(Context context) {
        mContext = context;
    }

    @Override
    public void onGetMicPullList(MicPullStreamModel model) {
        LiveHandsMicManager.getInstance().notifyMethod(m_micPullList, model);
    }

    @Override
    public void onGetMicPullFail(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void onMicPushSuc(MicPushStreamModel model) {
        LiveHandsMicManager.getInstance().notifyMethod(m_micPushSuc, model);
    }

    @Override
    public void onMicPushFail(String msg) {
        LiveHandsMicManager.getInstance().notifyMethod(m_micPushFail, msg);
    }

    @Override
    public void onGetMicConnectList(MicConnectListModel model) {
        LiveHandsMicManager.getInstance().notifyMethod(m_micConnectList, model);
    }

    @Override
    public void onCloseLinkMic(CloseMicResModel model) {
        LiveHandsMicManager.getInstance().notifyMethod(m_closeLinkMic, model);
    }

    @Override
    public void onCheckMicConnectList(MicConnectListModel model) {
        LiveHandsMicManager.getInstance().notifyMethod(m_checkMicConnect, model);
    }

    /**
     * A null or empty list returns at once and keeps earlier slots. Only the Method is kept, not
     * the observer. When several methods share an event the one scanned last wins, and getMethods
     * returns methods in no set order.
     */
    public void setLiveRoomInvoke(ArrayList<RoomEventObserver> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (RoomEventObserver observer : list) {
            Class<?> classType = observer.getClass();
            Method[] methods = classType.getMethods();

            for (Method method : methods) {

                // Readable here because MicStateAop is retained at runtime.
                MicStateAop micStateAop = method.getAnnotation(MicStateAop.class);
                if (micStateAop != null) {
                    MicStateAop.MicEvent key = micStateAop.value();
                    switch (key) {
                        case PULL_LIST:
                            m_micPullList = method;
                            break;
                        case PUSH_SUC:
                            m_micPushSuc = method;
                            break;
                        case PUSH_FAIL:
                            m_micPushFail = method;
                            break;
                        case CONNECT_LIST:
                            m_micConnectList = method;
                            break;
                        case CLOSE_LINK:
                            m_closeLinkMic = method;
                            break;
                        case CHECK_LIST:
                            m_checkMicConnect = method;
                            break;
                        // PULL_FAIL and INVALIDATE_MIC have no slot and are ignored.
                        default:
                            break;
                    }

                }
            }
        }
    }

    public LivePullStreamPresenter getLiveMicPullPresenter() {
        // A new presenter on every call; the field keeps only the latest one.
        mLiveMicPullPresenter = new LivePullStreamPresenter(mContext, this);
        return mLiveMicPullPresenter;
    }
}
