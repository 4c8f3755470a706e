package com.pribetia.message.sdk.message;

import java.util.List;

/**
 * Sends custom messages (a MessageBody as JSON) to groups through the current engine.
 */
public interface BIMMessageManager {

    void sendCustomMessage(String messageJson, boolean sendToSelfGroup, String groupId);

    void sendBatchCustomMessage(String messageJson, boolean sendToSelfGroup, List<String> groupIds);
}
