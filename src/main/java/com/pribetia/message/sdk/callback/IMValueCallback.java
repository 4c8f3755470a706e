/*
 * Completion callback that carries a result of type T on success, or an error code and message.
 */
package com.pribetia.message.sdk.callback;

public interface IMValueCallback<T> {
    void onSuccess(T t);

    void onError(int errCode, String errMsg);
}
