package com.pribetia.life.net.presenter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<T> {
    /**
     * Held weakly, so the presenter never keeps the view alive. getView() may return null.
     */
    private Reference<T> reference;

    public BasePresenter(T view) {
        reference = new WeakReference<>(view);
    }

    public BasePresenter() {
    }

    public T getView() {
        // no view is attached when built with the no-argument constructor
        return reference == null ? null : reference.get();
    }

}
