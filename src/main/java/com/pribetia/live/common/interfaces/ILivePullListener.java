/*
 * Receives pull stream results: a full result with its stream type, screen-only or camera-only
 * data, or a failure message.
 */
package com.pribetia.live.common.interfaces;

import com.pribetia.live.model.PullStreamModel;

public interface ILivePullListener {
    void onGetPullStreamSuc(int type, PullStreamModel model);

    void onPullStreamFailed(String message);

    void onGetScreenDataSuc(PullStreamModel model);

    void onGetCameraDataSuc(PullStreamModel model);
}
