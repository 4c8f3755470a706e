/*
 * One-method callback, controlView, with no arguments or result.
 */
package com.pribetia.live.views.interface4view;

public interface ISendChatCall {

  void controlView();
}
