/*
 * Lists video directories as rows showing the name, the file count and a cover thumbnail, reusing
 * the image-folder row layout. The callback is typed on MediaFile so it accepts the VideoFile
 * cover, and it is fixed at construction together with the square size.
 */
package com.jalralin.gallery.adapter;

import android.widget.ImageView;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.zenvafen.filepicker.callback.ThumbnailCallback;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoFoldersAdapter extends XBaseAdapter<Directory<VideoFile>> {

    private int thumbnailSize;
    private ThumbnailCallback<MediaFile> callback;

    /**
     * Protected, so only this package or subclasses create it; the base is given null, and no
     * shown code changes the callback or size afterwards.
     */
    protected VideoFoldersAdapter(ThumbnailCallback<MediaFile> callback, int thumbnailSize) {
        super(null);
        this.callback = callback;
        this.thumbnailSize = thumbnailSize;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_image_folders_layout;
    }

    @Override
    protected void convert(XBaseViewHolder holder, Directory<VideoFile> item) {
        holder.setText(R.id.directory_name, item.getName())
                .setText(R.id.directory_size, String.valueOf(item.size()));

        VideoFile cover = item.getCover();
        // Loads only when both a callback and a cover exist; a directory with no cover triggers no
        // load.
        if (callback != null && cover != null) {
            ImageView imageView = (ImageView) holder.getView(R.id.directory_thumbnail);
            callback.loadThumbnail(cover, imageView, thumbnailSize, thumbnailSize);
        }
    }
}
