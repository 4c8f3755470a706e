package com.pribetia.live.common.interfaces;

/**
 * Outcomes of live messaging actions: the same methods as ILiveMsgListener plus chat and user-join
 * callbacks, with no shared supertype.
 */
public interface ILiveMessageListener {
    //mic invite
    void micInviteCallSuc();

    void micInviteCallFail();

    //hand up
    void handUpSuc();

    void handUpFail();

    //device
    void sendDeviceSuccess();

    void sendDeviceFail();

    //chat
    void sendChatSuc(String str);

    void sendChatFail(String str);

    //mic connect success
    void micConnectSuc();

    void micConnectFail(String result, boolean isTickOut);

    //user join success
    void userJoinSuc(long user, boolean isTeacher);

    void userJoinFail();
}
