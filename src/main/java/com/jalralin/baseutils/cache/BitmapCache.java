package com.jalralin.baseutils.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A named memory and disk bitmap cache, kept in the ImageCache of its disk folder.
 */
public class BitmapCache {
    private static final Map<String, BitmapCache> sInstances = new HashMap<>();

    private final ImageCache imageCache;

    private BitmapCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    /** One cache per disk folder, made on first use. */
    public static BitmapCache getInstance(Context context, BitmapCacheParams params) {
        String key = String.valueOf(params.diskCacheDir);
        synchronized (sInstances) {
            BitmapCache cache = sInstances.get(key);
            if (cache == null) {
                cache = new BitmapCache(ImageCache.getInstance(context, params));
                sInstances.put(key, cache);
            }
            return cache;
        }
    }

    /** Empties the memory and the disk cache. */
    public void clearCache() {
        imageCache.clearCache();
    }

    public static class BitmapCacheParams extends ImageCache.ImageCacheParams {
        public BitmapCacheParams(Context context, String diskCacheName) {
            super(context, diskCacheName);
        }
    }
}
