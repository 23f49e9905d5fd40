/*
 * Builds cache parameter objects for bitmap and image caches from a context, a cache name and a
 * disk-cache flag. Both methods size the memory cache the same way, through Glide's
 * MemorySizeCalculator, so the two kinds of cache get equal memory budgets.
 */
package com.jalralin.baseutils.cache;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

/**
 * This static helper class is used to create {@link ImageCache.ImageCacheParams} objects
 * as well as {@link BitmapCache.BitmapCacheParams} objects.
 *
 */
public class CacheParamsFactory {
    public static BitmapCache.BitmapCacheParams createBitmapCacheParams(
            Context context, String cacheName, boolean enableDiskCache) {
        BitmapCache.BitmapCacheParams cacheParams = new BitmapCache.BitmapCacheParams(context, cacheName);
        MemorySizeCalculator.Builder builder = new MemorySizeCalculator.Builder(context);
        // Sizes the memory cache to about four screens' worth of full-screen bitmaps; Glide still
        // caps the result by the memory it allows the app.
        builder.setMemoryCacheScreens(4.0f);
        MemorySizeCalculator calculator = builder.build();
        int memoryCacheSize = calculator.getMemoryCacheSize();
        // Only the flag is set; nothing else about the disk cache is changed here.
        cacheParams.diskCacheEnabled = enableDiskCache;
        cacheParams.setMemoryCacheSize(memoryCacheSize);
        return cacheParams;
    }

    public static ImageCache.ImageCacheParams createImageCacheParams(
            Context context, String cacheName, boolean enableDiskCache) {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, cacheName);
        MemorySizeCalculator.Builder builder = new MemorySizeCalculator.Builder(context);
        builder.setMemoryCacheScreens(4.0f);
        MemorySizeCalculator calculator = builder.build();
        int memoryCacheSize = calculator.getMemoryCacheSize();
        cacheParams.diskCacheEnabled = enableDiskCache;
        cacheParams.setMemoryCacheSize(memoryCacheSize);
        String message = "memoryCacheSize =" + memoryCacheSize;
        return cacheParams;
    }
}
