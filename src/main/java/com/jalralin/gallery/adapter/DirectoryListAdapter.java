/*
 * Lists media folders, one row per non-empty folder. Each row shows the folder's last path
 * segment, a count label chosen by the type of its cover file, and the cover thumbnail fetched
 * through a FetcherWrapper bound to the application context.
 */
package com.jalralin.gallery.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.utils.AppUtils;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class DirectoryListAdapter<T extends Directory<? extends MediaFile>>
        extends XBaseAdapter<T> {
    private FetcherWrapper fetcher;
    private int thumbnailSize = 0;
    private int columnCount = 0;

    public DirectoryListAdapter(Context context) {
        super(context);
        // Both thumbnail dimensions are 48 dp converted to pixels, for example 144 px at density
        // 3.
        columnCount = thumbnailSize = AppUtils.dpToPxInt(context, 48.0f);
        fetcher = new FetcherWrapper(context.getApplicationContext());
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.media_classify_list_item;
    }

    @Override
    protected void convert(XBaseViewHolder holder, T data) {
        // Empty or null folders, and folders without a cover, return early, so a recycled row
        // keeps whatever it showed before.
        if (data == null || data.size() == 0) {
            return;
        }

        MediaFile cover = data.getCover();
        if (cover == null) {
            return;
        }

        String path = data.getPath();
        if (cover instanceof ImageFile) {
            holder.setText(R.id.photo_name, fileNameOf(path));
            holder.setText(R.id.photo_size, "Image " + data.getFiles().size());
        } else if (cover instanceof VideoFile){
            holder.setText(R.id.photo_name, fileNameOf(path));
            holder.setText(R.id.photo_size, "Video " + data.getFiles().size());
        } else if (cover instanceof VideoOrImageFile){
            // Index 0 holds the video count and index 1 the image count, so {3, 5} shows "Video 3
            // Image 5".
            int[] size = data.getVideoOrImageCount();
            holder.setText(R.id.photo_name, fileNameOf(path));
            holder.setText(R.id.photo_size, "Video " + size[0] + " Image " + size[1]);
        }

        fetcher.loadThumbnail(cover, (ImageView) holder.getView(R.id.photo_img), thumbnailSize, columnCount);
    }

    public void clearAll() {
        fetcher = null;
        clearData();
        notifyDataSetChanged();
    }

    private static String fileNameOf(String filePath) {
        if (filePath == null) {
            return "";
        }
        // Keeps the text after the last slash, so "/sdcard/DCIM/Camera" gives "Camera". A path
        // ending in a slash leaves nothing after it, and a path with no slash is returned whole.
        return filePath.contains("/") ? filePath.substring(filePath.lastIndexOf("/") + 1) : filePath;
    }
}
