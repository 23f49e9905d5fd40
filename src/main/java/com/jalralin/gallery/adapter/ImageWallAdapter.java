/*
 * Grid adapter for ImageFile items. Each bind copies the file's selected flag onto the thumbnail's
 * checked state, routes click and long-click on the thumbnail, and requests a square thumbnail
 * from the callback held by BaseWallAdapter.
 */
package com.jalralin.gallery.adapter;

import android.content.Context;

import com.zenvafen.filepicker.callback.ThumbnailCallback;
import com.zenvafen.filepicker.entity.ImageFile;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class ImageWallAdapter extends BaseWallAdapter<ImageFile> {
    public ImageWallAdapter(Context context, ThumbnailCallback<ImageFile> callback, boolean isSingleSelection, int freeSelectionCount) {
        super(context, callback, isSingleSelection, freeSelectionCount);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_image_wall_layout;
    }

    @Override
    protected void convert(WallViewHolder holder, ImageFile item) {
        holder.thumbnail.setChecked(item.isSelected());
        // Forces a redraw so the new checked state shows even when nothing else on the view
        // changed.
        holder.thumbnail.invalidate();
        holder.addOnClickListener(R.id.image_thumbnail);
        holder.addOnLongClickListener(R.id.image_thumbnail);

        if (callback != null) {
            callback.loadThumbnail(item, holder.thumbnail, thumbnailSize, thumbnailSize);
        }
    }
}
