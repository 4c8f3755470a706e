package com.pribetia.http.base;

import android.util.Log;

import com.pribetia.http.rx.errorhandler.ExceptionHandle;

import io.reactivex.observers.DisposableObserver;

/**
 * Hands a successful response to onSuccess; a transport error or a response whose envelope
 * is not successful arrives at onError(ResponseThrowable) with its code and message.
 */
public abstract class BaseDisposableObserver<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        if (t instanceof BaseEntity && !((BaseEntity) t).isResponseSuccess()) {
            BaseEntity entity = (BaseEntity) t;
            onError((Throwable) new ExceptionHandle.ResponseThrowable(new Exception(entity.getMsg()), entity.getCode(), entity.getMsg()));
            return;
        }
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onError(ExceptionHandle.handleException(e));
    }

    public void onError(ExceptionHandle.ResponseThrowable e) {
        Log.w("BztHttp", "request failed: " + e.code + " " + e.message);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);
}
