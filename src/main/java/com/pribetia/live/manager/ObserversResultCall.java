/*
 * Callback that ObservableManager.notifyObserver invokes with the flag and parameters; its return
 * value becomes the notify result.
 */
package com.pribetia.live.manager;

public interface ObserversResultCall<Result, Param> {

    public Result resultCall(String flag, Param... param);
}
