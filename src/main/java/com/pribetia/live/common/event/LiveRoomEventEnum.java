/*
 * Event kinds that LiveRoomEvents annotations attach to observer methods.
 */
package com.pribetia.live.common.event;

public enum LiveRoomEventEnum {
    STREAM_SCREEN,
    STREAM_CAMERA,
    IMG_CAMERA,
    MEMBER_UPDATE,
    OUT_ROOM,
}
