/*
 * Decodes and names thumbnails for the ImageResizer cache. processBitmap picks a video or image
 * thumbnail from ThumbnailUtils by the item's type, and keyFor builds the cache key for each item
 * type.
 */
package com.jalralin.gallery.provider;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.baseutils.cache.ClipImageLoader;
import com.jalralin.baseutils.cache.ImageResizer;
import com.jalralin.gallery.utils.ThumbnailUtils;
import com.jalralin.instashot.data.AudioFileInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.NormalFile;
import com.zenvafen.filepicker.entity.VideoFile;

public class ThumbnailFetcher extends ImageResizer {

    public ThumbnailFetcher(Context context) {
        super(context);
    }

    private boolean isImageItem(Object data) {
        if (data instanceof ImageFile) {
            return true;
        }

        if (data instanceof VideoClip2) {
            return ((VideoClip2) data).isImageClip();
        }

        return data instanceof NormalFile && !((NormalFile) data).getMimeType().startsWith("video/");
    }

    private boolean isVideoItem(Object data) {
        if (data instanceof VideoFile) {
            return true;
        }

        if (data instanceof VideoClip2) {
            return !((VideoClip2) data).isImageClip();
        }

        return data instanceof NormalFile && !((NormalFile) data).getMimeType().startsWith("image/");
    }

    /**
     * Video is tested before image. A NormalFile whose MIME type starts with neither "video/" nor
     * "image/", such as "unknown/", is therefore handled as video. An object that passes neither
     * test gets null and no thumbnail.
     */
    @Override
    protected Bitmap processBitmap(Object data, int reqWidth, int reqHeight, ClipImageLoader.LoadTask options) {
        if (isVideoItem(data)) {
            return ThumbnailUtils.getVideoThumbnail(context, tag, data, reqWidth, reqHeight);
        } else if (isImageItem(data)) {
            return ThumbnailUtils.getImageThumbnail(context, tag, data, reqWidth, reqHeight);
        }

        return null;
    }

    /**
     * The MediaFile key joins path and modification time with no separator: "/a/b.jpg" modified at
     * 123 gives "/a/b.jpg123". A file changed on disk therefore gets a new key and is decoded
     * again rather than served from cache.
     */
    @Override
    protected String keyFor(Object obj) {
        if (obj instanceof MediaFile) {
            MediaFile mf = (MediaFile) obj;
            return mf.getPath() + mf.getLastModified();
        } else if (obj instanceof VideoClip2) {
            return cacheKeyOf((VideoClip2) obj);
        } else if (obj instanceof AudioFileInfo) {
            return cacheKeyOf((AudioFileInfo) obj);
        } else {
            return super.keyFor(obj);
        }
    }

    /**
     * Keyed by directory and file name only, so two clips of the same file share one cached
     * thumbnail.
     */
    private String cacheKeyOf(VideoClip2 clipInfo) {
        return clipInfo.getMediaInfo().getDirectory() + "/" + clipInfo.getFileName();
    }

    private String cacheKeyOf(AudioFileInfo clipInfo) {
        return clipInfo.getPath() + "/" + clipInfo.getFileName();
    }
}
