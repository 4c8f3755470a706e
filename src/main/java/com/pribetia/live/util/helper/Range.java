package com.pribetia.live.util.helper;

/**
 * A stretch of live time from start to end (both inclusive): available while streamed, or a gap.
 */
public class Range {
    private long start;
    private long end;
    private boolean available;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
