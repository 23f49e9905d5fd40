/*
 * Grid adapter for VideoFile items that also tracks at most one selected file in its own field.
 * Binding shows each file's checked state and formatted duration, always hides the edit view, and
 * routes thumbnail clicks and long-clicks. setSelectedFile and clearSelection clear the previous
 * file's selected flag before changing the field.
 */
package com.jalralin.gallery.adapter;

import android.content.Context;
import android.view.View;

import com.zenvafen.filepicker.callback.ThumbnailCallback;
import com.zenvafen.filepicker.entity.VideoFile;

import app.media.util.MediaUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoFileAdapter extends BaseWallAdapter<VideoFile> {
    /**
     * The single tracked file, or null when there is none; its selected flag is reset to false
     * whenever it is replaced or cleared.
     */
    private VideoFile selectedFile;

    public VideoFileAdapter(Context context, ThumbnailCallback<VideoFile> callback, boolean isSingleSelection, int freeSelectionCount) {
        super(context, callback, isSingleSelection, freeSelectionCount);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_video_wall_layout;
    }

    @Override
    protected void convert(WallViewHolder holder, VideoFile item) {
        holder.thumbnail.setChecked(item.isSelected());
        holder.thumbnail.setText(MediaUtils.formatDuration(item.getDuration()));

        // The edit view is hidden on every bind, so this grid never offers it, whatever the file's
        // state.
        holder.editView.setVisibility(View.GONE);
        holder.addOnClickListener(R.id.image_thumbnail);
        holder.addOnLongClickListener(R.id.image_thumbnail);

        if (callback != null) {
            callback.loadThumbnail(item, holder.thumbnail, thumbnailSize, thumbnailSize);
        }
    }

    public void clearSelection() {
        if (selectedFile != null) {
            selectedFile.setSelected(false);
        }
        selectedFile = null;
    }

    public VideoFile getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(VideoFile selectedFile) {
        if (this.selectedFile != null) {
            this.selectedFile.setSelected(false);
        }
        // Passing the file already held toggles it off and leaves the field null; any other value,
        // including null, replaces it.
        if (selectedFile != this.selectedFile) {
            this.selectedFile = selectedFile;
        } else {
            this.selectedFile = null;
        }
    }
}
