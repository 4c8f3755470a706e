/*
 * A process-wide singleton that subscribes an RxJava 2 Observable on the io scheduler and delivers
 * its events to the given observer on the Android main thread. The Disposable returned is the
 * observer itself; a caller can pass it to BaseApi.addRequest to cancel it later.
 */
package com.pribetia.http;

import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.http.base.BaseStringDisposableObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a request off the main thread and hands its result to the observer on the main thread.
 */
public class BztHttp {

    private static final BztHttp INSTANCE = new BztHttp();

    public static BztHttp getInstance() {
        return INSTANCE;
    }

    public <T> Disposable request(Observable<T> observable, BaseDisposableObserver<T> observer) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }

    /**
     * Uses the same scheduling as request, for observers that take the raw string body.
     */
    public <T extends String> Disposable requestStringResponse(Observable<T> observable, BaseStringDisposableObserver<T> observer) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }
}
