/*
 * A contract for drawing a media file's thumbnail into an ImageView at a requested width and
 * height.
 */
package com.jalralin.gallery;

import android.widget.ImageView;

import com.zenvafen.filepicker.entity.MediaFile;

public interface ThumbnailLoader<T extends MediaFile> {
    void loadThumbnail(T file, ImageView imageView, int width, int height);
}
