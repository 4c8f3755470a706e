package com.pribetia.message.sdk.listener;

/**
 * Connection events of the IM engine, fanned out to every listener that was added.
 */
public interface IMSDKListener {
    void onConnecting();

    void onConnectSuccess();

    void onConnectFailed(int code, String error);

    void onKickedOffline();

    void onUserTokenExpired();
}
