/*
 * Gives each presenter a context and a fixed pool of three threads; onDestroy stops the pool at
 * once and clears both fields.
 */
package com.pribetia.live.presenter;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BasePresenter {
    protected Context context;

    protected ExecutorService dbExecutorService; //db操作线程池

    public BasePresenter(Context context) {
        this.context = context;
        dbExecutorService = Executors.newFixedThreadPool(3);
    }

    public void onDestroy() {
        if (null != dbExecutorService && !dbExecutorService.isShutdown()) {
            // shutdownNow interrupts running tasks and drops any queued ones.
            dbExecutorService.shutdownNow();
            dbExecutorService = null;
        }
        context = null;
    }
}
