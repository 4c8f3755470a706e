package com.pribetia.message.sdk.message;

import com.pribetia.message.sdk.BIMManager;
import com.pribetia.message.sdk.engine.IMessageEngine;

import java.util.List;

/**
 * Sends through the engine BIMManager holds; before initSDK nothing is sent. The flag tells
 * whether the caller's own group is meant; every listed group gets the message either way.
 */
public class BIMMessageManagerImpl implements BIMMessageManager {

    private static final BIMMessageManagerImpl INSTANCE = new BIMMessageManagerImpl();

    public static BIMMessageManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void sendCustomMessage(String messageJson, boolean sendToSelfGroup, String groupId) {
        IMessageEngine engine = BIMManager.getInstance().getMessageEngine();
        if (engine == null) {
            return;
        }
        IMMessage message = new IMMessage();
        message.setElemType(2);
        message.setMessageType(2);
        message.setTarget(groupId);
        message.setMessageBody(messageJson);
        engine.sendMessage(message, null);
    }

    @Override
    public void sendBatchCustomMessage(String messageJson, boolean sendToSelfGroup, List<String> groupIds) {
        if (groupIds == null) {
            return;
        }
        for (String groupId : groupIds) {
            sendCustomMessage(messageJson, sendToSelfGroup, groupId);
        }
    }
}
