package com.jalralin.instashot.data;

import com.jalralin.instashot.videoengine.VideoClip2;

import java.util.List;

/**
 * The video clips read from a project file with the trim range and flags saved next to them;
 * clipList stays null when the clips cannot be read.
 */
public class MediaClipData {
    public double trimStart;
    public double trimEnd;
    public boolean positionMode;
    public boolean muted;
    public List<VideoClip2> clipList;
}
