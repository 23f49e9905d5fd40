/*
 * Loads sticker bitmaps through one shared BaseImageLoader whose cache lives only in memory. The
 * constructor configures the cache params before passing them to init. After that, the base loader
 * calls decodeBitmap for keys it cannot serve from the cache; the key is turned into a string,
 * resolved to a URI by PathUtils.getVideoUri and decoded at the requested width and height.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.baseutils.cache.BaseImageLoader;
import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.PathUtils;

public class AniStickerCache extends BaseImageLoader {
    private static AniStickerCache sInstance;

    private AniStickerCache(Context context) {
        super(context);
        ImageCache.ImageCacheParams imageCacheParams = null;
        // The params come from AppUtils.getDiskCacheDir when isVersionNameValid reports false, and
        // from a named cache otherwise. Disk caching is switched off below, so both paths cache in
        // memory only.
        if (!AppUtils.isVersionNameValid(context)) {
            String dir = AppUtils.getDiskCacheDir(context);
            imageCacheParams = new ImageCache.ImageCacheParams(dir);
        } else {
            imageCacheParams = new ImageCache.ImageCacheParams(context, "aniStickerCacge");
        }
        imageCacheParams.diskCacheEnabled = false;
        imageCacheParams.setMemCacheSizePercent(0.25f);
        init(context, imageCacheParams);
    }

    public static AniStickerCache getInstance(Context context) {
        if (sInstance == null) {
            // Only the first call builds the loader, so later calls ignore their context argument.
            sInstance = new AniStickerCache(context);
        }
        return sInstance;
    }

    @Override
    protected Bitmap decodeBitmap(Object data, int w, int h) {
        Context context = this.context;
        Bitmap bitmap = BitmapUtils.decodeBitmap(context, w, h, PathUtils.getVideoUri(context, "" + data));
        return bitmap;
    }
}
