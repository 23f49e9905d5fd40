/*
 * Grid adapter over generic MediaFile items. It routes click and long-click on each thumbnail to
 * the adapter's child listeners and asks the shared callback for a square thumbnail; unlike the
 * image and video wall adapters, it sets no checked state.
 */
package com.jalralin.gallery.adapter;

import android.content.Context;

import com.zenvafen.filepicker.callback.ThumbnailCallback;
import com.zenvafen.filepicker.entity.MediaFile;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class ImageSelectionAdapter extends BaseWallAdapter<MediaFile> {
    public ImageSelectionAdapter(Context context, ThumbnailCallback<MediaFile> callback, boolean isSingleSelection, int freeSelectionCount) {
        super(context, callback, isSingleSelection, freeSelectionCount);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_image_wall_layout;
    }

    @Override
    protected void convert(WallViewHolder holder, MediaFile item) {
        holder.addOnClickListener(R.id.image_thumbnail);
        holder.addOnLongClickListener(R.id.image_thumbnail);
        // callback and thumbnailSize come from BaseWallAdapter; with no callback, the cell gets no
        // image request.
        if (callback != null) {
            callback.loadThumbnail(item, holder.thumbnail, thumbnailSize, thumbnailSize);
        }
    }
}
