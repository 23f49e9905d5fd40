/*
 * Answers the timeline's DataSource queries from the shared MediaClipManager taken at
 * construction: total length, the start time for a row, and whether a clip may be placed. Each
 * answer is read from the manager when it is asked for, so none is cached here.
 */
package com.jalralin.track;

import android.content.Context;

import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.bitmap.DataSource;
import com.jalralin.track.config.TimelineLayout;

public abstract class BaseTrackTime implements DataSource {

    private MediaClipManager mClipManager;

    protected BaseTrackTime(Context context) {
        mClipManager = MediaClipManager.getInstance(context);
    }

    @Override
    public long getDuration() {
        return mClipManager.getTotalDuration();
    }

    @Override
    public long getRowTime(int row) {
        // The row number is passed unchanged as the manager's clip-index argument.
        return mClipManager.getClipStartTime(row);
    }

    @Override
    public boolean canPlace(VideoClip clip) {
        // Total duration is read again on every call, so the check reflects clips added or removed
        // after construction.
        return TimelineLayout.isClipBeyond(clip, mClipManager.getTotalDuration());
    }
}
