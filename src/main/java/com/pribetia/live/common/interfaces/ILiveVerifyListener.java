/*
 * Callbacks for the version check, authentication and join code authentication; both
 * authentication successes deliver a LiveAuthModel, every failure a message string.
 */
package com.pribetia.live.common.interfaces;

import com.pribetia.live.model.LiveAuthModel;

public interface ILiveVerifyListener {
    void versionCheckSuc();

    void versionCheckFail(String errorMessage);

    void authSuc(LiveAuthModel authModel);

    void onFailed(String message);

    void onJoinCodeAuthSuc(LiveAuthModel model);

    void onJoinCodeAuthFail(String message);
}
