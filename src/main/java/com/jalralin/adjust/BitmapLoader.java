/*
 * Keeps one process-wide loader that lazily builds a shared thread pool and a bitmap cache, and
 * hands out a string-keyed map of futures for callers to track pending bitmap work. The executor
 * and the cache are each created on the first call to their getter and reused after that, and
 * clearCache acts only once the cache exists.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.baseutils.cache.BitmapCache;
import com.jalralin.baseutils.cache.CacheParamsFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapLoader {
    private static BitmapLoader sInstance = new BitmapLoader();

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core threads are one less than the CPU count, clamped to 2..4: 8 CPUs give min(7, 4) = 4,
     * and 2 CPUs give max(2, 1) = 2.
     */
    private static final int mCorePoolSize = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int mMaxPoolSize = CPU_COUNT * 2 + 1;
    private static final long mKeepAliveTime = 3;

    private ThreadPoolExecutor executor;
    private Map<String, Future<Bitmap>> futures = new HashMap<>();

    private BitmapCache bitmapCache;
    private BitmapLoader() {
    }

    public static BitmapLoader getInstance() {
        return sInstance;
    }

    public ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // With a queue bounded at 3000, threads beyond the core count start only once the
            // queue is full, and when even the maximum pool is busy the oldest queued task is
            // dropped to admit the new one.
            executor = new ThreadPoolExecutor(
                    mCorePoolSize, mMaxPoolSize, mKeepAliveTime, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<>(3000), Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return executor;
    }

    public Map<String, Future<Bitmap>> getFutures() {
        return futures;
    }

    public void clearCache() {
        if (bitmapCache != null) {
            bitmapCache.clearCache();
        }
    }

    public BitmapCache getBitmapCache(Context context) {
        if (bitmapCache == null) {
            // The context only matters on the first call; later calls return the cache built then.
            bitmapCache = BitmapCache.getInstance(context,
                    CacheParamsFactory.createBitmapCacheParams(context, "gifCache", true));
        }
        return bitmapCache;
    }
}
