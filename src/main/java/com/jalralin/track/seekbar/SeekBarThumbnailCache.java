/*
 * Keeps one process-wide cache of thumbnail bitmaps in a SizedLruCache and passes load callbacks
 * on to registered listeners. As a CellCache.LoadCallback it first notifies listeners of each
 * result, then stores a copy of any valid bitmap. Next to the bitmap cache, cacheTimes records for
 * each path the end times that were stored, so getCachedBitmap can fall back to the nearest stored
 * time when the exact key misses, and an eviction removes its time. init must run before
 * getCachedBitmap or cacheBitmap, since both read clipManager.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.extractVideo.SizedLruCache;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 管理要显示的缩略图
 */
public class SeekBarThumbnailCache implements CellCache.LoadCallback {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SeekBarThumbnailCache instance;

    private MediaClipManager clipManager;
    private SizedLruCache<String, Bitmap> thumbnailCache;
    /**
     * Path to a sorted set of stored end times, with each key also used as its value.
     */
    private Map<String, Map<Long, Long>> cacheTimes;

    private final Set<CellCache.LoadCallback> listeners = Collections.synchronizedSet(new HashSet<>());

    private SeekBarThumbnailCache() {
        // Overriding entryRemoved keeps cacheTimes in step with the bitmap cache, so a time listed
        // there points to a bitmap that was in the cache when it was recorded.
        thumbnailCache = new SizedLruCache<String, Bitmap>(50) {
            @Override
            protected void entryRemoved(String key, Bitmap oldValue) {
                super.entryRemoved(key, oldValue);
                removeCachedTime(key);
            }
        };
        cacheTimes = Collections.synchronizedMap(new HashMap<>());
    }

    public static SeekBarThumbnailCache getInstance() {
        if (instance == null) {
            synchronized (SeekBarThumbnailCache.class) {
                if (instance == null) {
                    instance = new SeekBarThumbnailCache();
                }
            }
        }
        return instance;
    }

    private void putCacheTime(@NonNull CellItemInfo itemInfo) {
        Map<Long, Long> map = cacheTimes.get(itemInfo.path);
        if (map == null) {
            // TreeMap keeps times in ascending order, which the early exit in nearestCacheKey
            // depends on.
            map = Collections.synchronizedMap(new TreeMap<>());
            cacheTimes.put(itemInfo.path, map);
        }
        map.put(itemInfo.endTime, itemInfo.endTime);
    }

    public void init(Context context) {
        clipManager = MediaClipManager.getInstance(context);
    }

    public void addListener(CellCache.LoadCallback listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    private String thumbnailKey(@NonNull MediaClip clip, @NonNull CellItemInfo itemInfo) {
        if (clip.isImage() || clip.isBlank()) {
            // Image and blank clips use one key per path whatever the time, so a single thumbnail
            // serves every cell of such a clip.
            return clip.getPath() + File.separator + "0";
        }
        // Video keys join the path and end time with "|", for example "path|1500000", which
        // removeCachedTime and nearestCacheKey split and rebuild.
        return clip.getPath() + "|" + itemInfo.endTime;
    }

    public Bitmap getCachedBitmap(@NonNull CellItemInfo itemInfo) {
        MediaClip clip = clipManager.getClip(itemInfo.type);
        if (clip == null) {
            return null;
        }
        // Tries the exact key first; only a miss or an invalid bitmap falls through to the nearest
        // stored time.
        Bitmap bitmap = thumbnailCache.get(thumbnailKey(clip, itemInfo));
        if (BitmapUtils.isValid(bitmap)) {
            return bitmap;
        }

        String cacheTimeKey = nearestCacheKey(itemInfo);
        if (TextUtils.isEmpty(cacheTimeKey)) {
            return null;
        }
        return thumbnailCache.get(cacheTimeKey);
    }

    public void removeListener(CellCache.LoadCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void notifyBitmapReady(MediaClip clip, CellItemInfo itemInfo, Bitmap bitmap) {
        // Iterating a synchronized set needs a manual lock on it, or a concurrent add or remove
        // could break the loop.
        synchronized (listeners) {
            for (CellCache.LoadCallback listener : listeners) {
                listener.onBitmapReady(clip, itemInfo, bitmap);
            }
        }
    }

    private void notifyError(MediaClip clip, CellItemInfo itemInfo, String message) {
        synchronized (listeners) {
            for (CellCache.LoadCallback listener : listeners) {
                listener.onError(clip, itemInfo, message);
            }
        }
    }

    private void removeCachedTime(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Keys of image and blank clips contain no "|", so they give fewer than two parts and
        // leave cacheTimes unchanged.
        String[] arr = key.split("\\|");
        if (arr.length < 2) {
            return;
        }
        Map<Long, Long> map = cacheTimes.get(arr[0]);
        if (map == null || map.isEmpty()) {
            return;
        }
        try {
            long time = Long.parseLong(arr[1]);
            map.remove(time);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when nothing is recorded for the path, which getCachedBitmap treats
     * as a miss.
     */
    private String nearestCacheKey(@NonNull CellItemInfo itemInfo) {
        Map<Long, Long> map = cacheTimes.get(itemInfo.path);
        if (map == null || map.isEmpty()) {
            return "";
        }

        long minDiff = 0;
        long nearestTime = -1;

        int i = 0;
        // Locked because iterating a synchronized map's key view needs the caller to hold the
        // map's lock.
        synchronized (map) {
            for (long time : map.keySet()) {
                if (i == 0) {
                    minDiff = Math.abs(time - itemInfo.endTime);
                } else {
                    // Times come in ascending order, so the distance shrinks until it passes
                    // endTime and then grows; for times 0, 1000, 2000 and endTime 1300 the
                    // distances are 1300, 300 and 700, so the loop stops at 2000 and keeps 1000,
                    // and on a tie the earlier time wins.
                    if (Math.abs(time - itemInfo.endTime) >= minDiff) {
                        break;
                    }
                    minDiff = Math.abs(time - itemInfo.endTime);
                }
                i++;
                nearestTime = time;
            }
        }

        return itemInfo.path + "|" + nearestTime;
    }

    /**
     * 缓存bitmap
     */
    public void cacheBitmap(@NonNull CellItemInfo itemInfo, @NonNull Bitmap bitmap) {
        // Items without a path are not cached, because cacheTimes is keyed by path.
        if (itemInfo.hasNoPath()) {
            return;
        }
        MediaClip clip = clipManager.getClip(itemInfo.type);
        if (clip == null || !BitmapUtils.isValid(bitmap)) {
            return;
        }
        try {
            String key = thumbnailKey(clip, itemInfo);
            // Stores a copy, so the cached bitmap stays independent of the caller's bitmap; if the
            // copy throws, neither map is updated.
            thumbnailCache.put(key, bitmap.copy(Bitmap.Config.ARGB_8888, false));
            putCacheTime(itemInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBitmapReady(MediaClip clip, CellItemInfo itemInfo, Bitmap bitmap) {
        // Listeners are notified before caching, and that happens even when the bitmap is invalid
        // and is not stored.
        notifyBitmapReady(clip, itemInfo, bitmap);

        if (itemInfo != null && BitmapUtils.isValid(bitmap) && BitmapUtils.isValid(bitmap)) {
            cacheBitmap(itemInfo, bitmap);
        }
    }

    @Override
    public void onError(MediaClip clip, CellItemInfo itemInfo, String message) {
        // Listeners hear the error first, then it is logged with the item's end time.
        notifyError(clip, itemInfo, message);
        AppLogger.logInfo("SeekBarThumbnailCache","onGetBitmapError time = " + itemInfo.endTime +", message = "+message);
    }

    public void release() {
        // Clears the bitmaps only; listeners and clipManager stay set, so the instance can be used
        // again.
        thumbnailCache.evictAll();
    }
}
