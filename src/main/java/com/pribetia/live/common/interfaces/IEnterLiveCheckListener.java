/*
 * Callback pair for the enter-room check: the entity on success, a message on failure.
 */
package com.pribetia.live.common.interfaces;

import com.pribetia.live.model.LiveEnterRoomCheckEntity;

public interface IEnterLiveCheckListener {
    void getCheckInfoSuc(LiveEnterRoomCheckEntity entity);

    void getCheckInfoFail(String message);
}
