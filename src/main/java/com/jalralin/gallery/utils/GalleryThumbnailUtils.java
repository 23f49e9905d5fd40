package com.jalralin.gallery.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.thumbnail.ThumbnailHelper;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;
import com.jalralin.instashot.videoengine.VideoClip2;

/**
 * Thumbnails of clips for the thumbnail caches: a still image decoded near the requested size,
 * or a video frame taken with the FFmpeg thumbnailer.
 */
public class GalleryThumbnailUtils {

    private static final String TAG = "GalleryThumbnailUtils";

    /**
     * The thumbnail of an image clip (a VideoClip2 whose file is a still image), cropped around
     * its center to width x height; null when the item is no such clip or cannot be decoded.
     */
    public static Bitmap createThumbnail(Context context, Context appContext, Object item, int width, int height) {
        if (!(item instanceof VideoClip2)) {
            return null;
        }
        String path = ((VideoClip2) item).getPath();
        if (path == null) {
            return null;
        }
        Bitmap bitmap = BitmapUtils.decodeBitmap(context != null ? context : appContext, width, height, path, true);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap cropped = ThumbnailHelper.cropBitmap(bitmap, width, height);
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }

    /**
     * The frame at timeUs of the video at path, bounded by width x height; null when the file
     * cannot be opened or read. hardware asks for hardware decoding.
     */
    public static Bitmap extractVideoFrame(String path, long timeUs, int width, int height, boolean hardware) {
        if (path == null) {
            return null;
        }
        FfmpegThumbnailUtil thumbnailUtil = new FfmpegThumbnailUtil();
        try {
            if (thumbnailUtil.setDataSource(path, width, height, hardware) < 0) {
                return null;
            }
            return thumbnailUtil.getFrameAtTime(Math.max(timeUs, 0), false).bitmap;
        } catch (Throwable e) {
            AppLogger.logErrorWithError(TAG, "extractVideoFrame failed, path=" + path, e);
            return null;
        } finally {
            thumbnailUtil.release();
        }
    }
}
