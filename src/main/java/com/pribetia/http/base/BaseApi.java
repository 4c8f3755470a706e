package com.pribetia.http.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the requests a biz object started, so that they can be cancelled together.
 */
public class BaseApi {

    private final CompositeDisposable requests = new CompositeDisposable();

    public void addRequest(Disposable disposable) {
        requests.add(disposable);
    }

    public void clearRequest() {
        requests.clear();
    }
}
