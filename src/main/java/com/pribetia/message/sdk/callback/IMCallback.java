/*
 * Completion callback for operations without a result value: success, or an error code and
 * message.
 */
package com.pribetia.message.sdk.callback;

public interface IMCallback {
    void onSuccess();

    void onError(int errCode, String errMsg);
}
