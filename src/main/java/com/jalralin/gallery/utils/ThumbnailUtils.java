package com.jalralin.gallery.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.thumbnail.ThumbnailHelper;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.zenvafen.filepicker.entity.MediaFile;

/**
 * Square-ish thumbnails for the gallery walls, the cart and the folder list. The item is a picker
 * file (MediaFile) or a clip (VideoClip2); a video gives its first frame (a clip its frame at the
 * clip start), an image its picture, both cropped around the center to the requested size.
 */
public class ThumbnailUtils {

    public static Bitmap getVideoThumbnail(Context context, String tag, Object data, int reqWidth, int reqHeight) {
        String path = pathOf(data);
        long timeUs = data instanceof VideoClip2 ? ((VideoClip2) data).getStartTime() : 0;
        Bitmap frame = GalleryThumbnailUtils.extractVideoFrame(path, timeUs, reqWidth, reqHeight, false);
        if (frame == null) {
            AppLogger.logError(tag, "getVideoThumbnail: no frame for " + path);
        }
        return crop(frame, reqWidth, reqHeight);
    }

    public static Bitmap getImageThumbnail(Context context, String tag, Object data, int reqWidth, int reqHeight) {
        String path = pathOf(data);
        if (path == null) {
            return null;
        }
        Bitmap bitmap = BitmapUtils.decodeBitmap(context, reqWidth, reqHeight, path, true);
        if (bitmap == null) {
            AppLogger.logError(tag, "getImageThumbnail: cannot decode " + path);
        }
        return crop(bitmap, reqWidth, reqHeight);
    }

    private static String pathOf(Object data) {
        if (data instanceof MediaFile) {
            return ((MediaFile) data).getPath();
        }
        if (data instanceof VideoClip2) {
            return ((VideoClip2) data).getPath();
        }
        return null;
    }

    private static Bitmap crop(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap cropped = ThumbnailHelper.cropBitmap(bitmap, width, height);
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }
}
