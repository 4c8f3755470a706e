/*
 * Holds live video child views and applies lifecycle actions to them in a single pass over the
 * children. Each method checks every child's type, either BztLivePlayView, BztLivePushView or
 * BztWarmPlayView, and calls the matching stop, pause or resume method. resumeMultiPlay and
 * onSwitchSpeaker also read shared state from LiveClassRoomManager and PullInfoConfig to decide
 * whether a camera-tagged play view should restart.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.PullInfoConfig;
import com.pribetia.live.manager.LiveClassRoomManager;

public class MultiVideoView extends LinearLayout {

    public MultiVideoView(Context context) {
        super(context);
    }

    public MultiVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * 页面关闭相关操作
     */
    public void onStop() {

        // Used when the page closes: play views and warm views get stopPlay(true, false), push
        // views stop pushing, and any other child is skipped.
        if (getChildCount() > 0) {
            for (int index = 0; index < getChildCount(); index++) {
                if (getChildAt(index) instanceof BztLivePlayView) {
                    ((BztLivePlayView) getChildAt(index)).stopPlay(true,false);
                } else if (getChildAt(index) instanceof BztLivePushView) {
                    ((BztLivePushView) getChildAt(index)).stopPush();
                } else if (getChildAt(index) instanceof BztWarmPlayView) {
                    ((BztWarmPlayView) getChildAt(index)).stopPlay(true,false);
                }
            }
        }
    }

    /**
     * 恢复播放流
     */
    public void resumeMultiPlay() {
        // Resumes only for a warm-type room or a room whose status is LIVING; any other status
        // returns without touching children.
        if (!LiveClassRoomManager.getInstance().isWarmType() && LiveClassRoomManager.getInstance().getLiveRoomStatus() != Constants.LiveStatus.LIVING) {
            return;
        }
        for (int index = 0; index < getChildCount(); index++) {
            // Only play views that are not already playing are restarted, so a stream that is
            // still running is not started twice.
            if (getChildAt(index) != null && getChildAt(index) instanceof BztLivePlayView && !((BztLivePlayView) getChildAt(index)).isPlaying()) {
                // A camera-tagged stream restarts only while the camera flag is on, while every
                // other play view resumes unconditionally.
                if (((BztLivePlayView) getChildAt(index)).getTag().equals(Constants.CAMERA)) {
                    if (PullInfoConfig.getInstance().isCameraOn) {
                        ((BztLivePlayView) getChildAt(index)).resume();
                        ((BztLivePlayView) getChildAt(index)).start();
                    }
                } else {
                    ((BztLivePlayView) getChildAt(index)).resume();
                    ((BztLivePlayView) getChildAt(index)).start();
                }
            }
            // A warm view only resumes; unlike play views, start() is not called on it.
            if (getChildAt(index) != null && getChildAt(index) instanceof BztWarmPlayView && !((BztWarmPlayView) getChildAt(index)).isPlaying()) {
                ((BztWarmPlayView) getChildAt(index)).resume();
            }
        }
    }

    /**
     * 停止拉流和推流
     */
    public void stopMultiPlay() {
        // Unlike onStop, play views get stopPlay(false, true) and warm views are paused rather
        // than stopped.
        if (getChildCount() > 0) {
            for (int index = 0; index < getChildCount(); index++) {
                if (getChildAt(index) instanceof BztLivePlayView) {
                    ((BztLivePlayView) getChildAt(index)).stopPlay(false,true);
                } else if (getChildAt(index) instanceof BztLivePushView) {
                    ((BztLivePushView) getChildAt(index)).stopPush();
                } else if (getChildAt(index) instanceof BztWarmPlayView) {
                    ((BztWarmPlayView) getChildAt(index)).pausePlay();
                }
            }
        }
    }

    /**
     * 听筒扬声器切换
     */
    public void onSwitchSpeaker(boolean isSpeakerOn) {
        for (int index = 0; index < getChildCount(); index++) {
            // Acts only on the first play view whose tag matches CAMERA ignoring case; a null tag
            // is skipped instead of being compared.
            if (getChildAt(index) instanceof BztLivePlayView && getChildAt(index).getTag() != null
                    && getChildAt(index).getTag().toString().equalsIgnoreCase(Constants.CAMERA)) {
                // Speaker on stops the camera stream. Speaker off either marks the speaker closed
                // when the camera is off, or resumes and starts the stream when it is on.
                if (isSpeakerOn) {
                    ((BztLivePlayView) getChildAt(index)).stopPlay(false,true);
                } else {
                    if (!PullInfoConfig.getInstance().isCameraOn()) {
                        ((BztLivePlayView) getChildAt(index)).setCloseSpeaker(true);
                    } else {
                        ((BztLivePlayView) getChildAt(index)).resume();
                        ((BztLivePlayView) getChildAt(index)).start();
                    }
                }
                // Stops after the first camera view, so any later camera-tagged views are left
                // unchanged.
                break;
            }
        }

    }

}
