/*
 * Single callback returning a boolean for a motion-event retry.
 */
package com.pribetia.live.views.interface4view;

public interface ILiveChatMsgListener {
  boolean onMotionEventReTry();
}
