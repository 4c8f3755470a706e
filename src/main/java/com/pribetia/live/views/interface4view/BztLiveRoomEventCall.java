/*
 * Callback notified when the class flag turns on or is over.
 */
package com.pribetia.live.views.interface4view;

public interface BztLiveRoomEventCall {
  void onClassFlagOver();

  void onClassFlagOn();
}
