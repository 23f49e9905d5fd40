/*
 * Holds the metadata of one media file for clips and drafts, saved by Gson under short keys,
 * except the transient load time. Sizes are stored as decoded, and getVideoWidth and
 * getVideoHeight swap them for a rotation of 90 or 270 degrees, which is what VideoClip2.getWidth
 * passes on. The length is kept in seconds and turned into microseconds by
 * VideoClip2.initDuration. setFallback marks a file as an image without video, isValid decides
 * whether an entry is usable, and several getters are aliases of one field.
 */
package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * What is known about a media file: its path, size, rotation and length (in seconds, as the
 * engine reports it), and whether it holds video and audio. The engine (VideoEditor) fills it in;
 * images read without the engine are marked as fallback.
 */
public class VideoFileInfo {
    @SerializedName("VFI_1")
    private String path;
    @SerializedName("VFI_2")
    private int width;
    @SerializedName("VFI_3")
    private int height;
    @SerializedName("VFI_4")
    private int rotation;
    @SerializedName("VFI_5")
    private double durationSeconds;
    @SerializedName("VFI_6")
    private double aspectRatio;
    @SerializedName("VFI_7")
    private String codec;
    /**
     * Defaults to true, so a file counts as video until setHasVideo(false) or setFallback(true).
     */
    @SerializedName("VFI_8")
    private boolean hasVideo = true;
    @SerializedName("VFI_9")
    private boolean hasAudio;
    /**
     * Null means the audio is read from path; see getAudioPath.
     */
    @SerializedName("VFI_10")
    private String audioPath;
    @SerializedName("VFI_11")
    private boolean image;
    @SerializedName("VFI_12")
    private double startOffsetSeconds;
    @SerializedName("VFI_13")
    private boolean fallback;
    /**
     * Defaults to true; isValid is what reads it.
     */
    @SerializedName("VFI_14")
    private boolean supported = true;
    @SerializedName("VFI_15")
    private int targetSize;
    @SerializedName("VFI_16")
    private String playbackSource;
    @SerializedName("VFI_17")
    private double frameRate;
    /**
     * Gson skips this transient field, so it is 0 again after a draft is loaded.
     */
    private transient long loadTimeMillis;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return path;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    /** Folder that holds the file. */
    public String getDirectory() {
        // "/sdcard/DCIM/a.mp4" gives "/sdcard/DCIM"; a bare file name has no parent and gives
        // null.
        return path == null ? null : new File(path).getParent();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Width as displayed: width and height swap for a rotation of 90 or 270 degrees. */
    public int getVideoWidth() {
        // 1920x1080 with rotation 90 gives width 1080 and height 1920, since 90 % 180 is not 0;
        // -90 swaps too.
        return rotation % 180 == 0 ? width : height;
    }

    public int getVideoHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    public int getVideoRotation() {
        return rotation;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    /** True for a file with a video stream (not an image). */
    public boolean isVideo() {
        // An entry marked as image is never video, even while hasVideo is still true.
        return hasVideo && !image;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** Length in seconds. */
    public double getDuration() {
        return durationSeconds;
    }

    public double getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(double durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public double getVideoDuration() {
        return durationSeconds;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getAudioPath() {
        // Without a separate audio file the media file's own path is returned.
        return audioPath != null ? audioPath : path;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public double getStartOffsetSeconds() {
        return startOffsetSeconds;
    }

    public void setStartOffsetSeconds(double startOffsetSeconds) {
        this.startOffsetSeconds = startOffsetSeconds;
    }

    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
        // Only true forces image and clears hasVideo; setting false later leaves both as they
        // were.
        if (fallback) {
            image = true;
            hasVideo = false;
        }
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    /** A file is usable when it is supported and has a path and a positive size. */
    public boolean isValid() {
        // A 0x0 entry or one with a null path is rejected even when supported.
        return supported && path != null && width > 0 && height > 0;
    }

    /** Longest side frames are decoded at for thumbnails; 0 means the file's own size. */
    public int getTargetSize() {
        return targetSize;
    }

    public void setTargetSize(int targetSize) {
        this.targetSize = targetSize;
    }

    public String getPlaybackSource() {
        return playbackSource;
    }

    public void setPlaybackSource(String playbackSource) {
        this.playbackSource = playbackSource;
    }

    public void setLoadTimeMillis(long loadTimeMillis) {
        this.loadTimeMillis = loadTimeMillis;
    }

    public long getLoadTimeMillis() {
        return loadTimeMillis;
    }

    @Override
    public String toString() {
        // Reports the duration in seconds and omits the audio path, offset and fallback state.
        return "path=" + path + ", size=" + width + "x" + height + ", rotation=" + rotation
                + ", duration=" + durationSeconds + "s, codec=" + codec + ", video=" + hasVideo
                + ", audio=" + hasAudio;
    }
}
