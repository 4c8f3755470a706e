/*
 * Maps an absolute live-stream timestamp to an offset that skips the gaps between co-hosting (连麦)
 * segments. The constructor copies the segment list and builds an array that alternates segment
 * ranges and gap ranges. getRelativeTime finds the range that holds a timestamp, then subtracts
 * the first segment's start and the length of every gap before it. getTimeSpanList parses
 * "timestamp,duration" strings into the entity list the constructor takes.
 */
package com.pribetia.live.util.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 直播 连麦时间
 */

public class RelativeTimeFormatter {
    /**
     * A separate list, so later adds or removes on the caller's list do not change the ranges.
     */
    private List<TimeSpanEntity> startTimes = new ArrayList<>();
    /**
     * Stays null when no segments are given; otherwise it holds 2n-1 ranges, with segments at even
     * indices and gaps at odd ones.
     */
    private Range[] timeRanges;

    /**
     * @param switchStartTimes 连麦时间段列表
     */
    public RelativeTimeFormatter(List<TimeSpanEntity> switchStartTimes) {
        if (switchStartTimes != null && switchStartTimes.size() > 0) {
            startTimes.addAll(switchStartTimes);
        }
        if (startTimes.size() > 0) {
            // n segments leave n-1 gaps between them, so 3 segments give 5 slots.
            timeRanges = new Range[(startTimes.size() * 2) - 1];
            initTimeRanges();
        }
    }

    /**
     * 根据直播绝对时间，返回连麦时间段去除关闭视频时间后的偏移时间 偏移时间是剔除连麦关闭后的时间
     *
     * @param timestamp 直播绝对时间
     * @return 处理后的时间戳
     */
    public long getRelativeTime(long timestamp) {
        // With no ranges, or a first start of zero or below, the timestamp is returned unchanged.
        if (timeRanges != null && timeRanges.length > 0 && timeRanges[0] != null && timeRanges[0].getStart() > 0) {
            int sure = -1;
            for (int i = 0; i < timeRanges.length; i++) {
                if (timeRanges[i] != null) {
                    // Both bounds are inclusive, and the first matching range wins.
                    if (timestamp >= timeRanges[i].getStart() && timestamp <= timeRanges[i].getEnd()) {
                        sure = i;
                        break;
                    }
                }
            }
            // Gaps run from one segment's end+1 to the next start-1, so for ordered,
            // non-overlapping segments no match means the timestamp lies before the first segment
            // or after the last.
            if (sure == -1) {
                Range fRange = timeRanges[0];
                Range lRange = timeRanges[timeRanges.length - 1];
                if (timestamp < fRange.getStart()) {
                    return 0;
                } else {
                    // After the last segment the result is clamped to that segment's end. Example:
                    // segments (100, 50) and (300, 20) give [100,150], gap [151,299] and
                    // [300,320]; timestamp 400 returns 320 - 148 - 100 = 72.
                    return (lRange.getEnd() - getUnavailableSumBefore(timeRanges.length - 1)) - fRange.getStart();
                }
            } else {
                Range range = timeRanges[sure];
                if (range.isAvailable()) {
                    // With the same ranges, 310 falls in index 2, giving 310 - 148 - 100 = 62.
                    return (timestamp - getUnavailableSumBefore(sure)) - timeRanges[0].getStart();
                } else {
                    // Inside a gap the offset freezes at the previous segment's end, so 200
                    // returns 150 - 0 - 100 = 50. Gaps sit only at odd indices, so sure - 1 is
                    // never negative.
                    return (timeRanges[sure - 1].getEnd() - getUnavailableSumBefore(sure - 1)) - timeRanges[0].getStart();
                }
            }
        } else {
            return timestamp;
        }
    }

    /**
     * 求时间片索引之前的连麦关闭的时间总和
     */
    private long getUnavailableSumBefore(int sure) {
        long sum = 0;
        if (timeRanges != null && timeRanges.length > 0) {
            // Sums end - start for each gap below index sure; with inclusive bounds this is one
            // less than the number of values the gap covers.
            for (int i = 0; i < sure; i++) {
                Range range = timeRanges[i];
                if (range != null && !range.isAvailable()) {
                    sum += (range.getEnd() - range.getStart());
                }
            }
        }
        return sum;
    }


    /**
     * 根据连麦当时的开始时间以及持续时间，生成时间片集合
     */
    private void initTimeRanges() {
        int size = startTimes.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                long start = startTimes.get(i).getTimestamp();
                long duration = startTimes.get(i).getDuration();
                Range range = new Range();
                range.setAvailable(true);
                range.setStart(start);
                // The segment's end is start + duration, inclusive.
                long end = start + duration;
                range.setEnd(end);
                timeRanges[i * 2] = range;
                if (i < size - 1) {
                    long nextStart = startTimes.get(i + 1).getTimestamp();
                    Range range1 = new Range();
                    range1.setAvailable(false);
                    // The gap begins right after this segment and ends right before the next one,
                    // so consecutive ranges leave no value uncovered.
                    range1.setStart(end + 1);
                    range1.setEnd(nextStart - 1);
                    timeRanges[i * 2 + 1] = range1;
                }
            }
        }
    }

    /**
     * 根据直播时间戳与时间长度的字符信息，返回直播时间段列表
     *
     * @param switchStartTimes 直播时间戳与时间长度的字符信息列表
     */
    public static List<TimeSpanEntity> getTimeSpanList(List<String> switchStartTimes) {
        List<TimeSpanEntity> list;
        // A null input gives null, not an empty list.
        if (switchStartTimes == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            for (String startTime : switchStartTimes) {
                try {
                    TimeSpanEntity entity = new TimeSpanEntity();
                    String[] split = startTime.split(",");
                    // Only the first two comma-separated parts are read. With fewer than two, the
                    // entity is still added, but its timestamp and duration are never set.
                    if (split.length > 1) {
                        entity.setTimestamp(Long.parseLong(split[0]));
                        entity.setDuration(Long.parseLong(split[1]));
                    }
                    list.add(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
