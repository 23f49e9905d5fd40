/*
 * Keeps decoded video frames and thumbnails in two size-bounded memory caches backed by one shared
 * disk cache, indexed per video path by frame time. init must run first: it sizes and creates the
 * caches, and until then the getters return null and the put methods do nothing. Puts record a
 * FrameKey in the path's sorted time index and store the entry in memory, and FrameMemoryCache's
 * removal hook JPEG-encodes a dropped entry's bitmap into the disk cache. Lookups search the time
 * index for a close enough frame with suitable flags, then read memory and, for the load variants,
 * fall back to decoding the disk file. All state is static, so every caller of getInstance shares
 * it.
 */
package com.jalralin.extractVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.jalralin.baseutils.AppConfig;
import com.jalralin.baseutils.utils.DeviceInfoUtils;
import com.jalralin.exception.ExtractVideoException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import inshot.photoeditor.turbojpeg.TurboJpegEngine;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class VideoFrameCache
{
    /**
     * Shared by both memory caches as their overflow store and by lookups that fall back to disk;
     * null until init runs.
     */
    private static DiskCache diskCache;

    /**
     * Application context rather than the caller's context, used by TurboJpegEngine when dropped
     * frames are written to disk.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Full-size frames; its being non-null is also what makes init run only once.
     */
    private static FrameMemoryCache fullMemCache;
    private static FrameMemoryCache thumbMemCache;

    /**
     * Index from video path to a time-sorted map of frame time to FrameKey, which findFrame relies
     * on. Nothing in the memory cache's removal hook touches this index, so an entry here can
     * point at a frame that now lives only on disk.
     */
    private static Map<String, Map<Long, FrameKey>> fullFrames = new ConcurrentHashMap<>();
    private static Map<String, Map<Long, FrameKey>> thumbFrames = new ConcurrentHashMap<>();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile VideoFrameCache instance;

    private VideoFrameCache() {}

    public static VideoFrameCache getInstance()
    {
        if (instance == null)
        {
            synchronized (VideoFrameCache.class)
            {
                if (instance == null)
                {
                    instance = new VideoFrameCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once after the first successful call. Each memory cache gets the smaller of the
     * value from DeviceInfoUtils.getAvailableMemory and 10 MiB (10,485,760).
     */
    public void init(Context context)
    {
        if (fullMemCache != null)
            return;

        long memorySize = DeviceInfoUtils.getAvailableMemory(context);
        int DEFAULT_MEM_SIZE = 10 * 1024 * 1024;
        if (memorySize > DEFAULT_MEM_SIZE)
            memorySize = DEFAULT_MEM_SIZE;

        appContext = context.getApplicationContext();

        fullMemCache = new FrameMemoryCache((int)memorySize);
        thumbMemCache = new FrameMemoryCache((int)memorySize);

        // The disk budget is half the free external space, counting each block as 4096 bytes, and
        // is capped to int range because the factory takes an int: 1,000,000 blocks give
        // 2,048,000,000, while 2,000,000 blocks give 4,096,000,000 and are cut to 2,147,483,647.
        long externalSize = DeviceInfoUtils.getExternalAvailableBlocks() * 4096L / 2L;
        if (externalSize > Integer.MAX_VALUE)
            externalSize = Integer.MAX_VALUE;

        // The disk cache lives in a hidden .disk_cache folder under the app's save path.
        String diskDir = AppConfig.getInstance().getSavePath(context)
                + File.separator + ".disk_cache";

        DiskLruCacheFactory factory = new DiskLruCacheFactory(diskDir, (int)externalSize);
        diskCache = factory.build();
    }

    /**
     * String hash of path, separator and time, an int widened to long, so it spans only 32-bit
     * values; the same inputs always give the same key, which containsFrame and loadFrame rely on.
     */
    private long computeKey(String path, long frameTimeUs)
    {
        return (path + File.separator + frameTimeUs).hashCode();
    }

    public void putFrame(String path, long frameTimeUs, FrameEntry entry)
    {
        if (TextUtils.isEmpty(path))
            return;
        putInto(fullFrames, fullMemCache, path, frameTimeUs, entry);
    }

    /**
     * Exact-time check only; unlike getFrame it ignores flags and the nearby-frame search.
     */
    public boolean hasFrame(String filePath, long frameTimeUs)
    {
        return containsFrame(fullFrames, filePath, frameTimeUs);
    }

    /**
     * Memory only: finds a frame less than 1,000,000 away from the requested time that carries the
     * nearest flag, or else the earliest indexed frame if it lies in range and not before the
     * requested time; the disk is never read.
     */
    public Bitmap getFrame(String path, long frameTimeUs, long rangeStart, long rangeEnd)
    {
        if (TextUtils.isEmpty(path) || diskCache == null || fullMemCache == null || fullMemCache.map == null)
            return null;

        return fetchFrame(fullFrames, fullMemCache, diskCache, path,
                frameTimeUs, rangeStart, rangeEnd,
                2);
    }

    /**
     * Memory only, with the accurate request: accepts a neighbouring frame flagged accurate or
     * nearest, and has no earliest-frame fallback, so it can return null where getFrame would not.
     */
    public Bitmap getNearestFrame(String path, long frameTimeUs, long rangeStart, long rangeEnd)
    {
        if (TextUtils.isEmpty(path) || diskCache == null || fullMemCache == null || fullMemCache.map == null)
            return null;

        return fetchFrame(fullFrames, fullMemCache, diskCache, path,
                frameTimeUs, rangeStart, rangeEnd,
                4);
    }

    /**
     * Same search as getFrame, but on a memory miss it decodes the matching file from the disk
     * cache.
     */
    public Bitmap getNearestFrameOrDecode(String path, long frameTimeUs, long rangeStart, long rangeEnd)
    {
        if (TextUtils.isEmpty(path) || diskCache == null || fullMemCache == null || fullMemCache.map == null)
            return null;

        return loadFrame(fullFrames, fullMemCache, diskCache, path,
                frameTimeUs, rangeStart, rangeEnd,
                2);
    }

    /**
     * Returns true, not false, when the path is empty or init has not run.
     */
    public boolean hasThumbnail(String path, long frameTimeUs)
    {
        if (TextUtils.isEmpty(path) || thumbMemCache == null || thumbMemCache.map == null)
            return true;
        return containsFrame(thumbFrames, path, frameTimeUs);
    }

    /**
     * Uses the interval request: only neighbouring frames flagged interval match, with no
     * earliest-frame fallback; on a memory miss it reads the shared disk cache.
     */
    public Bitmap getThumbnail(String path, long frameTimeUs, long rangeStart, long rangeEnd)
    {
        if (TextUtils.isEmpty(path) || thumbMemCache == null || thumbMemCache.map == null)
            return null;
        return loadFrame(thumbFrames, thumbMemCache, diskCache, path,
                frameTimeUs, rangeStart, rangeEnd,
                1);
    }

    public void putThumbnail(String path, long frameTimeUs, FrameEntry entry)
    {
        if (TextUtils.isEmpty(path))
            return;
        putInto(thumbFrames, thumbMemCache, path, frameTimeUs, entry);
    }

    private void putInto(Map<String, Map<Long, FrameKey>> map, FrameMemoryCache memCache, String path, long frameTimeUs, FrameEntry entry)
    {
        if (TextUtils.isEmpty(path) || map == null
                || memCache == null || memCache.map == null || entry == null)
            return;
        // Entries with an empty bitmap are dropped; a null bitmap is still accepted and stored.
        if (entry.bitmap != null && entry.bitmap.getByteCount() <= 0)
        {
            String msg = "the bitmap too small, filePath = " + path + ", frameTimeUs = " + frameTimeUs;
            return;
        }

        // A recycled bitmap can no longer be drawn or encoded, so it is not cached.
        if (entry.bitmap != null && entry.bitmap.isRecycled())
        {
            String msg = "the bitmap recycled filePath = " + path + ", frameTimeUs = " + frameTimeUs;
            return;
        }

        long longHash = computeKey(path, frameTimeUs);
        Map<Long, FrameKey> frames = map.get(path);
        // Double-checked creation under the outer map's lock so threads adding a path's first
        // frame share one index; the synchronized TreeMap keeps times sorted ascending for
        // findFrame.
        if (frames == null)
        {
            synchronized (map)
            {
                frames = map.get(path);
                if (frames == null)
                {
                    frames = Collections.synchronizedMap(new TreeMap<>());
                    map.put(path, frames);
                }
            }
        }
        // The key carries the entry's flags, which findFrame later matches; equality and disk
        // naming use only the hash, so putting the same path and time again reuses the same index
        // slot and cache key.
        FrameKey frameKey = new FrameKey(longHash, entry.flags);
        frames.put(frameTimeUs, frameKey);
        memCache.put(frameKey, entry);
    }

    /**
     * True only if an entry exists at exactly this time; the hash check compares against a key
     * recomputed from the same path and time.
     */
    private boolean containsFrame(Map<String, Map<Long, FrameKey>> map, String path, long frameTimeUs)
    {
        if (map == null)
            return false;

        long longHash = computeKey(path, frameTimeUs);
        Map<Long, FrameKey> frames = map.get(path);
        if (frames == null)
            return false;

        FrameKey frameKey = frames.get(frameTimeUs);
        if (frameKey == null)
            return false;
        return (longHash == frameKey.hash);
    }

    private static void closeQuietly(Closeable closeable)
    {
        if (null != closeable)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Quality outside 1..100 is replaced: zero or below, including an unset FrameEntry.quality,
     * becomes ThreadDispatchStrategy.DEFAULT_LEVEL, and above 100 becomes HIGH_LEVEL.
     */
    private static void writeBitmap(File file, Bitmap bitmap, int quality)
    {
        if (file == null || bitmap == null)
            return;
        if (quality <= 0)
            quality = ThreadDispatchStrategy.DEFAULT_LEVEL;
        if (quality > 100)
            quality = ThreadDispatchStrategy.HIGH_LEVEL;

        TurboJpegEngine.saveJpeg(appContext, bitmap, file.getAbsolutePath(), quality, true);
    }

    /**
     * Write failures are printed, not thrown, and the stream is closed in every case.
     */
    private static void writeBytes(File file, byte[] data)
    {
        if (file == null || data == null)
            return;

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            fos.write(data);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeQuietly(fos);
        }
    }

    /**
     * @param assistFlag 2: nearest, 4: accurate
     */
    private FrameKey findFrame(Map<String, Map<Long, FrameKey>> map,
                         String path, long frameTimeUs, long start, long end, int assistFlag)
    {
        if (map == null)
            return null;
        if (TextUtils.isEmpty(path))
            return null;

        Map<Long, FrameKey> frames = map.get(path);
        if (frames == null || frames.size() == 0)
            return null;

        // The keys come from a TreeMap, so keyList is ascending. The loop walks adjacent pairs
        // keyList[i-1], keyList[i] from the top, keeps pairs that overlap start..end and bracket
        // frameTimeUs, and takes the closer of the two if it is less than 1,000,000 away; a tie
        // takes neither. Example: keys 0, 400000, 1500000 and a request at 1000000 in 0..2000000
        // with flag 2: the pair 400000/1500000 gives distances 600000 and 500000, so the key at
        // 1500000 is chosen if its flags include nearest.
        Set<Long> keys = frames.keySet();
        List<Long> keyList = new ArrayList<>(keys);

        int resultPosition = -1;
        FrameKey frameKey = null;
        // Bit 2 turns on both the default fallback and the nearest match; bit 1 asks for interval
        // frames and bit 4 for accurate ones.
        boolean reqDefault = (assistFlag & 2) != 0;
        boolean reqNearest = (assistFlag & 2) != 0;
        boolean reqInterval = (assistFlag & 1) != 0;
        boolean reqAccurate = (assistFlag & 4) != 0;

        // A list with one key never enters this loop, so only the fallback below can find that
        // key.
        for (int i = keyList.size() - 1; i > 0; i--)
        {
            if (i - 1 >= 0 && keyList.get(i) >= start && keyList.get(i - 1) <= end)
            {
                long frontRelation = keyList.get(i) - frameTimeUs;
                long backRelation = frameTimeUs - keyList.get(i - 1);

                if (frontRelation >= 0 && backRelation >= 0)
                {
                    if (frontRelation < backRelation && frontRelation < 1000000L)
                        frameKey = frames.get(keyList.get(i));
                    else if (backRelation < frontRelation && backRelation < 1000000L)
                        frameKey = frames.get(keyList.get(i - 1));
                    else
                        frameKey = null;

                    if (frameKey != null)
                    {
                        boolean accurate = (frameKey.flags & 4) != 0;
                        boolean nearest = (frameKey.flags & 2) != 0;
                        boolean interval = (frameKey.flags & 1) != 0;
                        // An accurate request also accepts nearest-flagged frames; on a flag
                        // mismatch the search goes on with lower pairs.
                        if (reqAccurate && (accurate || nearest)
                                || reqNearest && nearest
                                || reqInterval && interval)
                        {
                            resultPosition = i;
                            break;
                        }
                        else frameKey = null;
                    }
                }
            }
        }

        if (resultPosition != -1)
            return frameKey;

        // Fallback for bit 2 only: the earliest indexed frame, if it lies inside start..end and at
        // or after the requested time, so a request before the first frame still gets it.
        if (!reqDefault)
            return null;

        long minMaxGap = keyList.get(0);
        if (minMaxGap >= start && minMaxGap <= end && frameTimeUs <= minMaxGap)
            frameKey = frames.get(minMaxGap);
        return frameKey;
    }

    /**
     * @param assistFlag 2: nearest, 4: accurate
     */
    private Bitmap loadFrame(final Map<String, Map<Long, FrameKey>> map, FrameMemoryCache memoryCache,
                             final DiskCache diskCache,
                             String filePath, long frameTimeUs, long start, long end, int assistFlag)
    {
        // Like fetchFrame, but on a memory miss it tries the disk cache. If findFrame found
        // nothing, a key is rebuilt from the exact path and time, so only an exact-time frame can
        // then be read from disk; the flags passed in do not change the disk lookup because the
        // disk key uses only the hash.
        if (map == null || TextUtils.isEmpty(filePath) || memoryCache == null || memoryCache.map == null)
            return null;

        FrameKey cacheKey = findFrame(map, filePath, frameTimeUs, start, end, assistFlag);
        FrameEntry entry = memoryCache.get(cacheKey);

        if (diskCache != null && entry == null)
        {
            File file = null;
            if (cacheKey == null)
                cacheKey = new FrameKey(computeKey(filePath, frameTimeUs), assistFlag);

            try
            {
                // Disk read failures are reported to Crashlytics and leave file null, so
                // decodeBitmap returns null.
                file = diskCache.get(cacheKey);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new ExtractVideoException(e));
            }

            // A bitmap decoded from disk is returned directly and is not put back into the memory
            // cache.
            entry = new FrameEntry();
            entry.bitmap = decodeBitmap(file);
        }

        if (entry != null && entry.bitmap != null)
            return entry.bitmap;
        return null;
    }

    /**
     * Memory-only lookup: a frame no longer held in memory gives null even if it is on disk.
     */
    private Bitmap fetchFrame(final Map<String, Map<Long, FrameKey>> map, FrameMemoryCache memoryCache,
                              final DiskCache diskCache,
                              String filePath, long frameTimeUs, long start, long end, int assistFlag)
    {
        if (map == null || TextUtils.isEmpty(filePath) || memoryCache == null || memoryCache.map == null)
            return null;
        FrameKey cacheKey = findFrame(map, filePath, frameTimeUs, start, end, assistFlag);
        FrameEntry entry = memoryCache.get(cacheKey);

        if (entry != null && entry.bitmap != null)
            return entry.bitmap;
        return null;
    }

    /**
     * Returns null when the file is missing or decoding fails, including on OutOfMemoryError.
     */
    private Bitmap decodeBitmap(File file)
    {
        Bitmap bitmap = null;
        if (file != null && file.exists())
        {
            try
            {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Flags use bit 1 for interval, 2 for nearest and 4 for accurate, as findFrame reads them;
     * quality is used only when the bitmap is written to disk.
     */
    public static class FrameEntry
    {
        public int flags;
        public Bitmap bitmap;
        public int quality;
    }

    /**
     * Identity is the hash alone: equals, compareTo and hashCode ignore flags, so two keys for the
     * same path and time match whatever their flags.
     */
    public static class FrameKey implements Key, Comparable
    {
        private long hash;
        private long flags;

        public FrameKey(long hash, int flags)
        {
            this.hash = hash;
            this.flags = flags;
        }

        @Override
        public int compareTo(@NonNull Object o)
        {
            if (o == this)
                return 0;
            // Any object that is not a FrameKey sorts before this key.
            if (!(o instanceof FrameKey))
                return -1;
            FrameKey other = (FrameKey)o;
            return Long.compare(this.hash, other.hash);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;
            if (!(obj instanceof FrameKey))
                return false;
            FrameKey other = (FrameKey)obj;
            return other.hash == this.hash;
        }

        @Override
        public int hashCode()
        {
            // Hashes the same "_"+hash string that updateDiskCacheKey digests, so memory and disk
            // keys follow the same value.
            return ("_"+hash).hashCode();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest m)
        {
            // Only the hash goes into the digest, so the disk file name is the same for every flag
            // value.
            String msg = "_"+hash;
            try
            {
                m.update(msg.getBytes("UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes raw bytes if they are set, otherwise the bitmap as JPEG at the given quality.
     */
    public static class FrameDiskWriter implements DiskCache.Writer
    {
        private Bitmap bitmap;
        private byte[] data;
        private int quality = 0;

        FrameDiskWriter(Bitmap bitmap, int quality)
        {
            this.bitmap = bitmap;
            this.quality = quality;
        }

        @Override
        public boolean write(File file)
        {
            // Returns true whether or not data or bitmap was set.
            if (data != null)
                writeBytes(file, data);
            else if (bitmap != null)
                writeBitmap(file, bitmap, quality);
            return true;
        }
    }

    public static class FrameMemoryCache extends SizedLruCache<FrameKey, FrameEntry>
    {
        public FrameMemoryCache(int maxSize)
        {
            super(maxSize);
        }

        /**
         * Resets the size counter and empties the backing map directly instead of removing entries
         * one by one.
         */
        public void trimToMaxSize()
        {
            currentSize.set(0);
            if (map != null)
                map.clear();
        }

        /**
         * Overrides the base cache's removal hook to copy a dropped entry's bitmap into the disk
         * cache under the same key; entries without a bitmap, or dropped before init, are not
         * written. Disk failures go to Crashlytics and are not rethrown.
         */
        @Override
        protected void entryRemoved(FrameKey key, FrameEntry entry)
        {
            if (diskCache == null || entry.bitmap == null)
                return;

            FrameDiskWriter writer = new FrameDiskWriter(entry.bitmap, entry.quality);
            try
            {
                diskCache.put(key, writer);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new ExtractVideoException(e));
            }
        }

        @Override
        protected int sizeOf(FrameEntry entry)
        {
            // Weight is the bitmap's byte count, or 1 when there is no bitmap, so every entry
            // counts toward the limit.
            int size = 1;
            if (entry != null)
            {
                if (entry.bitmap != null)
                    size = entry.bitmap.getByteCount();
            }
            return size;
        }
    }

    /**
     * Removes each of the path's frames from memory and from disk, ignoring disk errors, then
     * empties the time index; the path stays in the outer map with an empty index.
     */
    private void removeFrames(Map<String, Map<Long, FrameKey>> map, FrameMemoryCache memoryCache,
                              DiskCache diskCache, String filePath)
    {
        if (TextUtils.isEmpty(filePath) || map == null || memoryCache == null || memoryCache.map == null)
            return;
        Map<Long, FrameKey> frames = map.get(filePath);

        if (frames != null)
        {
            Set<Long> keys = frames.keySet();
            List<Long> keyList = new ArrayList<>(keys);
            for (int i = 0; i < keyList.size(); i++)
            {
                memoryCache.remove(frames.get(keyList.get(i)));
                if (diskCache == null)
                    continue;
                try
                {
                    diskCache.delete(frames.get(keyList.get(i)));
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
            frames.clear();
        }
    }

    /**
     * Returns the indexed paths that contain none of the given strings as a substring. Example:
     * paths /a/v1.mp4 and /a/v2.mp4 with ["v1"] give [/a/v2.mp4]; an empty list returns every path
     * and a null list returns none.
     */
    private List<String> keysNotMatching(Map<String, Map<Long, FrameKey>> map, List<String> matchingSet)
    {
        if (map == null || matchingSet == null)
            return new ArrayList<>();

        List<String> keyList = new ArrayList<>(map.keySet());
        for (Map.Entry<String, Map<Long, FrameKey>> entry : map.entrySet())
        {
            boolean existed = false;
            for (int i = 0; i < matchingSet.size(); i++)
            {
                if (entry.getKey().contains(matchingSet.get(i)))
                {
                    existed = true;
                    break;
                }
            }

            if (existed)
                keyList.remove(entry.getKey());
        }
        return keyList;
    }

    /**
     * Keeps only paths matching at least one given substring and drops every other path's full
     * frames and thumbnails from memory, disk and index.
     */
    public void removePaths(List<String> matchingSet)
    {
        List<String> needRemovePaths = keysNotMatching(fullFrames, matchingSet);
        for (int i = 0; i < needRemovePaths.size(); i++)
        {
            removeFrames(fullFrames, fullMemCache, diskCache, needRemovePaths.get(i));
        }

        needRemovePaths = keysNotMatching(thumbFrames, matchingSet);
        for (int i = 0; i < needRemovePaths.size(); i++)
        {
            removeFrames(thumbFrames, thumbMemCache, diskCache, needRemovePaths.get(i));
        }
    }

    /**
     * Empties the index, the memory cache and the whole disk cache; because the disk cache is
     * shared, clearing either set removes the other's disk files too.
     */
    private void clearCache(Map<String, Map<Long, FrameKey>> map, FrameMemoryCache memoryCache, DiskCache diskCache)
    {
        if (map == null || memoryCache == null || memoryCache.map == null)
            return;
        map.clear();
        memoryCache.trimToMaxSize();
        if (diskCache == null)
            return;
        try
        {
            diskCache.clear();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public void clear()
    {
        clearCache(fullFrames, fullMemCache, diskCache);
        clearCache(thumbFrames, thumbMemCache, diskCache);
    }
}
