/*
 * Callback pair for room info: a RoomInfoEntity or a failure message.
 */
package com.pribetia.live.common.interfaces;

import com.pribetia.live.model.RoomInfoEntity;

public interface IRoomInfoListener {
    void getRoomInfoSuc(RoomInfoEntity entity);

    void getRoomInfoFail(String message);
}
