/*
 * Empty marker type; the listener implementations scan its implementers' public methods for event
 * annotations.
 */
package com.pribetia.live.common.interfaces;

public interface RoomEventObserver {
}
