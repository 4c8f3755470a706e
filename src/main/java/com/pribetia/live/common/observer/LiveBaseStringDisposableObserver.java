/*
 * Applies the same error normalisation for observers whose responses are strings. Transport and
 * parse codes become LIVE_NETWORK_ERROR, an invalid-token code broadcasts "liveTokenInvalid"
 * through ObservableManager, and other throwables are wrapped with the network code. The result is
 * then passed to the ResponseThrowable overload.
 */
package com.pribetia.live.common.observer;

import com.pribetia.http.base.BaseStringDisposableObserver;
import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.live.constants.LiveErrorCode;
import com.pribetia.live.manager.ObservableManager;

public abstract class LiveBaseStringDisposableObserver<T extends String> extends BaseStringDisposableObserver<T> {

    @Override
    public void onError(final Throwable e) {
        if (e instanceof ExceptionHandle.ResponseThrowable) {
            ExceptionHandle.ResponseThrowable responseThrowable = (ExceptionHandle.ResponseThrowable) e;
            switch (responseThrowable.code) {
                case ExceptionHandle.UNKNOWN:
                case ExceptionHandle.PARSE_ERROR:
                case ExceptionHandle.NETWORK_ERROR:
                case ExceptionHandle.HTTP_ERROR:
                case ExceptionHandle.SSL_ERROR:
                case ExceptionHandle.TIMEOUT_ERROR:
                    // The original code is overwritten in place.
                    responseThrowable.code = LiveErrorCode.LIVE_NETWORK_ERROR;
                    break;
            }
            // Checked after the mapping above, against the updated code.
            if(responseThrowable.code==LiveErrorCode.LIVE_SERVER_INVALID_TOKEN){
                ObservableManager.getInstance().notifyObserver("liveTokenInvalid","");
            }
            onError(responseThrowable);
        } else {
            onError(new ExceptionHandle.ResponseThrowable(e, LiveErrorCode.LIVE_NETWORK_ERROR));
        }
    }
}
