/*
 * Callback for exiting a live room and for being in it.
 */
package com.pribetia.live.views.interface4view;

public interface BztLiveExitCall {
  void onExitBztLive();

  void onInRoom();
}
