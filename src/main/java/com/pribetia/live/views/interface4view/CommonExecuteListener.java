/*
 * Generic single-method callback that hands a result of type T to the listener.
 */
package com.pribetia.live.views.interface4view;

public interface CommonExecuteListener<T> {
  void executeResult(T t);
}
