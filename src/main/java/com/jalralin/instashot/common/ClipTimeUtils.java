package com.jalralin.instashot.common;

/**
 * Conversions between a time inside a range and its place in the range as a fraction (0 at the
 * start, 1 at the end). Times are in microseconds.
 */
public class ClipTimeUtils {
    /** Time at the given fraction of start..end, e.g. 0.25 of 0..4000000 is 1000000. */
    public static long progressToTime(long start, long end, double progress) {
        return start + (long) ((end - start) * progress);
    }

    /** Fraction of start..end at which time lies; 0 for an empty range. */
    public static float timeToProgress(long time, long start, long end) {
        if (end <= start) {
            return 0f;
        }
        return (float) ((double) (time - start) / (end - start));
    }

    public static long getTimeAtProgress(long start, long end, double progress) {
        return progressToTime(start, end, progress);
    }

    public static long getTimeAtRatio(long start, long end, double ratio) {
        return progressToTime(start, end, ratio);
    }

    public static long getTimeFromProgress(long start, long end, double progress) {
        return progressToTime(start, end, progress);
    }

    public static long ratioToTime(long start, long end, double ratio) {
        return progressToTime(start, end, ratio);
    }

    public static float getRatioOfTime(long time, long start, long end) {
        return timeToProgress(time, start, end);
    }

    public static float getProgressFromTime(long time, long start, long end) {
        return timeToProgress(time, start, end);
    }

    public static float timeToRatio(long time, long start, long end) {
        return timeToProgress(time, start, end);
    }

    public static float computeRatio(long time, long start, long end) {
        return timeToProgress(time, start, end);
    }
}
