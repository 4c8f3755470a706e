package com.pribetia.live.common.observer;

import com.pribetia.http.base.BaseStringDisposableObserver;
import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.live.manager.ObservableManager;

public abstract class LiveBaseStringDisposableObserver<T extends String> extends BaseStringDisposableObserver<T> {

    @Override
    public void onError(final Throwable e) {
        if (e instanceof ExceptionHandle.ResponseThrowable) {
            ExceptionHandle.ResponseThrowable responseThrowable = (ExceptionHandle.ResponseThrowable) e;
            // Codes 1000-1003, 1005 and 1006 become 300100001 on this same instance. 1004 passes
            // through unchanged.
            switch (responseThrowable.code) {
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                case 1005:
                case 1006:
                    responseThrowable.code = 300100001;
                    break;
            }
            // Runs after remapping. Only 700100004 sends "liveTokenInvalid".
            if(responseThrowable.code==700100004){
                ObservableManager.getInstance().notifyObserver("liveTokenInvalid","");
            }
            // Dispatches to the ResponseThrowable overload.
            onError(responseThrowable);
        } else {
            // Non-response errors are wrapped with 300100001.
            onError(new ExceptionHandle.ResponseThrowable(e, 300100001));
        }
    }
}
