/*
 * Unlike BaseDisposableObserver, this passes every value to onSuccess without checking an
 * envelope; ExceptionHandle turns errors into a ResponseThrowable.
 */
package com.pribetia.http.base;

import android.util.Log;

import com.pribetia.http.rx.errorhandler.ExceptionHandle;

import io.reactivex.observers.DisposableObserver;

/**
 * Hands a plain string response to onSuccess; a transport error arrives at
 * onError(ResponseThrowable).
 */
public abstract class BaseStringDisposableObserver<T extends String> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onError(ExceptionHandle.handleException(e));
    }

    /**
     * Override this overload to react to failures; by default it only logs the code and message.
     */
    public void onError(ExceptionHandle.ResponseThrowable e) {
        Log.w("BztHttp", "request failed: " + e.code + " " + e.message);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);
}
