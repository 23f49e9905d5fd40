/*
 * Two-tier bitmap cache. The first tier is an LruCache bounded by total bytes, and the second is
 * an access-ordered map of soft references bounded by entry count. A bitmap evicted from the LRU
 * moves into the soft map, or is recycled if the soft capacity is 0. getBitmap checks the LRU
 * first and then moves a still-live soft entry back into the LRU. Each tier is guarded by its own
 * monitor, and getBitmap takes the LRU lock before the soft lock.
 */
package com.jalralin.utils;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.jalralin.baseutils.utils.AppLogger;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageMemoryCache {
    private final LruCache<String, Bitmap> lruCache;
    private final LinkedHashMap<String, SoftReference<Bitmap>> softCache;
    private int softCacheCapacity;

    public ImageMemoryCache(int cacheSizeMb) {
        this(cacheSizeMb, 8);
    }

    public ImageMemoryCache(int cacheSizeMb, final int softCapacity) {
        this.softCacheCapacity = 8;
        this.softCacheCapacity = softCapacity;
        // The limit is in bytes, for example 4 MB gives 4,194,304. The product is an int, so it
        // stays positive only for sizes below 2048.
        this.lruCache = new LruCache<String, Bitmap>(cacheSizeMb * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each entry is weighed as rowBytes times height. For example, a 1080-pixel-wide
                // ARGB_8888 bitmap has 4320-byte rows, so 1920 rows weigh 8,294,400 bytes.
                return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
            }

            // Evicted bitmaps move to the soft cache, or are recycled when it is disabled
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Only real evictions move or recycle a bitmap. Explicit removes, like the one in
                // getBitmap, report evicted as false, so that bitmap stays intact while it is put
                // back.
                if (evicted && oldValue != null) {
                    if (ImageMemoryCache.this.softCacheCapacity > 0) {
                        synchronized(ImageMemoryCache.this.softCache) {
                            ImageMemoryCache.this.softCache.put(key, new SoftReference<>(oldValue));
                        }
                    } else {
                        oldValue.recycle();
                        AppLogger.logError("ImageMemoryCache", "Remove " + key + ", size=" + this.size());
                    }
                }

            }
        };
        // Access order plus removeEldestEntry drops the least recently used soft entry once the
        // size exceeds softCacheCapacity.
        this.softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(softCapacity, 0.75F, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                return this.size() > ImageMemoryCache.this.softCacheCapacity;
            }
        };
    }

    public Bitmap getBitmap(String key) {
        synchronized(this.lruCache) {
            Bitmap bitmap = this.lruCache.get(key);
            if (bitmap != null) {
                // Re-inserting a hit marks it most recent. The remove does not recycle the bitmap
                // because entryRemoved sees evicted as false.
                this.lruCache.remove(key);
                this.lruCache.put(key, bitmap);
                return bitmap;
            }
        }

        synchronized(this.lruCache) {
        synchronized(this.softCache) {
            SoftReference<Bitmap> reference = this.softCache.get(key);
            if (reference != null) {
                // A reference cleared by the garbage collector yields null. Its stale key is then
                // removed and the method returns null.
                Bitmap bitmap = reference.get();
                if (bitmap != null) {
                    // Putting the bitmap back may evict other LRU entries into the soft map. That
                    // map is already locked here, and the lock is reentrant.
                    this.lruCache.put(key, bitmap);
                    this.softCache.remove(key);
                    return bitmap;
                }

                this.softCache.remove(key);
            }

            return null;
        }
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // Null bitmaps are ignored, so the LRU never holds a null value.
        if (bitmap != null) {
            synchronized(this.lruCache) {
                this.lruCache.put(key, bitmap);
            }

        }
    }

    public void clear() {
        // evictAll reports each entry as evicted, so bitmaps first move into the soft map, or are
        // recycled when its capacity is 0. The following clear then empties the soft map.
        this.lruCache.evictAll();
        this.softCache.clear();
    }
}
