/*
 * Thumbnail loader kept as a single lazily created instance, with a disk cache directory named
 * ".videoThumbnailDiskCache" and a memory cache set to 0.25 of the base class's budget.
 * processBitmap either builds a still thumbnail for image clips or extracts a video frame at the
 * clip's start time. It falls back to a placeholder bitmap when decoding yields null. keyFor gives
 * the same key to items with the same source path and start time, so they share one cached entry.
 */
package com.jalralin.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jalralin.baseutils.cache.ClipImageLoader;
import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.gallery.utils.GalleryThumbnailUtils;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AudioFileInfo;
import com.jalralin.instashot.videoengine.VideoClip2;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoThumbnailCache extends ClipImageLoader {
    private static VideoThumbnailCache instance;
    private final BitmapDrawable placeholderDrawable;

    /**
     * Private, so getInstance is the only way an instance is created.
     */
    private VideoThumbnailCache() {
        super(InstashotApplication.getAppContext());
        ImageCache.CacheParams cacheParams;
        // The disk cache location depends on AppUtils.isVersionNameValid. When it is false, the
        // directory comes from getDiskCacheSubDir; when it is true, CacheParams resolves it from
        // the context and the name.
        if (!AppUtils.isVersionNameValid(this.context)) {
            cacheParams = new ImageCache.CacheParams(AppUtils.getDiskCacheSubDir(this.context, ".videoThumbnailDiskCache"));
        } else {
            cacheParams = new ImageCache.CacheParams(this.context, ".videoThumbnailDiskCache");
        }

        cacheParams.diskCacheEnabled = true;
        cacheParams.setMemCacheSizePercent(0.25F);
        // init receives the finished params, so every field must be set before this call.
        this.init(this.context, cacheParams);
        this.setImageFadeIn(false);
        // Loaded once per instance. The cast requires R.drawable.picmissing to resolve to a
        // BitmapDrawable, otherwise construction throws ClassCastException.
        this.placeholderDrawable = (BitmapDrawable)this.context.getResources().getDrawable(R.drawable.picmissing);
    }

    public static VideoThumbnailCache getInstance() {
        // Built on the first call and returned unchanged on every later call.
        if (instance == null) {
            instance = new VideoThumbnailCache();
        }

        return instance;
    }

    @Override
    protected Bitmap processBitmap(Object item, int width, int height, ClipImageLoader.LoadTask task) {
        Bitmap bitmap;
        // Image clips get a generated thumbnail. Otherwise one frame is decoded at the clip's
        // start time, at the requested width and height.
        if (item instanceof VideoClip2 && ((VideoClip2)item).isImage()) {
            bitmap = GalleryThumbnailUtils.createThumbnail(this.context, this.appContext, item, width, height);
        } else {
            VideoClip2 clip = (VideoClip2)item;
            bitmap = GalleryThumbnailUtils.extractVideoFrame(clip.getMediaInfo().getPath(), clip.getStartTime(), width, height, false);
        }

        // The placeholder replaces a null result only if BitmapUtils.isValid accepts it; otherwise
        // null is returned.
        return bitmap == null && BitmapUtils.isValid(this.placeholderDrawable) ? this.placeholderDrawable.getBitmap() : bitmap;
    }

    @Override
    protected String keyFor(Object item) {
        // MediaClip is tested before VideoClip2. For example, a clip at path p starting at 1000000
        // gets the key "p/1000000".
        if (item != null && item instanceof MediaClip) {
            return this.buildClipKey((MediaClip)item);
        } else if (item != null && item instanceof AudioFileInfo) {
            return this.buildMediaKey((AudioFileInfo)item);
        } else {
            // Items of any other type, and null, use the superclass key.
            return item != null && item instanceof VideoClip2 ? this.buildVideoKey((VideoClip2)item) : super.keyFor(item);
        }
    }

    private String buildClipKey(MediaClip clip) {
        return clip.getMediaInfo().getPath() + "/" + clip.getStartTime();
    }

    private String buildMediaKey(AudioFileInfo info) {
        // Audio entries are keyed by path plus name rather than a start time.
        return info.getPath() + "/" + info.getName();
    }

    private String buildVideoKey(VideoClip2 clip) {
        return clip.getMediaInfo().getPath() + "/" + clip.getStartTime();
    }
}
