/*
 * Normalises request errors into live-module codes before subclass handlers see them. The generic
 * unknown, parse, network, HTTP, SSL and timeout codes all collapse into LIVE_NETWORK_ERROR. An
 * invalid-token code also notifies "liveTokenInvalid" observers. Errors that are not
 * ResponseThrowable are wrapped as network errors, then everything goes to the ResponseThrowable
 * overload.
 */
package com.pribetia.live.common.observer;

import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.http.base.BaseEntity;
import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.live.constants.LiveErrorCode;
import com.pribetia.live.manager.ObservableManager;

public abstract class LiveBaseDisposableObserver<T extends BaseEntity> extends BaseDisposableObserver<T> {

    @Override
    public void onError(final Throwable e) {
        if (e instanceof ExceptionHandle.ResponseThrowable) {
            ExceptionHandle.ResponseThrowable responseThrowable = (ExceptionHandle.ResponseThrowable) e;
            // Codes not listed here, such as server-side codes, pass through unchanged.
            switch (responseThrowable.code) {
                case ExceptionHandle.UNKNOWN:
                case ExceptionHandle.PARSE_ERROR:
                case ExceptionHandle.NETWORK_ERROR:
                case ExceptionHandle.HTTP_ERROR:
                case ExceptionHandle.SSL_ERROR:
                case ExceptionHandle.TIMEOUT_ERROR:
                    // The code is rewritten on the same throwable, not on a copy.
                    responseThrowable.code = LiveErrorCode.LIVE_NETWORK_ERROR;
                    break;
            }
            // This runs after the remapping, so it compares the mapped code.
            if(responseThrowable.code==LiveErrorCode.LIVE_SERVER_INVALID_TOKEN){
                ObservableManager.getInstance().notifyObserver("liveTokenInvalid","");
            }
            onError(responseThrowable);
        } else {
            onError(new ExceptionHandle.ResponseThrowable(e, LiveErrorCode.LIVE_NETWORK_ERROR));
        }
    }
}
