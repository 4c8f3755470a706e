/*
 * Callback pair for join code checks: the code detail entity on success, a message on failure.
 */
package com.pribetia.live.common.interfaces;

import com.pribetia.live.model.RoomJoinCodeDetailEntity;

public interface IJoinCodeCheckListener {
    void onCheckJoinCodeSuc(RoomJoinCodeDetailEntity entity);

    void onCheckJoinCodeFail(String message);
}
