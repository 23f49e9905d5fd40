package com.jalralin.instashot.videoengine;

/**
 * Path and length of a media file as read by the engine (VideoEditor.getVideoClipInfo). The
 * duration is in microseconds.
 */
public class VideoClipInfo {
    private String path;
    private double duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
