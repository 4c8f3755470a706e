package com.pribetia.live.util.helper;

/**
 * One streamed span of a recording: its start time and its length, in milliseconds.
 */
public class TimeSpanEntity {
    private long timestamp;
    private long duration;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
