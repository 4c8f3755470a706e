/*
 * Stand-in for Netease NIM (com.netease.nimlib.sdk), which is not served (only 3.2.0, without these
 * classes): only the members the project calls, working against the stand-in IM service through
 * ImConnection.
 */
package com.netease.nimlib.sdk;

/**
 * The pending result of a request; the callback gets it once both are there.
 */
public class InvocationFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private int code;
    private T result;

    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        fire();
    }

    synchronized void complete(int code, T result) {
        this.done = true;
        this.code = code;
        this.result = result;
        fire();
    }

    private void fire() {
        if (!done || callback == null) {
            return;
        }
        RequestCallback<T> c = callback;
        callback = null;
        if (code == 200) {
            c.onSuccess(result);
        } else {
            c.onFailed(code);
        }
    }
}
