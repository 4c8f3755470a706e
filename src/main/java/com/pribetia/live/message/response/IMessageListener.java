package com.pribetia.live.message.response;

import com.pribetia.message.sdk.message.MessageBody;

/**
 * 消息回调
 */
public interface IMessageListener {
    /**
     * 消息回调接口
     */
    void onMessageResponse(MessageBody message);
}
