/*
 * Wraps one ThumbnailFetcher set up for gallery cells. The constructor reads the thumbnail edge
 * length, sets the loading placeholder and initialises a "diskCache" disk cache. Each load then
 * requests a square of that edge. Clearing, flushing, pausing and early exit are forwarded to the
 * fetcher, and destroy ends its use.
 */
package com.jalralin.gallery.provider;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.baseutils.cache.CacheParamsFactory;
import com.jalralin.baseutils.cache.CursorUtils;
import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.cache.ImageResizer;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.utils.AppUtils;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.NormalFile;

import app.media.util.MediaUtils;
import videoeditor.videoeditorforyoutube.videomaker.R;

public class FetcherWrapper {
    private ImageResizer imageResizer;
    private int thumbSize;

    public FetcherWrapper(Context context) {
        thumbSize = CursorUtils.getThumbnailSize(context);
        ImageCache.ImageCacheParams thumbCacheParams = CacheParamsFactory.createImageCacheParams(context, "diskCache", true);
        imageResizer = new ThumbnailFetcher(context);
        // The memory cache is switched off before init, so hits come only from the
        // "diskCache" disk cache or a fresh decode.
        imageResizer.setMemoryCacheEnabled(false);

        imageResizer.setLoadingImage(R.color.app_wall_default_item_color);
        imageResizer.init(context, thumbCacheParams);
    }

    /**
     * Requests a thumbSize by thumbSize bitmap. ThumbnailFetcher decides from mFile's type whether
     * to decode it as video or as image.
     */
    public void loadThumbnail(MediaFile mFile, ImageView imageView, int position, int time) {
        imageResizer.loadImage(mFile, imageView, thumbSize, thumbSize);
    }

    public void setPauseWork(boolean pauseWork) {
        imageResizer.setPauseWork(pauseWork);
    }

    public void clearMediaThumbnail() {
        AppLogger.logError("FetcherWrapper", "clear media thumbnail");
        clearMemoryCache();
        clearDiskCache();
    }

    public void flushCache() {
        imageResizer.flush();
    }

    /**
     * A bare path is wrapped in a NormalFile so the fetcher can pick a decoder from its MIME
     * prefix.
     */
    public void loadThumbnailByPath(String location, ImageView imageView) {
        imageResizer.loadImage(toNormalFile(location), imageView, thumbSize, thumbSize);
    }

    public void clearDiskCache() {
        imageResizer.clearDiskCache();
    }

    /**
     * Returns null for a null path; otherwise the MIME type is only a prefix. A path with no
     * extension gets "unknown/", which ThumbnailFetcher sends down its video branch because it
     * does not start with "image/". A path that MediaUtils.isVideoFile accepts gets "video/", and
     * anything else gets "image/".
     */
    private NormalFile toNormalFile(String path) {
        if (path != null) {
            NormalFile nf = new NormalFile();
            nf.setPath(path);
            nf.setMimeType(TextUtils.isEmpty(AppUtils.getFileExtension(nf.getPath()))
                    ? "unknown/" : MediaUtils.isVideoFile(nf.getPath()) ? "video/" : "image/");
            return nf;
        }
        return null;
    }

    public void setExitTasksEarly(boolean exitTaskEarly) {
        imageResizer.setExitTasksEarly(exitTaskEarly);
    }

    public void clearMemoryCache() {
        imageResizer.clearMemoryCache();
    }

    /**
     * For a screen that goes away: pending loads stop and the disk cache is written and closed.
     */
    public void destroy() {
        imageResizer.setExitTasksEarly(true);
        imageResizer.release();
    }
}
