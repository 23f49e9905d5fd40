package com.jalralin.instashot.player;

/**
 * Stand-in for the video engine's frame notice: the timeline time of a decoded frame and the
 * surface holders of the clip shown (and of the next clip while a transition overlaps both).
 */
public class FrameInfo {
    private final SurfaceHolder firstSurfaceHolder;
    private final SurfaceHolder secondSurfaceHolder;
    private long timestamp;

    public FrameInfo(SurfaceHolder first, SurfaceHolder second, long timestamp) {
        this.firstSurfaceHolder = first;
        this.secondSurfaceHolder = second;
        this.timestamp = timestamp;
    }

    public SurfaceHolder getFirstSurfaceHolder() {
        return firstSurfaceHolder;
    }

    public SurfaceHolder getSecondSurfaceHolder() {
        return secondSurfaceHolder;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
