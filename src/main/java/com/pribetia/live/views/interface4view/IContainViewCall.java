/*
 * Container callbacks for swapping a main view at a position, closing mic push, an online notice
 * and switching the speaker.
 */
package com.pribetia.live.views.interface4view;

import android.view.View;

public interface IContainViewCall {
  void swapMainView(View mMainView, int position);

  void closeMicPush();

  void onlineSucNotice(boolean isNetwork);

  void onSwitchSpeaker(boolean isOpenSpeaker);
}
