/*
 * Keeps one process-wide registry of open DiskLruCache instances keyed by directory path, so
 * callers asking for the same path share one cache.
 */
package com.jalralin.baseutils.cache;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Manage multiple active cache objects for global access in an application.
 */
public class DiskCacheManager {
    private static final DiskCacheManager instance = new DiskCacheManager();

    private HashMap<String, DiskLruCache> caches;

    private DiskCacheManager() {
        caches = new HashMap<String, DiskLruCache>();
    }

    public static DiskCacheManager getInstance() {
        return instance;
    }

    public DiskLruCache openCache(String cachePath, int version, int valueCount, long maxSize) {
        // A live entry is returned as is, so the version, valueCount and maxSize passed now are
        // ignored for it; a null or closed entry falls through and is replaced.
        if(caches.containsKey(cachePath)) {
            DiskLruCache cache = caches.get(cachePath);
            if(cache != null && !cache.isClosed()) {
                return cache;
            }
        }

        try {
            final DiskLruCache diskLruCache = DiskLruCache.open(
                    new File(cachePath), version, valueCount, maxSize);
            caches.put(cachePath, diskLruCache);
            return diskLruCache;
        } catch (final IOException e) {
            // Open failure yields null, and the map is left as it was.
            e.printStackTrace();
        }
        return null;
    }
}
