/*
 * Loads thumbnail bitmaps for timeline cells without blocking the main thread. load answers right
 * away from the frame caches when it can. On a miss it queues a ThumbnailLoader and starts one
 * producer that runs on an IO thread; the producer hands each finished loader to the main thread,
 * which applies it to its view. The producer pulls loaders through takeNext, tries the
 * ExtractMpegFrames frames first and otherwise calls loader.load with the shared CellItemHelper.
 * It saves each new frame back through ExtractMpegFrames and notes in frameTimes the timestamp the
 * frame was saved under. lock guards both queues, notEmpty wakes the producer, and release ends
 * its loop.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.extractVideo.SizedLruCache;
import com.jalralin.extractVideo.VideoFrameCache;
import com.jalralin.instashot.common.MediaClip;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CellCache {

    /**
     * Loop flag for the producer thread; release clears it and each load sets it again, so a later
     * load can restart loading.
     */
    private boolean running = true;
    private Lock lock;
    private Condition notEmpty;

    private CellItemHelper itemHelper;
    /**
     * FIFO of loaders that have an ImageView, guarded by lock; the producer takes from the head.
     */
    private List<ThumbnailLoader> pendingQueue;
    // "path/timestamp" -> timestamp under which the extracted frame was saved
    private Map<String, Long> frameTimes = new ConcurrentHashMap<>();
    // Loaders without an image view, keyed by "path/timestamp"
    private SizedLruCache<String, ThumbnailLoader> frameCache = new SizedLruCache<>(10);

    /**
     * Non-null while a producer is subscribed; the error and completion callbacks null it so the
     * next load starts a new one.
     */
    private volatile Observable<ThumbnailLoader> loadingFlowable;

    /**
     * load reports through this directly for an empty path or a cache hit; the same callback is
     * also handed to each queued ThumbnailLoader.
     */
    public interface LoadCallback {
        void onBitmapReady(MediaClip mediaClip, CellItemInfo info, final Bitmap bitmap);
        void onError(MediaClip mediaClip, CellItemInfo info, String errorDesc);
    }

    CellCache(Context context, CellItemHelper itemHelper) {
        this.itemHelper = itemHelper;

        pendingQueue = new LinkedList<>();
        lock = new ReentrantLock();
        notEmpty = lock.newCondition();
    }

    /**
     * For example "a.mp4" with 2000000 gives "a.mp4/2000000", the key shared by frameCache and
     * frameTimes.
     */
    private String cacheKey(String path, long timestamp) {
        return path + "/" + timestamp;
    }

    /**
     * Runs under lock so the producer cannot take a loader while the queues are being emptied;
     * dropped loaders are never run.
     */
    private void clearAll() {
        lock.lock();
        try {
            frameCache.evictAll();
            pendingQueue.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * The emitter loop keeps its IO thread busy until running is false; an idle takeNext returns
     * null after at most 500 ms, so the flag is checked again at least that often.
     */
    private Observable<ThumbnailLoader> createProducer() {
        return Observable.create((ObservableOnSubscribe<ThumbnailLoader>) emitter -> {
            while (running) {
                ThumbnailLoader loader = takeNext();
                if (loader != null) {
                    // The frame may already have been saved since this loader was queued, so it is
                    // looked up before any new extraction.
                    Bitmap bitmap = getThumbnailAt(loader.getClip(), loader.getFilePath(), loader.getTimestamp());
                    if (BitmapUtils.isValid(bitmap)) {
                        loader.setBitmap(bitmap);
                        emitter.onNext(loader);
                    } else {
                        try {
                            // A failing load is only printed, so one bad clip does not end the
                            // producer; the loader is still emitted below with whatever bitmap it
                            // holds.
                            loader.load(itemHelper);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (loader.getBitmap() != null) {
                            VideoFrameCache.FrameEntry entry = new VideoFrameCache.FrameEntry();
                            entry.bitmap = loader.getBitmap();
                            loader.getBitmap().getWidth();
                            loader.getBitmap().getHeight();
                            entry.quality = 100;
                            // Images are saved under the requested timestamp. Videos are saved
                            // under the loader's real timestamp, and only when that is not
                            // negative. frameTimes maps the requested key to the saved time so
                            // getThumbnail and getThumbnailAt can find the frame.
                            if (loader.isImage()) {
                                String cacheKey = cacheKey(loader.getFilePath(), loader.getTimestamp());
                                frameTimes.put(cacheKey, loader.getTimestamp());
                                ExtractMpegFrames.getInstance().saveLocalFrame(loader.getFilePath(),
                                        loader.getTimestamp(), entry);
                            } else if (loader.getRealTimeStamp() >= 0) {
                                String cacheKey = cacheKey(loader.getFilePath(), loader.getTimestamp());
                                frameTimes.put(cacheKey, loader.getRealTimeStamp());
                                ExtractMpegFrames.getInstance().saveLocalFrame(loader.getFilePath(),
                                        loader.getRealTimeStamp(), entry);
                            }
                        }
                        // Emitted even when no bitmap was produced, so applyToView runs once for
                        // every loader taken.
                        emitter.onNext(loader);
                    }
                }
            }

            // Reached only after release clears running; the completion callback then nulls
            // loadingFlowable.
            emitter.onComplete();
        });
    }

    /**
     * Chooses the next loader. A view-less loader from frameCache comes first, whichever entry its
     * snapshot lists first. Otherwise the head of pendingQueue is taken, after waiting up to 500
     * ms if it is empty. Returns null on timeout or on any throwable, interruption included.
     */
    private ThumbnailLoader takeNext() throws InterruptedException {
        lock.lock();
        try {
            Map<String, ThumbnailLoader> copyCache = frameCache.snapshot();
            if (!copyCache.isEmpty()) {
                List<Map.Entry<String, ThumbnailLoader>> loaders = new ArrayList<>(copyCache.entrySet());
                if (!loaders.isEmpty()) {
                    ThumbnailLoader loader = frameCache.remove(loaders.get(0).getKey());
                    return loader;
                }
            }

            if (pendingQueue.size() == 0) {
                // await releases the lock so enqueue can add and signal; the size is checked again
                // afterwards, which covers both timeouts and early wakeups.
                notEmpty.await(500, TimeUnit.MILLISECONDS);
            }

            // Only when the queue is longer than half of Integer.MAX_VALUE is the newest loader
            // taken instead of the oldest.
            if (pendingQueue.size() > Integer.MAX_VALUE / 2) {
                ThumbnailLoader loader = pendingQueue.remove(pendingQueue.size() - 1);
                return loader;
            }

            if (pendingQueue.size() > 0) {
                ThumbnailLoader loader = pendingQueue.remove(0);
                return loader;
            }
            return null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Clears both queues and stops the loop after the loader in progress; dropping the reference
     * lets a later load subscribe a fresh producer.
     */
    public void release() {
        clearAll();
        running = false;
        loadingFlowable = null;
    }

    /**
     * Both timestamps are kept by the loader, but the immediate cache lookup uses
     * durationTimestamp. A hit is set on the view and reported on the caller's thread. A miss
     * queues a loader sized to the helper's thumbnail dimensions.
     */
    public void load(Context context,
                     CellItemInfo info,
                     MediaClip clip,
                     String path,
                     int sampleWidth,
                     int sampleHeight,
                     long realTimestamp,
                     long durationTimestamp,
                     int showPriority,
                     float layerOrder,
                     boolean isKey,
                     ImageView view,
                     CellCache.LoadCallback callback) {

        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onError(clip, info, "path empty");
            }
            return;
        }

        Bitmap bitmap = getThumbnail(clip, path, isKey, durationTimestamp);
        if (BitmapUtils.isValid(bitmap)) {
            if (view != null) {
                view.setImageBitmap(bitmap);
            }

            if (callback != null) {
                callback.onBitmapReady(clip, info, bitmap);
            }
            return;
        }

        int thumbnailWidth = CellItemHelper.getThumbnailWidth();
        int thumbnailHeight = CellItemHelper.getThumbnailHeight();

        // Set before enqueueing so a producer started after release does not end at once.
        running = true;
        enqueue(new ThumbnailLoader(context, info, clip, path, sampleWidth,
                sampleHeight, thumbnailWidth, thumbnailHeight,
                durationTimestamp, showPriority, layerOrder, view,
                realTimestamp, isKey, callback));

        // A second producer is started only after the first has errored or completed, since both
        // paths null this field.
        if (loadingFlowable == null) {
            loadingFlowable = createProducer();
            loadingFlowable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(thumbnailLoader -> {
                        if (thumbnailLoader == null) {
                            return;
                        }

                        // Runs on the main thread because of observeOn, where touching the view is
                        // allowed.
                        thumbnailLoader.applyToView();
                    }, throwable -> {
                        AppLogger.logError("CellCache", "getConsumerThrowable:" + throwable.getMessage());
                        loadingFlowable = null;
                    }, () -> loadingFlowable = null);
        }
    }

    /**
     * A view-less loader goes into the 10-entry frameCache, so a repeat request for the same path
     * and time replaces the earlier one. It does not signal, so the producer sees it after its
     * current wait of up to 500 ms. A loader with a view joins the FIFO and wakes the producer.
     */
    private void enqueue(ThumbnailLoader loader) {
        lock.lock();
        try {
            if (loader.getImageView() == null) {
                frameCache.put(cacheKey(loader.getFilePath(), loader.getTimestamp()), loader);
            } else {
                pendingQueue.add(loader);
                notEmpty.signal();

                if (pendingQueue.size() > Integer.MAX_VALUE) {
                    pendingQueue.remove(0);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * When isKey is true the cached thumbnail for the clip is used. Otherwise the frame at the
     * timestamp is read, with a retry at the saved real timestamp. A valid result is scaled to
     * cover the thumbnail size, and scaleBitmap returns null if that fails.
     */
    public Bitmap getThumbnail(MediaClip clip, String path, boolean isKey, long timestamp) {
        Bitmap bitmap;
        if (isKey) {
            bitmap = ExtractMpegFrames.getInstance().getCachedThumbnail(clip, timestamp);
        } else {
            bitmap = ExtractMpegFrames.getInstance().getFrame(clip, timestamp);
            String cacheKey = cacheKey(path, timestamp);
            Object object = frameTimes.get(cacheKey);
            // A missing entry becomes -1, which skips the retry.
            long realTimestamp = object != null ? (long) object : -1;
            if (!BitmapUtils.isValid(bitmap) && realTimestamp >= 0) {
                bitmap = ExtractMpegFrames.getInstance().getFrame(clip, realTimestamp);
            }
        }

        if (BitmapUtils.isValid(bitmap)) {
            bitmap = CellItemHelper.scaleBitmap(bitmap,
                    CellItemHelper.getThumbnailWidth(),
                    CellItemHelper.getThumbnailHeight(),
                    0);
        }

        return bitmap;
    }

    /**
     * Same lookup as the non-key branch of getThumbnail but without scaling; the producer uses it
     * so the loader receives the stored bitmap as is.
     */
    public Bitmap getThumbnailAt(MediaClip clip, String path, long timestamp) {
        Bitmap bitmap = ExtractMpegFrames.getInstance()
                .getFrame(clip, timestamp);

        if (!BitmapUtils.isValid(bitmap)) {
            String cacheKey = cacheKey(path, timestamp);
            Object object = frameTimes.get(cacheKey);
            long realTimestamp = object != null ? (long) object : -1;
            if (realTimestamp >= 0) {
                bitmap = ExtractMpegFrames.getInstance()
                        .getFrame(clip, realTimestamp);
            }
        }
        return bitmap;
    }

    /**
     * Drops only the queued view-less loaders; pendingQueue and frameTimes stay, and the lock is
     * not taken.
     */
    public void clearCache() {
        frameCache.evictAll();
    }
}
