/*
 * Callback pair for loading chat history: a ChatMsgListEntity or a failure message.
 */
package com.pribetia.live.common.interfaces;

import com.pribetia.live.model.ChatMsgListEntity;

public interface IHistoryMsgListener {
    void getHistoryMsgSuc(ChatMsgListEntity entity);

    void getHistoryMsgFail(String message);
}
