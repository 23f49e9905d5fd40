package com.jalralin.baseutils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.CacheKeyGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A two-level bitmap cache: drawables in a memory LRU cache sized in bytes, and compressed
 * bitmaps in an LRU cache of files on disk. One instance per disk folder.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    private static final int APP_VERSION = 1;
    private static final int DISK_CACHE_INDEX = 0;

    private static final Map<String, ImageCache> sInstances = new HashMap<>();

    private final ImageCacheParams params;
    private final CacheKeyGenerator keyGenerator = new CacheKeyGenerator();
    private LruCache<String, BitmapDrawable> memoryCache;
    private DiskLruCache diskCache;
    private final Object diskCacheLock = new Object();

    private ImageCache(ImageCacheParams params) {
        this.params = params;
        if (params.memoryCacheEnabled) {
            memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    Bitmap bitmap = value.getBitmap();
                    return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount());
                }
            };
        }
    }

    /**
     * The cache for the params' disk folder, made on first use; later params for the same folder
     * are ignored.
     */
    public static ImageCache getInstance(Context context, ImageCacheParams params) {
        String key = String.valueOf(params.diskCacheDir);
        synchronized (sInstances) {
            ImageCache cache = sInstances.get(key);
            if (cache == null) {
                cache = new ImageCache(params);
                sInstances.put(key, cache);
            }
            return cache;
        }
    }

    /**
     * The disk cache, opened on first use and again after close, so closing it only releases the
     * files until the next access. Null when disabled or it cannot be opened.
     */
    private DiskLruCache getDiskCache() {
        if (!params.diskCacheEnabled || params.diskCacheDir == null) {
            return null;
        }
        synchronized (diskCacheLock) {
            if (diskCache == null || diskCache.isClosed()) {
                File dir = params.diskCacheDir;
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                diskCache = DiskCacheManager.getInstance().openCache(dir.getAbsolutePath(), APP_VERSION, 1, params.diskCacheSize);
            }
            return diskCache;
        }
    }

    private String diskKey(String key) {
        return keyGenerator.md5(key);
    }

    /** Stores the drawable in memory and, when not yet there, its bitmap on disk. */
    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        if (key == null || drawable == null) {
            return;
        }
        if (memoryCache != null) {
            memoryCache.put(key, drawable);
        }
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        synchronized (diskCacheLock) {
            DiskLruCache cache = getDiskCache();
            if (cache == null) {
                return;
            }
            String hashedKey = diskKey(key);
            DiskLruCache.Editor editor = null;
            OutputStream out = null;
            try {
                if (cache.get(hashedKey) == null) {
                    editor = cache.edit(hashedKey);
                    if (editor != null) {
                        out = new FileOutputStream(editor.getFile(DISK_CACHE_INDEX));
                        bitmap.compress(params.compressFormat, params.compressQuality, out);
                        out.close();
                        out = null;
                        editor.commit();
                        editor = null;
                    }
                }
            } catch (IOException e) {
                AppLogger.logErrorWithError(TAG, "addBitmapToCache failed", e);
            } finally {
                closeQuietly(out);
                if (editor != null) {
                    editor.abortUnlessCommitted();
                }
            }
        }
    }

    /** The drawable in the memory cache, or null. */
    public BitmapDrawable getBitmapDrawable(String key) {
        if (memoryCache == null || key == null) {
            return null;
        }
        BitmapDrawable drawable = memoryCache.get(key);
        if (drawable != null && (drawable.getBitmap() == null || drawable.getBitmap().isRecycled())) {
            memoryCache.remove(key);
            return null;
        }
        return drawable;
    }

    /** The bitmap stored on disk, decoded, or null. */
    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        synchronized (diskCacheLock) {
            DiskLruCache cache = getDiskCache();
            if (cache == null) {
                return null;
            }
            try {
                DiskLruCache.Value value = cache.get(diskKey(key));
                if (value != null) {
                    return BitmapFactory.decodeFile(value.getFile(DISK_CACHE_INDEX).getAbsolutePath());
                }
            } catch (IOException e) {
                AppLogger.logErrorWithError(TAG, "getBitmap failed", e);
            }
        }
        return null;
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    /** Deletes every file of the disk cache; the next access starts an empty one. */
    public void clearDiskCache() {
        synchronized (diskCacheLock) {
            DiskLruCache cache = getDiskCache();
            if (cache != null) {
                try {
                    cache.delete();
                } catch (IOException e) {
                    AppLogger.logErrorWithError(TAG, "clearDiskCache failed", e);
                }
                diskCache = null;
            }
        }
    }

    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }

    /** Writes the disk cache's journal. */
    public void flush() {
        synchronized (diskCacheLock) {
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    diskCache.flush();
                } catch (IOException e) {
                    AppLogger.logErrorWithError(TAG, "flush failed", e);
                }
            }
        }
    }

    /** Closes the disk cache files; it reopens on the next access. */
    public void close() {
        synchronized (diskCacheLock) {
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    diskCache.close();
                } catch (IOException e) {
                    AppLogger.logErrorWithError(TAG, "close failed", e);
                }
            }
            diskCache = null;
        }
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Settings of one cache. The memory size defaults to an eighth of the heap, the disk size to
     * 10 MB; the disk folder is a name under the app's cache folder, or a path.
     */
    public static class ImageCacheParams {
        private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;

        public File diskCacheDir;
        public int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        public long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = 70;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;

        public ImageCacheParams(Context context, String diskCacheName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheName);
        }

        public ImageCacheParams(String diskCachePath) {
            diskCacheDir = new File(diskCachePath);
        }

        public void setMemoryCacheSize(int bytes) {
            memCacheSize = Math.max(1, bytes);
        }

        /**
         * The memory cache gets this share of the heap; percent is a fraction from 0.01 to 0.8,
         * so 0.25 means a quarter.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }

    /** Params of the clip thumbnail caches. */
    public static class CacheParams extends ImageCacheParams {
        public CacheParams(Context context, String diskCacheName) {
            super(context, diskCacheName);
        }

        public CacheParams(String diskCachePath) {
            super(diskCachePath);
        }
    }
}
