/*
 * Wraps one picked media file with a tag, a selection flag that starts true, and an optional
 * attached clip. Both the constructor and setFile unwrap a combined video-or-image entry into its
 * concrete image or video file before storing it, so getFile returns the inner file and not the
 * wrapper. equals compares against plain media files by delegating to the stored file, so a list
 * of items can be searched with a file.
 */
package com.jalralin.cart;

import com.jalralin.instashot.common.MediaClip;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

public class SelectionItem<T extends MediaFile> {
    /**
     * Marked transient, so Java serialization leaves the file out and keeps only the tag, flag and
     * clip.
     */
    private transient T file;
    private String tag;

    private boolean selected;

    private MediaClip clip;

    /**
     * A combined entry is unwrapped by its isImage flag; any other file, null included, is stored
     * as given, whereas setFile stores null for anything that is not a video, image or combined
     * entry.
     */
    public SelectionItem(T file, String tag) {
        if (file instanceof VideoOrImageFile) {
            VideoOrImageFile videoOrImageFile = (VideoOrImageFile) file;
            if (videoOrImageFile.isImage()) {
                // The cast is unchecked, so T must accept the concrete image or video type, or a
                // later typed read of getFile throws ClassCastException.
                this.file = (T) videoOrImageFile.getImageFile();
            } else {
                this.file = (T) videoOrImageFile.getVideoFile();
            }
        } else if (file instanceof VideoFile || file instanceof ImageFile) {
            this.file = file;
        } else {
            this.file = file;
        }
        this.selected = true;
        this.tag = tag;
    }

    public void setFile(T file) {
        if (file instanceof VideoOrImageFile) {
            VideoOrImageFile videoOrImageFile = (VideoOrImageFile) file;
            if (videoOrImageFile.isImage()) {
                this.file = (T) videoOrImageFile.getImageFile();
            } else {
                this.file = (T) videoOrImageFile.getVideoFile();
            }
        } else if (file instanceof VideoFile || file instanceof ImageFile) {
            this.file = file;
        } else {
            // A file of any other type, or null, clears the stored file.
            this.file = null;
        }
    }

    public MediaClip getClip() {
        return clip;
    }

    public T getFile() {
        return file;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean hasClip() {
        return clip != null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // A media file argument matches only when the wrapped file is non-null and equals it; any
        // other object falls back to identity comparison.
        if (o instanceof MediaFile) {
            return file != null && file.equals(o);
        }
        return super.equals(o);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setClip(MediaClip clip) {
        this.clip = clip;
    }

    public String getTag() {
        return tag;
    }
}
