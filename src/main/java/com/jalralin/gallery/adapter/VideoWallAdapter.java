/*
 * Grid adapter for VideoFile items in which a selected cell also offers an edit button. Each bind
 * sets the checked state and edit visibility from the file's selected flag and tags the thumbnail
 * view with the file path. It then shows the duration directly when it falls in range, otherwise
 * hands the view to loadDuration, and finally requests the thumbnail.
 */
package com.jalralin.gallery.adapter;

import android.content.Context;
import android.view.View;

import com.jalralin.gallery.ui.GalleryImageView;
import com.zenvafen.filepicker.callback.ThumbnailCallback;
import com.zenvafen.filepicker.entity.VideoFile;

import app.media.util.MediaUtils;

import java.util.concurrent.TimeUnit;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoWallAdapter extends BaseWallAdapter<VideoFile> {
    public VideoWallAdapter(Context context, ThumbnailCallback<VideoFile> callback, boolean isSingleSelection, int freeSelectionCount) {
        super(context, callback, isSingleSelection, freeSelectionCount);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_video_wall_layout;
    }

    @Override
    protected void convert(WallViewHolder holder, VideoFile item) {
        holder.thumbnail.setChecked(item.isSelected());
        // The edit button is shown, and its clicks are routed, only while the file is selected; an
        // unselected cell hides it.
        holder.editView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.addOnClickListener(R.id.image_thumbnail);
        holder.addOnLongClickListener(R.id.image_thumbnail);
        if (item.isSelected()) {
            holder.addOnClickListener(R.id.gallery_edit_view);
        }

        GalleryImageView galleryImageView = holder.getView(R.id.image_thumbnail);
        // The tag is rewritten on every bind because cells are recycled, so it always holds the
        // path of the file now shown.
        galleryImageView.setTag(item.getPath());

        // Durations that are missing or implausibly long are resolved separately
        if (item.getDuration() > 0 && item.getDuration() < TimeUnit.HOURS.toMillis(8)) {
            // For example, 90,000 ms is under the 28,800,000 ms limit and is formatted here, while
            // 0 or 30,000,000 ms goes to loadDuration.
            holder.thumbnail.setText(MediaUtils.formatDuration(item.getDuration()));
        } else {
            loadDuration(mContext, galleryImageView, item);
        }

        // callback and thumbnailSize come from BaseWallAdapter; with no callback, the cell gets no
        // image request.
        if (callback != null) {
            callback.loadThumbnail(item, holder.thumbnail, thumbnailSize, thumbnailSize);
        }
    }
}
