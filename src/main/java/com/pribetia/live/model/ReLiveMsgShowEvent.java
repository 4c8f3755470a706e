package com.pribetia.live.model;

/**
 * Posted as playback moves: the chat and member lists show what happened up to endTime (ms).
 */
public class ReLiveMsgShowEvent {
    private final long endTime;

    public ReLiveMsgShowEvent(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
