/*
 * Lists image directories as rows showing the name, the file count and a cover thumbnail.
 * Thumbnail loading goes to the ThumbnailCallback given at construction, at a square size also
 * fixed there.
 */
package com.jalralin.gallery.adapter;

import android.widget.ImageView;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.zenvafen.filepicker.callback.ThumbnailCallback;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class ImageFoldersAdapter extends XBaseAdapter<Directory<ImageFile>> {

    private int thumbnailSize;
    private ThumbnailCallback<MediaFile> callback;

    /**
     * Protected, so only this package or subclasses create it; the base is given null, and no
     * shown code changes the callback or size afterwards.
     */
    protected ImageFoldersAdapter(ThumbnailCallback<MediaFile> callback, int thumbnailSize) {
        super(null);
        this.callback = callback;
        this.thumbnailSize = thumbnailSize;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_image_folders_layout;
    }

    @Override
    protected void convert(XBaseViewHolder holder, Directory<ImageFile> item) {
        holder.setText(R.id.directory_name, item.getName())
                .setText(R.id.directory_size, String.valueOf(item.size()));

        ImageFile cover = item.getCover();
        // The cover is requested only when both a callback and a cover exist; a directory with no
        // cover triggers no load.
        if (callback != null && cover != null) {
            ImageView imageView = (ImageView) holder.getView(R.id.directory_thumbnail);
            callback.loadThumbnail(cover, imageView, thumbnailSize, thumbnailSize);
        }
    }
}
