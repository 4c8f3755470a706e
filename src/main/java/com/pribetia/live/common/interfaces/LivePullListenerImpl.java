/*
 * Turns pull stream results into playback calls on observer methods. setLiveRoomInvoke scans the
 * observers for LiveRoomEvents annotations and keeps the screen and camera methods; until it runs
 * both are null and notifyMethod receives null. Each success callback copies stream URLs, and for
 * the camera the speaker info, into one shared StreamLineInfo, taken from the entry matching the
 * current line name or from the first entry when no line is chosen. The results then go to
 * LiveClassRoomManager.notifyMethod with the matching method. liveCameraSwitch and
 * getLiveScreenData start requests through a newly built LivePullStreamPresenter that is handed
 * this listener.
 */
package com.pribetia.live.common.interfaces;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.common.event.LiveRoomEventEnum;
import com.pribetia.live.common.event.LiveRoomEvents;
import com.pribetia.live.common.presenter.LivePullStreamPresenter;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.PullInfoConfig;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.model.PullStreamModel;
import com.pribetia.live.model.StreamLineInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class LivePullListenerImpl implements ILivePullListener {
    /**
     * Replaced on every getLivePullStreamPresenter call, so it holds only the most recent
     * presenter.
     */
    protected LivePullStreamPresenter mLivePullStreamPresenter;
    /**
     * Set from a STREAM_SCREEN annotated method; passed to notifyMethod with the screen URL as its
     * one argument.
     */
    private Method m_StreamScreen = null;
    /**
     * Set from a STREAM_CAMERA annotated method; passed to notifyMethod with URL, speaker name and
     * speaker role, in that order.
     */
    private Method m_StreamCamera = null;
    private Context mContext;
    /**
     * Shared line state (line names, chosen line, URLs, speaker); every success callback reads and
     * overwrites it, and a new empty one is made at construction.
     */
    private StreamLineInfo mStreamLineInfo;

    public LivePullListenerImpl(Context context) {
        mContext = context;
        mStreamLineInfo = new StreamLineInfo();

    }

    public LivePullStreamPresenter getLivePullStreamPresenter() {
        // Builds a new presenter on each call instead of reusing the field, handing it this
        // listener; the previous presenter is dropped from the field.
        mLivePullStreamPresenter = new LivePullStreamPresenter(mContext, this);
        return mLivePullStreamPresenter;
    }

    @Override
    public void onGetPullStreamSuc(int liveCameraType, PullStreamModel pullStreamModel) {
        // A null model, null list or empty list is ignored: no state changes and nothing is sent.
        if (pullStreamModel != null && pullStreamModel.getData() != null && pullStreamModel.getData().size() > 0) {
            //清空线路列表
            mStreamLineInfo.getStreamLineName().clear();
            // The line list was just cleared and is refilled here, so lines missing from the
            // latest response disappear; names keep response order, duplicates included.
            for (PullStreamModel.DataBean bean : pullStreamModel.getData()) {
                //添加线路
                mStreamLineInfo.getStreamLineName().add(bean.getStreamName());
            }

            /*初始化摄像头默认播放接流和发言人签名和角色*/
            //为空播放默认线路
            if (TextUtils.isEmpty(mStreamLineInfo.getCurrentLineName())) {
                // With no line chosen, the first entry also becomes the current line, so later
                // calls match by its name. Example: entries A and B with no current line give A's
                // URLs and set current line A.
                PullStreamModel.DataBean bean = pullStreamModel.getData().get(0);
                mStreamLineInfo.setScreenStreamUrl(bean.getScreen().getRtmpUrl());
                mStreamLineInfo.setCameraStreamUrl(bean.getCamera().getRtmpUrl());
                mStreamLineInfo.setCurrentLineName(bean.getStreamName());
                mStreamLineInfo.setSpeakerRole(bean.getUserRole());
                mStreamLineInfo.setSpeakerName(bean.getUserName());
            } else {
                //选择线路播放，刷新拉流，重新播放刷新
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Stream form of the loop below, used on API 24 and up. Names match ignoring
                    // case; if several match the last wins, and if none match the earlier URLs and
                    // speaker stay.
                    pullStreamModel.getData().stream().filter(bean -> bean.getStreamName().equalsIgnoreCase(mStreamLineInfo.getCurrentLineName())).forEach(bean -> {
                        mStreamLineInfo.setScreenStreamUrl(bean.getScreen().getRtmpUrl());
                        mStreamLineInfo.setCameraStreamUrl(bean.getCamera().getRtmpUrl());
                        mStreamLineInfo.setSpeakerRole(bean.getUserRole());
                        mStreamLineInfo.setSpeakerName(bean.getUserName());
                    });
                } else {
                    // Pre-API 24 path giving the same result as the stream above.
                    for (PullStreamModel.DataBean bean : pullStreamModel.getData()) {
                        if (bean.getStreamName().equalsIgnoreCase(mStreamLineInfo.getCurrentLineName())) {
                            mStreamLineInfo.setScreenStreamUrl(bean.getScreen().getRtmpUrl());
                            mStreamLineInfo.setCameraStreamUrl(bean.getCamera().getRtmpUrl());
                            mStreamLineInfo.setSpeakerRole(bean.getUserRole());
                            mStreamLineInfo.setSpeakerName(bean.getUserName());
                        }
                    }
                }
            }

            //播放对应流地址
            if (liveCameraType == Constants.MULTI_STREAM || liveCameraType == Constants.MULTI_SCREEN) {
                // MULTI_STREAM sends both screen and camera, MULTI_SCREEN only screen and
                // MULTI_CAMERA only camera; any other type sends nothing, though the line state
                // was still updated.
                LiveClassRoomManager.getInstance().notifyMethod(m_StreamScreen, mStreamLineInfo.getScreenStreamUrl());
            }

            if (liveCameraType == Constants.MULTI_STREAM || liveCameraType == Constants.MULTI_CAMERA) {
                //模板 20 不通知摄像头流
                if (LiveClassRoomManager.getInstance().getRoomTemplate() != 20) {
                    // Room template 20 skips this call. Example: MULTI_STREAM in template 20 sends
                    // only the screen URL; MULTI_CAMERA in template 20 sends nothing.
                    LiveClassRoomManager.getInstance().notifyMethod(m_StreamCamera, mStreamLineInfo.getCameraStreamUrl(), mStreamLineInfo.getSpeakerName(), mStreamLineInfo.getSpeakerRole());
                }
            }
        }
    }

    @Override
    public void onPullStreamFailed(String msg) {
        // Failure only shows a short toast; stored URLs and the chosen line are unchanged.
        ToastUtils.showShort(msg);
    }

    @Override
    public void onGetScreenDataSuc(PullStreamModel pullStreamModel) {
        // Same empty guard as onGetPullStreamSuc, but the line list and current line name are left
        // untouched.
        if (pullStreamModel != null && pullStreamModel.getData() != null && pullStreamModel.getData().size() > 0) {
            //为空播放默认线路
            if (TextUtils.isEmpty(mStreamLineInfo.getCurrentLineName())) {
                // The current line name stays empty here, so every later call again takes entry 0.
                mStreamLineInfo.setScreenStreamUrl(pullStreamModel.getData().get(0).getScreen().getRtmpUrl());
            } else {
                //选择线路播放，刷新拉流，重新播放刷新
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Case-insensitive match on the current line; the last match wins, and no
                    // match keeps the old screen URL.
                    pullStreamModel.getData().stream().filter(bean -> bean.getStreamName().equalsIgnoreCase(mStreamLineInfo.getCurrentLineName())).forEach(bean -> mStreamLineInfo.setScreenStreamUrl(bean.getScreen().getRtmpUrl()));
                } else {
                    for (int i = 0; i < pullStreamModel.getData().size(); i++) {
                        // This loop skips entries with empty names before comparing.
                        if (!TextUtils.isEmpty(pullStreamModel.getData().get(i).getStreamName()) && pullStreamModel.getData().get(i).getStreamName().equalsIgnoreCase(mStreamLineInfo.getCurrentLineName())) {
                            mStreamLineInfo.setScreenStreamUrl(pullStreamModel.getData().get(i).getScreen().getRtmpUrl());
                        }
                    }
                }
            }
            // Sent whenever data was present, even when nothing matched and the URL is the earlier
            // one.
            LiveClassRoomManager.getInstance().notifyMethod(m_StreamScreen, mStreamLineInfo.getScreenStreamUrl());
        }
    }

    @Override
    public void onGetCameraDataSuc(PullStreamModel pullStreamModel) {
        if (pullStreamModel != null && pullStreamModel.getData() != null && pullStreamModel.getData().size() > 0) {
            //为空播放默认线路
            if (TextUtils.isEmpty(mStreamLineInfo.getCurrentLineName())) {
                // URL, role and name all come from entry 0; the current line name is not set.
                mStreamLineInfo.setCameraStreamUrl(pullStreamModel.getData().get(0).getCamera().getRtmpUrl());
                mStreamLineInfo.setSpeakerRole(pullStreamModel.getData().get(0).getUserRole());
                mStreamLineInfo.setSpeakerName(pullStreamModel.getData().get(0).getUserName());
            } else {
                //选择线路播放，刷新拉流，重新播放刷新
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // A matching entry updates URL and speaker together, so all three come from
                    // one line; with no match they keep their earlier values.
                    pullStreamModel.getData().stream().filter(bean -> bean.getStreamName().equalsIgnoreCase(mStreamLineInfo.getCurrentLineName())).forEach(bean -> {
                        mStreamLineInfo.setCameraStreamUrl(bean.getCamera().getRtmpUrl());
                        mStreamLineInfo.setSpeakerRole(bean.getUserRole());
                        mStreamLineInfo.setSpeakerName(bean.getUserName());
                    });
                } else {
                    for (PullStreamModel.DataBean bean : pullStreamModel.getData()) {
                        if (!TextUtils.isEmpty(bean.getStreamName()) && bean.getStreamName().equalsIgnoreCase(mStreamLineInfo.getCurrentLineName())) {
                            mStreamLineInfo.setCameraStreamUrl(bean.getCamera().getRtmpUrl());
                            mStreamLineInfo.setSpeakerRole(bean.getUserRole());
                            mStreamLineInfo.setSpeakerName(bean.getUserName());
                        }
                    }
                }
            }
            //模板 20 不通知摄像头流
            if (LiveClassRoomManager.getInstance().getRoomTemplate() != 20) {
                // Skipped for template 20, but the line state above is already updated.
                LiveClassRoomManager.getInstance().notifyMethod(m_StreamCamera, mStreamLineInfo.getCameraStreamUrl(), mStreamLineInfo.getSpeakerName(), mStreamLineInfo.getSpeakerRole());
            }
        }
    }

    /**
     * Only the Method objects are kept, not the observers. getMethods covers public methods,
     * inherited ones included, in no set order. A null list leaves earlier methods in place; if
     * several methods carry the same key the one found last wins, and keys other than
     * STREAM_SCREEN and STREAM_CAMERA are ignored.
     */
    public void setLiveRoomInvoke(ArrayList<RoomEventObserver> list) {
        if (list == null) {
            return;
        }
        for (RoomEventObserver observer : list) {
            Class<?> classType = observer.getClass();
            Method[] methods = classType.getMethods();

            for (Method method : methods) {

                // Readable here because LiveRoomEvents is retained at runtime.
                LiveRoomEvents liveRoomEvent = method.getAnnotation(LiveRoomEvents.class);
                if (liveRoomEvent != null) {
                    LiveRoomEventEnum key = liveRoomEvent.value();
                    if (key == LiveRoomEventEnum.STREAM_SCREEN)
                        m_StreamScreen = method;
                    if (key == LiveRoomEventEnum.STREAM_CAMERA)
                        m_StreamCamera = method;
                }
            }
        }
    }

    /**
     * @param isOpen 1 为打开摄像头
     */
    public void liveCameraSwitch(int isOpen, long roomId) {
        // Only 1 turns the camera on; any other value, such as 0 or 2, turns it off. The flag is
        // stored in the PullInfoConfig singleton and read back to pick the branch.
        PullInfoConfig.getInstance().setCameraOn(isOpen == 1 ? true : false);
        if (PullInfoConfig.getInstance().isCameraOn()) {
            // Camera on: only a MULTI_CAMERA pull request for the room starts here; camera off:
            // the camera method is passed an empty URL, an empty speaker name and the teacher
            // role.
            getLiveScreenData(Constants.MULTI_CAMERA, roomId);
        } else {
            //关闭摄像头，通知刷新
            LiveClassRoomManager.getInstance().notifyMethod(m_StreamCamera, "", "", Constants.UserRole.TEACHER);
        }
    }

    /**
     * 拉流操作
     */
    public void getLiveScreenData(int type, long roomId) {
        // Each request builds a new presenter; the user code from UserInfoConfig fills both of the
        // last two parameters.
        getLivePullStreamPresenter().getPullStreamData(type, roomId, UserInfoConfig.getInstance().getUserCode(), UserInfoConfig.getInstance().getUserCode());
    }

    public StreamLineInfo getStreamLineInfo() {
        // Returns the shared object itself, so changes by the caller affect later callbacks.
        return mStreamLineInfo;
    }

    public void setStreamLineInfo(StreamLineInfo streamLineInfo) {
        // Later callbacks write into the new object, so it must not be null: every callback with
        // data dereferences it.
        this.mStreamLineInfo = streamLineInfo;
    }
}
