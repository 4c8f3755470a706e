package com.pribetia.live.common.interfaces;

/**
 * The same methods as the start of ILiveMessageListener, without the chat or join callbacks.
 */
public interface ILiveMsgListener {
    //mic invite
    void micInviteCallSuc();

    void micInviteCallFail();

    //hand up
    void handUpSuc();

    void handUpFail();

    //device
    void sendDeviceSuccess();

    void sendDeviceFail();

    //mic connect success
    void micConnectSuc();

    void micConnectFail(String result, boolean isTickOut);
}
