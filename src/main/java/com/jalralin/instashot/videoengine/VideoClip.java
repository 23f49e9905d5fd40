package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every item placed on the timeline (graphic items, audio, effects, media clips). All
 * times are in microseconds. startTime is where the item begins on the timeline, and
 * cutStartTime..cutEndTime is the part of its source that is used, so the item covers
 * startTime..startTime + (cutEndTime - cutStartTime) on the timeline. row and column place the
 * item in the track panel; -1 means not placed yet.
 */
public class VideoClip {
    @SerializedName("VC_1")
    public int row = -1;
    @SerializedName("VC_2")
    public int column = -1;
    @SerializedName("VC_3")
    public int layer;
    @SerializedName("VC_4")
    public int priority;
    @SerializedName("VC_5")
    public long startTime;
    @SerializedName("VC_6")
    public long cutStartTime;
    @SerializedName("VC_7")
    public long cutEndTime;
    @SerializedName("VC_8")
    public boolean selected;
    /** Position of the item in its list; not saved. */
    public transient int index = -1;

    public long getStartTime() {
        return startTime;
    }

    /** Length of the item on the timeline. */
    public long getDuration() {
        return cutEndTime - cutStartTime;
    }

    /** Sets the length on the timeline by moving the cut end. */
    public void setDuration(long duration) {
        cutEndTime = cutStartTime + duration;
    }

    public long getEndTime() {
        return getStartTime() + getDuration();
    }

    public void copyClipFrom(VideoClip clip) {
        row = clip.row;
        column = clip.column;
        layer = clip.layer;
        priority = clip.priority;
        startTime = clip.startTime;
        cutStartTime = clip.cutStartTime;
        cutEndTime = clip.cutEndTime;
        selected = clip.selected;
        index = clip.index;
    }
}
