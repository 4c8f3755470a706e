package com.pribetia.live.util;

import com.pribetia.live.common.event.BaseOperation;

import java.util.ArrayList;
import java.util.List;

/** The room operations still waiting for their answer: enqueued when started, dequeued when answered. */
public class LiveRoomOperationCheckManager {

    private static final LiveRoomOperationCheckManager INSTANCE = new LiveRoomOperationCheckManager();

    private final List<BaseOperation> pending = new ArrayList<>();

    public static LiveRoomOperationCheckManager getInstance() {
        return INSTANCE;
    }

    /** Adds the operation, replacing the same one waiting already. */
    public synchronized void enqueue(BaseOperation operation) {
        pending.remove(operation);
        pending.add(operation);
    }

    public synchronized void dequeue(BaseOperation operation) {
        pending.remove(operation);
    }
}
