/*
 * Draws a media file's thumbnail into an ImageView using the given w and h.
 */
package com.zenvafen.filepicker.callback;

import android.widget.ImageView;

import com.zenvafen.filepicker.entity.MediaFile;

/**
 * 图片加载回调接口
 */

public interface ThumbnailCallback<T extends MediaFile> {

    void loadThumbnail(T mediaFile, ImageView target,int w,int h);
}
