/*
 * Video entry that adds a duration and a thumbnail string to MediaFile.
 */
package com.zenvafen.filepicker.entity;

public class VideoFile extends MediaFile {
    private long mDuration;
    private String mThumbnail;

    public long getDuration() {
        return mDuration;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public VideoFile() {
    }

    /**
     * super copies the shared fields. A null source leaves everything at its default; otherwise
     * the duration and the thumbnail reference are copied too.
     */
    public VideoFile(VideoFile video) {
        super(video);
        if (video == null) {
            return;
        }
        mDuration = video.mDuration;
        mThumbnail = video.mThumbnail;
    }
}
