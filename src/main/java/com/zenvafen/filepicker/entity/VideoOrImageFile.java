/*
 * Wraps either an ImageFile or a VideoFile so images and videos can sit in one list. isImage is
 * true exactly when an image is set. Duration and selection are forwarded to the wrapped file, and
 * images report a duration of 0. The typed constructors copy the base fields from the wrapped file
 * and keep a reference to it rather than a copy.
 */
package com.zenvafen.filepicker.entity;

public class VideoOrImageFile extends MediaFile {
    private ImageFile mImageFile;
    private VideoFile mVideoFile;

    public ImageFile getImageFile() {
        return mImageFile;
    }

    public VideoFile getVideoFile() {
        return mVideoFile;
    }

    public void setDuration(long duration) {
        if (mVideoFile != null) {
            mVideoFile.setDuration(duration);
        }
    }

    public long getDuration() {
        if (isImage()) {
            return 0;
        }
        // Reached only when no image is set, so a video must be set here.
        return mVideoFile.getDuration();
    }

    public boolean isImage() {
        return mImageFile != null;
    }

    public void setImageFile(ImageFile imageFile) {
        mImageFile = imageFile;
    }

    @Override
    public boolean isSelected() {
        if (isImage()) {
            return mImageFile.isSelected();
        } else {
            return mVideoFile.isSelected();
        }
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Sets both the wrapper's own flag and the wrapped file's flag, while isSelected reads
        // only the wrapped one.
        super.setSelected(isSelected);
        if (isImage()) {
            mImageFile.setSelected(isSelected);
        } else {
            mVideoFile.setSelected(isSelected);
        }
    }

    public void setVideoFile(VideoFile videoFile) {
        mVideoFile = videoFile;
    }

    public VideoOrImageFile() {
    }

    public VideoOrImageFile(ImageFile orig) {
        super(orig);
        if (orig == null) {
            return;
        }
        mImageFile = orig;
    }

    public VideoOrImageFile(VideoFile orig) {
        super(orig);
        if (orig == null) {
            return;
        }
        mVideoFile = orig;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // An ImageFile or VideoFile argument is compared by path against the matching wrapped
        // file, so a list of wrappers can find the entry for a raw file. Another wrapper or a
        // plain MediaFile falls back to path equality.
        if (obj instanceof ImageFile) {
            MediaFile mediaFile = getImageFile();
            if (mediaFile != null && mediaFile.equals(obj)) {
                return true;
            }
        } else if (obj instanceof VideoFile) {
            MediaFile mediaFile = getVideoFile();
            if (mediaFile != null && mediaFile.equals(obj)) {
                return true;
            }
        } else {
            return super.equals(obj);
        }
        return false;
    }
}
