package com.jalralin.instashot.videoengine;

/**
 * Path, length and audio codec of a media file as read by the engine
 * (VideoEditor.getVideoClipInfo). The duration is in microseconds.
 */
public class VideoClipInfo {
    private String path;
    private double duration;
    private String codec;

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

    /** Codec of the file's audio track (e.g. "aac"), or null when it has none. */
    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }
}
