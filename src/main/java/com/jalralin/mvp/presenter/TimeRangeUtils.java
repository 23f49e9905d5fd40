package com.jalralin.mvp.presenter;

import android.util.Pair;

import com.jalralin.instashot.common.MediaClip;

public class TimeRangeUtils {
    /**
     * The used part of the clip's source, (start, end) in µs.
     */
    public static Pair<Long, Long> emptyTimeRange(MediaClip mediaClip) {
        return new Pair<>(mediaClip.getStartTime(), mediaClip.getEndTime());
    }
}
