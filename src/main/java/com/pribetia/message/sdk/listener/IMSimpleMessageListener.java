package com.pribetia.message.sdk.listener;

import com.pribetia.message.sdk.message.IMMessage;

/**
 * Receives the messages other users send, converted to the SDK's IMMessage.
 */
public interface IMSimpleMessageListener {
    void onRecvMessage(IMMessage message);
}
