/*
 * Binds each media entry of a four-per-row wall to its cell. Each cell shows the selection check,
 * a duration label for videos, an edit button for selected videos only, and a thumbnail loaded
 * through the callback. When a stored duration is missing or implausible, loadDuration from
 * BaseWallAdapter reads it in the background.
 */
package com.jalralin.gallery.adapter;

import android.content.Context;
import android.view.View;

import com.jalralin.gallery.ui.GalleryImageView;
import com.zenvafen.filepicker.callback.ThumbnailCallback;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import app.media.util.MediaUtils;

import java.util.concurrent.TimeUnit;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class AllWallAdapter extends BaseWallAdapter<VideoOrImageFile> {

    public AllWallAdapter(Context context, ThumbnailCallback<VideoOrImageFile> callback, boolean isVideo, int thumbnailSize) {
        super(context, callback, isVideo, thumbnailSize);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_video_wall_layout;
    }

    @Override
    protected void convert(WallViewHolder holder, VideoOrImageFile data) {
        holder.thumbnail.setChecked(data.isSelected());
        holder.thumbnail.setText(data.isImage() ? "" : MediaUtils.formatDuration(data.getDuration()));

        // For example, a selected image gets no edit button, while a selected video gets one, and
        // only then is the edit button's click listener registered.
        boolean showEditView = data.isSelected() && !data.isImage();
        holder.editView.setVisibility(showEditView ? View.VISIBLE : View.GONE);

        holder.addOnClickListener(R.id.image_thumbnail);
        holder.addOnLongClickListener(R.id.image_thumbnail);
        if (showEditView) {
            holder.addOnClickListener(R.id.gallery_edit_view);
        }

        GalleryImageView galleryImageView = holder.getView(R.id.image_thumbnail);
        // The path tag lets loadDuration check that a recycled cell still shows this file before
        // it writes a late duration.
        galleryImageView.setTag(data.getPath());
        if (!data.isImage()) {
            // Durations are in milliseconds. A value of 0, or 8 hours and above, counts as unknown
            // and is read again from the file.
            if (data.getDuration() > 0 && data.getDuration() < TimeUnit.HOURS.toMillis(8)) {
                holder.thumbnail.setText(MediaUtils.formatDuration(data.getDuration()));
            } else {
                loadDuration(mContext, galleryImageView, data);
            }
        } else {
            holder.thumbnail.setText("");
        }

        // callback is null after clearData, so a cleared adapter binds cells without loading
        // thumbnails.
        if (callback != null) {
            callback.loadThumbnail(data, holder.thumbnail, thumbnailSize, thumbnailSize);
        }
    }
}
