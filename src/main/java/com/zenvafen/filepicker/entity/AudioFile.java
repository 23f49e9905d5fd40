/*
 * Audio entry that adds a duration to MediaFile; the copy constructor copies the base fields, then
 * the duration, and accepts a null source.
 */
package com.zenvafen.filepicker.entity;

public class AudioFile extends MediaFile {
    private long mDuration;

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public AudioFile() {
    }

    public AudioFile(AudioFile orig) {
        super(orig);
        if (orig == null) {
            return;
        }
        mDuration = orig.mDuration;
    }
}
