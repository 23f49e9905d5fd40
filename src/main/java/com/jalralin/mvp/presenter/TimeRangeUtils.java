package com.jalralin.mvp.presenter;

import android.util.Pair;

import com.jalralin.instashot.common.MediaClip;

public class TimeRangeUtils {
    /**
     * Always (0, 0); the clip is ignored.
     */
    public static Pair<Long, Long> emptyTimeRange(MediaClip mediaClip) {
        return new Pair<>(0L, 0L);
    }
}
