package com.pribetia.sdk.bztwebview.command;

/** Hands a command's result back to the page that called it. */
public interface ResultBack {
    void onResult(int status, String action, Object result);
}
