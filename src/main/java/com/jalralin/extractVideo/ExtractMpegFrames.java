/*
 * Decodes video frames in the background, stores them in VideoFrameCache and tells registered
 * listeners as each frame or range finishes. Callers queue local or global tasks with
 * queueLocalTask and queueGlobalTask, or a batch through queueGlobalExtract. A single extract loop
 * picks the most recently used pending task, asks a VideoRangeCache for the sub-ranges not yet
 * covered, and runs each one through openDecoder. Local tasks decode with MediaExtractor and
 * MediaCodec into a TextureFrameExtractor surface, while global tasks sample frames at fixed steps
 * through CellItemHelper. Both hand bitmaps to a bounded queue whose single consumer writes the
 * cache and notifies listeners on a separate callback thread; a separate thumbnail loop serves
 * single-frame requests, and decode gaps are skipped while it runs.
 */
package com.jalralin.extractVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.IoUtils;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.exception.ExtractVideoException;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.FfmpegThumbnailInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.seekbar.CellItemHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton: every caller reaches the same task maps, caches and worker threads through
 * getInstance.
 */
public class ExtractMpegFrames {

    /**
     * Task kinds. The same values go into FrameEntry.flags, 1 through saveGlobalFrame and 2
     * through saveLocalFrame, and they pick which task map and range cache a task uses.
     */
    private static final int KIND_GLOBAL = 1;
    private static final int KIND_LOCAL = 2;

    private static boolean enabled;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile ExtractMpegFrames instance = null;
    /**
     * Set by init. The file-descriptor, clip-manager and bitmap helpers here all read it, so they
     * need init to have run first.
     */
    private static Context appContext = null;

    static {
        // Loaded when the class initialises. Without the library, readPixel runs through its
        // Java stand-in (NativeWindow).
        try {
            System.loadLibrary("nativewindow");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounded queue of FrameRequest objects, created in init. Producers block in put once it holds
     * ThreadDispatchStrategy's capacity, until queueLoop drains it.
     */
    private LinkedBlockingQueue taskQueue;
    /**
     * True while extractLoop is scheduled or running. decodeFrames checks it on every pass and
     * stops when it drops.
     */
    private volatile boolean extractRunning;

    /**
     * Local-kind tasks being decoded, keyed by buildKey(path, start). openDecoder refuses a task
     * whose key is absent, so removing an entry here or setting cancelled stops that task.
     */
    private Map<String, ExtractTask> cacheTasks = new ConcurrentHashMap<String, ExtractTask>();
    /**
     * Runs the cache cleanup jobs off the caller's thread.
     */
    private ExecutorService cachedExecutor = Executors.newCachedThreadPool();


    /**
     * Runs thumbnailLoop. Because it is single-threaded, at most one thumbnail loop is active at a
     * time.
     */
    private ExecutorService frameExecutor = Executors.newSingleThreadExecutor();
    /**
     * Hosts queueLoop, the only consumer of taskQueue, so cache writes happen in queue order.
     */
    private ExecutorService queueExecutor = Executors.newSingleThreadExecutor();
    /**
     * Listener callbacks run here, one at a time and in the order notifyListeners was called.
     */
    private ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService taskCleanUpExecutor = Executors.newSingleThreadExecutor();
    private Map<String, ExtractTask> cleanUpTasks = new ConcurrentHashMap<String, ExtractTask>();
    /**
     * Requests waiting for extractLoop, keyed by path and requested start. Both kinds share this
     * map, so a local and a global request with the same key replace each other.
     */
    private Map<String, ExtractTask> pendingTasks = new ConcurrentHashMap<String, ExtractTask>();
    /**
     * Batches from queueGlobalExtract. New ones go to index 0, and extractLoop runs only that
     * first one and discards the rest.
     */
    private List<Runnable> pendingRunnables = Collections.synchronizedList(new ArrayList<Runnable>());
    /**
     * Guards snapshots and clears of the two pending collections so extractLoop never sees one
     * cleared and the other not.
     */
    private final byte[] pendingLock = new byte[0];
    /**
     * Single thread running extractLoop, so two extract loops never run at the same time.
     */
    private ExecutorService taskExecutor = Executors.newSingleThreadExecutor();

    /**
     * Per-path decode failures counted by openDecoder. A path with 5 or more failures reports
     * disabled through isEnabledFor.
     */
    private Map<String, FailureState> failureStates = new ConcurrentHashMap<String, FailureState>();
    /**
     * Records which time ranges of each path local decoding has covered. findGaps against it gives
     * the parts still to decode.
     */
    private VideoRangeCache normalCache = new VideoRangeCache(false);
    /**
     * One MediaExtractor per path, kept open between local tasks. decodeFrames seeks it for each
     * task, and the cleanup methods release it.
     */
    private Map<String, ExtractorCache> extractorCache = new ConcurrentHashMap<String, ExtractorCache>();

    /**
     * Global-kind counterpart of cacheTasks.
     */
    private Map<String, ExtractTask> globalTasks = new ConcurrentHashMap<String, ExtractTask>();
    /**
     * Range record for global sampling, kept apart from normalCache so the two kinds track
     * coverage separately.
     */
    private VideoRangeCache globalCache = new VideoRangeCache(true);

    /**
     * Guarded by its own monitor. notifyListeners copies it before calling out, so a listener can
     * add or remove itself during a callback.
     */
    private final List<ExtractListener> listeners = new ArrayList<ExtractListener>();

    /**
     * Called on the frameExecutor thread with the clip index and timeUs given to requestThumbnail.
     */
    public interface FrameCallback {
        void onFrame(int clipIndex, long timeUs, Bitmap frame);
    }

    /**
     * Called on callbackExecutor. finish is false for each stored frame and true once a range
     * ends, and frameTime is then the last frame time reached.
     */
    public interface ExtractListener {
        void onFrameExtracted(MediaClip clip, long frameTime, int kind, boolean finish);
    }

    /**
     * One pending thumbnail. frameTimeUs is the time decoded, timeUs is only handed back to the
     * callback, and width and height bound the output size.
     */
    public static class ThumbnailRequest {
        public Uri uri;
        public int clipIndex;
        public int width;
        public int height;
        public long frameTimeUs;
        public long timeUs;
    }

    /**
     * Item on taskQueue: either a decoded bitmap with its time and kind, or, when finished is
     * true, an end marker with no bitmap.
     */
    public static class FrameRequest {
        public MediaClip clip;
        public long timeUs;
        public Bitmap bitmap;
        public int width, height;
        public boolean finished;
        public int kind;
    }

    /**
     * One clip range for queueGlobalExtract. Start and end give the wanted span, and the section
     * bounds go to VideoRangeCache.findGaps.
     */
    public static class ClipRequest {
        public MediaClip clip;
        public long startTime, endTime;
        public long sectionStart, sectionEnd;
    }

    /**
     * Double-checked locking; the volatile field lets the unsynchronised first read see only a
     * finished object.
     */
    public static ExtractMpegFrames getInstance() {
        if (instance == null) {
            synchronized (ExtractMpegFrames.class) {
                if (instance == null) {
                    instance = new ExtractMpegFrames();
                }
            }
        }
        return instance;
    }

    /**
     * One decode job. The extract loop rewrites startTime and endTime to each uncached gap before
     * opening the decoder, and the queue methods may raise endTime from another thread, hence
     * volatile.
     */
    private static class ExtractTask {
        public String path;
        public MediaClip clip;
        public volatile long startTime, endTime;
        public MediaExtractor extractor;
        public MediaCodec codec;
        public MediaFormat format;
        public TextureFrameExtractor outputSurface;
        /**
         * seekTimeUs is the step between global samples. Zero makes decodeFrames keep every third
         * frame, and doGlobalExtract falls back to 100000 µs.
         */
        public long sectionStart, sectionEnd, seekTimeUs;
        /**
         * Set by the cancel and cleanup methods. decodeFrames and doGlobalExtract poll it and stop
         * early.
         */
        public AtomicBoolean cancelled = new AtomicBoolean(false);
        public int kind = -1;
        public int targetSize;
        /**
         * Milliseconds of the latest queue call for this task; extractLoop serves the largest
         * value first.
         */
        public long lastUsed;
    }

    /**
     * Extractor and the format of its selected video track, cached per path by openDecoder.
     */
    private static class ExtractorCache {
        public MediaExtractor extractor;
        public MediaFormat format;
    }

    /**
     * Launches a loop only when none is running; a running loop picks up new pending work itself.
     */
    private void startExtractLoop() {
        if (!extractRunning) {
            extractRunning = true;
            taskExecutor.execute(extractLoop);
        }
    }

    /**
     * Drops all queued work without touching tasks already decoding; cancelAll pairs it with
     * setting their cancelled flags.
     */
    private void clearPending() {
        synchronized (pendingLock) {
            pendingTasks.clear();
            pendingRunnables.clear();
        }
    }

    public void removeListener(ExtractListener l) {
        synchronized (listeners) {
            if (l != null && listeners.contains(l)) {
                listeners.remove(l);
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is notified at most once per
     * event.
     */
    public void addListener(ExtractListener l) {
        synchronized (listeners) {
            if (l != null && !listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    private ExtractMpegFrames() {
    }

    /**
     * Rounds down to a whole multiple of CellItemHelper.getFrameDuration(). With a duration of
     * 1,000,000, an input of 2,500,000 gives 2,000,000.
     */
    private long floorToInterval(long n) {
        return n / CellItemHelper.getFrameDuration() * CellItemHelper.getFrameDuration();
    }

    /**
     * Rounds up to a whole multiple of the frame duration, so a start and end widened by these two
     * methods always cover the original span. With 1,000,000, an input of 2,500,000 gives
     * 3,000,000.
     */
    private long ceilToInterval(long n) {
        return (long) (Math.ceil(n * 1.0f / CellItemHelper.getFrameDuration()) * CellItemHelper.getFrameDuration());
    }

    /**
     * Must run before any request reaches enqueueRequest. The queue and its consumer loop are
     * created only on the first call; later calls just refresh the context and the helper
     * singletons.
     */
    public void init(Context context) {
        appContext = context;
        ThreadDispatchStrategy.getInstance().init(context);
        VideoFrameCache.getInstance().init(context);
        VideoFrameManager.getInstance().init(context);
        if (taskQueue == null) {
            taskQueue = new LinkedBlockingQueue(ThreadDispatchStrategy.getInstance().getCapacity());
            queueExecutor.execute(queueLoop);
        }
    }

    public static void readPixel(int x, int y, int width, int height, int format, int type, int alignment) {
        NativeWindow.readPixel(x, y, width, height, format, type, alignment);
    }

    /**
     * Marks the entry as global (flags 1) and stores it through putThumbnail. An empty path or
     * null entry is ignored, and the caller's entry object is modified.
     */
    public void saveGlobalFrame(String path, long timeUs, VideoFrameCache.FrameEntry entry) {
        if (TextUtils.isEmpty(path) || entry == null) {
            return;
        }
        entry.flags = 1;
        VideoFrameCache.getInstance().putThumbnail(path, timeUs, entry);
    }

    /**
     * Key shape used by every task map. The cancel and cleanup methods match these keys by
     * substring of the path.
     */
    private String buildKey(String path, long time) {
        return path + File.separator + time;
    }

    /**
     * Looks up a cached frame with the range widened to whole frame cells via floorToInterval and
     * ceilToInterval.
     */
    public Bitmap getFrameFromPath(String path, long timeUs, long start, long end) {
        Bitmap bmp = VideoFrameCache.getInstance().getThumbnail(path, timeUs, floorToInterval(start), ceilToInterval(end));
        return bmp;
    }

    /**
     * Returns null for a clip with no URI. Otherwise the clip's own start and end, widened to
     * frame cells, bound the nearest-frame lookup.
     */
    public Bitmap getCachedThumbnail(MediaClip clip, long time) {
        if (clip == null || clip.getUri() == null) {
            return null;
        }
        Bitmap bmp = VideoFrameCache.getInstance().getNearestFrame(clip.getPath(), time,
                floorToInterval(clip.getStartTime()), ceilToInterval(clip.getEndTime()));
        return bmp;
    }

    /**
     * Local counterpart of saveGlobalFrame: sets flags 2 and stores through putFrame.
     */
    public void saveLocalFrame(String path, long timeUs, VideoFrameCache.FrameEntry entry) {
        if (TextUtils.isEmpty(path) || entry == null) {
            return;
        }
        entry.flags = 2;
        VideoFrameCache.getInstance().putFrame(path, timeUs, entry);
    }

    /**
     * Same widening as getFrameFromPath, but it asks the cache's getNearestFrameOrDecode variant.
     */
    public Bitmap getCachedFrameAt(VideoClip2 clip, long timeUs, long start, long end) {
        if (clip == null || clip.getMediaInfo().getPath() == null) {
            return null;
        }
        Bitmap bmp = VideoFrameCache.getInstance().getNearestFrameOrDecode(clip.getMediaInfo().getPath(), timeUs,
                floorToInterval(start), ceilToInterval(end));
        return bmp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasListener(ExtractListener l) {
        synchronized (listeners) {
            return listeners.contains(l);
        }
    }

    /**
     * Uses the clip's own start and end as the lookup bounds, widened to frame cells.
     */
    public Bitmap getFrame(MediaClip clip, long timeUs) {
        if (clip == null || clip.getUri() == null) {
            return null;
        }
        Bitmap bmp = VideoFrameCache.getInstance().getFrame(clip.getPath(), timeUs,
                floorToInterval(clip.getStartTime()), ceilToInterval(clip.getEndTime()));
        return bmp;
    }

    /**
     * Used for image clips by thumbnailLoop. Returns the cached frame at time 0, or decodes the
     * file itself scaled down by calcSampleSize and stores the result at time 0 with quality 100.
     */
    public Bitmap getOrExtractThumbnail(VideoClip2 clip) {
        if (clip == null || clip.getMediaInfo().getPath() == null) {
            return null;
        }
        String key = clip.getMediaInfo().getPath();

        long timeUs = 0L;
        Bitmap bmp = getCachedFrameAt(clip, timeUs, clip.getStartTime(), clip.getEndTime());
        if (bmp == null) {
            int maxWidth = clip.getMediaInfo().getWidth();
            int maxHeight = clip.getMediaInfo().getHeight();
            // For a 4000x3000 image the width needs sample size 16 (4000/8 = 500 > 480, 4000/16 =
            // 250) and the height needs 8 (3000/8 = 375). The scale is therefore 16, and the
            // decode asks for 250x187.
            int scale = calcSampleSize(maxWidth, maxHeight);
            bmp = BitmapUtils.decodeBitmap(
                    appContext,
                    maxWidth / scale,
                    maxHeight / scale,
                    key,
                    true
            );
            // A null config or an odd side is replaced by an ARGB_8888 copy padded by one pixel on
            // each odd side, so 250x187 becomes 250x188. The original is recycled only when the
            // copy succeeds.
            if (bmp != null && (bmp.getConfig() == null
                    || bmp.getWidth() % 2 != 0 || bmp.getHeight() % 2 != 0)) {
                Bitmap bitmap1 = BitmapUtils.resizeBitmap(bmp,
                        bmp.getWidth() + bmp.getWidth() % 2,
                        bmp.getHeight() + bmp.getHeight() % 2,
                        Bitmap.Config.ARGB_8888);
                if (bitmap1 != null) {
                    bmp.recycle();
                    bmp = bitmap1;
                }
            }
            VideoFrameCache.FrameEntry entry = new VideoFrameCache.FrameEntry();
            entry.bitmap = bmp;
            entry.quality = 100;
            VideoFrameCache.getInstance().putFrame(key, timeUs, entry);
        }
        return bmp;
    }

    /**
     * Sole consumer of taskQueue. take() blocks until a request arrives, and an interrupt only
     * logs and loops again, so this thread never ends.
     */
    private Runnable queueLoop = new Runnable() {
        @Override
        public void run() {
            while (true) {
                FrameRequest req = null;
                try {
                    req = (FrameRequest) taskQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (req == null) {
                    continue;
                }
                // End markers carry no bitmap and skip the cache; they only reach listeners, with
                // finish set.
                if (req.finished) {
                    notifyListeners(req.clip, req.timeUs, req.kind, true);
                    continue;
                }
                if (req.bitmap == null) {
                    continue;
                }
                VideoFrameCache.FrameEntry entry = new VideoFrameCache.FrameEntry();
                entry.bitmap = req.bitmap;
                entry.flags = req.kind;
                // The quality stored with each frame is the dispatch strategy's level at store
                // time, not when the frame was decoded.
                entry.quality = ThreadDispatchStrategy.getInstance().getLevel();
                if (req.kind == KIND_GLOBAL) {
                    saveGlobalFrame(req.clip.getPath(), req.timeUs, entry);
                } else {
                    saveLocalFrame(req.clip.getPath(), req.timeUs, entry);
                }
                notifyListeners(req.clip, req.timeUs, req.kind, false);
            }
        }
    };

    /**
     * Does nothing for a null clip. Listeners are copied under the lock and then called on
     * callbackExecutor outside it. A Throwable from one listener ends that loop, so later
     * listeners miss the event, and the Throwable is reported to Crashlytics.
     */
    private void notifyListeners(final MediaClip clip, final long timeUs, final int kind, final boolean finish) {
        if (clip == null) {
            return;
        }
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<WeakReference<ExtractListener>> copy = new ArrayList<WeakReference<ExtractListener>>();
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        copy.add(new WeakReference<ExtractListener>(listeners.get(i)));
                    }
                }
                try {
                    for (int i = 0; i < copy.size(); i++) {
                        WeakReference<ExtractListener> ref = copy.get(i);
                        ExtractListener l = ref.get();
                        if (l != null) {
                            l.onFrameExtracted(clip, timeUs, kind, finish);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new ExtractVideoException(e));
                }
            }
        });
    }

    /**
     * True from requestThumbnail until thumbnailLoop exits. extractLoop skips decoding gaps while
     * it is set, and cancelFrameRequests clears it to suppress delivery.
     */
    private volatile boolean frameLoopRunning;
    private final byte[] frameLock = new byte[0];
    /**
     * requestThumbnail inserts at index 0, so the first element is always the newest request.
     */
    private List<ThumbnailRequest> frameRequests = Collections.synchronizedList(new ArrayList<ThumbnailRequest>());
    /**
     * Serves only the newest thumbnail request on each pass. It takes element 0 and clears the
     * list under frameLock, so older requests made while a frame was decoding are dropped. The
     * loop ends when the list is empty or frameLoopRunning is cleared.
     */
    private Runnable thumbnailLoop = new Runnable() {
        @Override
        public void run() {
            while (frameLoopRunning)
                try {
                    if (frameRequests.size() == 0) {
                        break;
                    }
                    Bitmap bitmap = null;
                    ThumbnailRequest req = null;
                    MediaMetadataRetriever retriever = null;
                    synchronized (frameLock) {
                        if (frameRequests.size() > 0) {
                            req = frameRequests.get(0);
                        }
                        frameRequests.clear();
                    }
                    if (req == null) {
                        break;
                    }
                    final MediaClipManager manager = MediaClipManager.getInstance(appContext);
                    MediaClip c = manager.getClip(req.clipIndex);
                    if (c == null || c.getUri() == null) {
                        // A missing clip or URI skips the request. The loop then checks the list
                        // again and exits if nothing new arrived.
                        continue;
                    }
                    if (c.getMediaInfo().isImage()) {
                        bitmap = ExtractMpegFrames.this.getOrExtractThumbnail((VideoClip2) c);
                    } else {
                        CellItemHelper h = new CellItemHelper();
                        // Same bound as elsewhere: 1920x1080 gives sample size 4 and a 480x270
                        // target.
                        int sampleSize = calcSampleSize(req.width, req.height);
                        ImageSize scaleSize = calcScaledSize(req.width, req.height, sampleSize);
                        try {
                            String filePath = PathUtils.getPathFromUri(req.uri);
                            // The first attempt goes through CellItemHelper at the scaled size.
                            // The MediaMetadataRetriever path below runs only when that yields no
                            // bitmap.
                            FfmpegThumbnailInfo info = h.getFrameAtTime(filePath, req.frameTimeUs, 1.0F, scaleSize.getWidth(), scaleSize.getHeight(), false);
                            if (info == null || info.bitmap == null) {
                                ParcelFileDescriptor inputFd = PathUtils.openVideoFileDescriptor(appContext, filePath);
                                if (inputFd != null) {
                                    retriever = new MediaMetadataRetriever();
                                    try {
                                        // The descriptor is closed right after setDataSource,
                                        // before the frame is read. The retriever itself is
                                        // released in the finally block below.
                                        retriever.setDataSource(inputFd.getFileDescriptor());
                                    } finally {
                                        IoUtils.closeQuietly(inputFd);
                                    }
                                    bitmap = retriever.getFrameAtTime(req.frameTimeUs);
                                    // The retriever returns a full-size frame, so it is divided by
                                    // the sample size here and then padded to even sides, as in
                                    // getOrExtractThumbnail.
                                    if (bitmap != null && sampleSize != 1) {
                                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / sampleSize, bitmap.getHeight() / sampleSize, true);
                                        if (bitmap != null) {
                                            if (bitmap.getConfig() == null || bitmap.getWidth() % 2 != 0 || bitmap.getHeight() % 2 != 0) {
                                                Bitmap bitmap1 = BitmapUtils.resizeBitmap(bitmap,
                                                        bitmap.getWidth() + bitmap.getWidth() % 2,
                                                        bitmap.getHeight() + bitmap.getHeight() % 2,
                                                        Bitmap.Config.ARGB_8888);
                                                if (bitmap1 != null) {
                                                    bitmap.recycle();
                                                    bitmap = bitmap1;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    bitmap = null;
                                }
                            } else {
                                bitmap = info.bitmap;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(new ExtractVideoException(e));
                        } finally {
                            if (retriever != null) {
                                try {
                                    retriever.release();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    try {
                        // Checked again so a cancelFrameRequests call during decoding suppresses
                        // the callback. frameCallback is whichever callback the latest
                        // requestThumbnail set.
                        if (frameLoopRunning && frameCallback != null && bitmap != null) {
                            frameCallback.onFrame(req.clipIndex, req.timeUs, bitmap);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Cleared on every exit, which lets the next requestThumbnail submit a new loop.
            frameLoopRunning = false;
        }
    };
    /**
     * Shared by all thumbnail requests; each requestThumbnail call overwrites it.
     */
    private FrameCallback frameCallback;

    /**
     * Queues the request at the front of frameRequests and starts thumbnailLoop only if it is not
     * already running. A running loop takes this request on its next pass.
     */
    public void requestThumbnail(final int clipIndex, final Uri path, final long timeUs, final long frameTimeUs, final int maxW, final int maxH, final FrameCallback callback) {
        ThumbnailRequest req = new ThumbnailRequest();
        req.uri = path;
        req.frameTimeUs = frameTimeUs;
        req.timeUs = timeUs;
        req.width = maxW;
        req.height = maxH;
        req.clipIndex = clipIndex;
        synchronized (frameLock) {
            frameRequests.add(0, req);
        }
        this.frameCallback = callback;
        if (frameLoopRunning) {
            return;
        }
        frameLoopRunning = true;
        frameExecutor.execute(thumbnailLoop);
    }

    /**
     * Stops delivery and drops queued requests. A frame already being decoded still finishes but
     * is not delivered.
     */
    public void cancelFrameRequests() {
        frameLoopRunning = false;
        synchronized (frameLock) {
            frameRequests.clear();
        }
    }

    /**
     * Blocks while taskQueue is full and needs init to have created the queue. An interrupt drops
     * the request after logging.
     */
    public void enqueueRequest(final FrameRequest req) {
        if (req == null) {
            return;
        }
        try {
            taskQueue.put(req);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the smallest power of two that brings both sides to 480 or less. For 1920x1080 the
     * width needs 4 (1920/4 = 480) and the height needs 4 (1080/4 = 270), so the result is 4.
     * Non-positive sizes give 1.
     */
    public int calcSampleSize(int w, int h) {
        int sampleSize = 1;
        int scale = 1;
        while (w / sampleSize > 480) {
            sampleSize *= 2;
        }
        scale = sampleSize;
        sampleSize = 1;
        while (h / sampleSize > 480) {
            sampleSize *= 2;
        }
        scale = Math.max(scale, sampleSize);
        return scale;
    }

    /**
     * Divides by scale, fits the other side to the original aspect ratio and rounds both sides to
     * even. For 1000x563 at scale 4 the scaled size is 250x140 with ratio 1.786 against 1.776, so
     * the height stays 140 and the width becomes 1000*140/563 = 248.
     */
    public ImageSize calcScaledSize(int w, int h, int scale) {
        int newWidth = 0;
        int newHeight = 0;
        int scaledWidth = w / scale;
        int scaledHeight = h / scale;
        if ((w * 1.0f / h) < (scaledWidth * 1.0f / scaledHeight)) {
            newHeight = alignEven(scaledHeight);
            newWidth = alignEven((w * scaledHeight) / h);
        } else {
            newWidth = alignEven(scaledWidth);
            newHeight = alignEven((h * scaledWidth) / w);
        }
        return new ImageSize(newWidth, newHeight);
    }

    /**
     * Rounds odd values up by one, so 187 becomes 188.
     */
    public int alignEven(int v) {
        if (v % 2 != 0) {
            v += 1;
        }
        return v;
    }

    /**
     * Logarithm of n in the given base. createDecodeInfo uses it to turn a power-of-two sample
     * size into its exponent, so 4 gives 2.
     */
    private double logBase(double n, double base) {
        return Math.log(n) / Math.log(base);
    }

    /**
     * Returns null for a null clip. The surface gets the clip's full size, the log2 of the sample
     * size (1920x1080 → 4 → 2) and, as quality, the value openDecoder passes from the task's
     * targetSize.
     */
    private TextureFrameExtractor createDecodeInfo(MediaClip clip, int quality) {
        if (clip == null) {
            return null;
        }
        int width = clip.getWidth();
        int height = clip.getHeight();
        int sampleSize = calcSampleSize(width, height);
        return new TextureFrameExtractor(width, height, (int) logBase(sampleSize, 2), quality);
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 when there
     * is none or the extractor is null.
     */
    private int findVideoTrack(MediaExtractor extractor) {
        if (extractor == null) {
            return -1;
        }
        int n = extractor.getTrackCount();
        int track = -1;
        for (int i = 0; i < n; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                track = i;
                break;
            }
        }
        return track;
    }

    /**
     * Runs on taskExecutor while extractRunning is set and pending work remains. Each pass runs at
     * most one batch runnable, then serves the single most recently used pending task.
     */
    private Runnable extractLoop = new Runnable() {
        @Override
        public void run() {
            while (extractRunning && (pendingTasks.size() != 0 || pendingRunnables.size() != 0)) {
                try {
                    Runnable run = null;
                    synchronized (pendingLock) {
                        // Only the first, newest runnable runs; the others are cleared without
                        // running.
                        if (pendingRunnables.size() > 0) {
                            run = pendingRunnables.get(0);
                            pendingRunnables.clear();
                        }
                    }
                    if (run != null) {
                        run.run();
                    }

                    List<ExtractTask> tasks = null;
                    synchronized (pendingLock) {
                        if (pendingTasks.size() > 0) {
                            tasks = new ArrayList<ExtractTask>(pendingTasks.values());
                        }
                    }
                    if (tasks == null || tasks.size() <= 0) {
                        continue;
                    }
                    // Most recently requested task first
                    Collections.sort(tasks, new Comparator<ExtractTask>() {
                        @Override
                        public int compare(ExtractTask o1, ExtractTask o2) {
                            return (int) (o2.lastUsed - o1.lastUsed);
                        }
                    });
                    ExtractTask task = tasks.get(0);
                    // Saved before the gap loop, because the loop overwrites task.startTime and
                    // the pending entry was stored under the original start.
                    long startTime = task.startTime;
                    long endTime = task.endTime;
                    String path = task.path;
                    VideoRangeCache cache = task.kind == KIND_GLOBAL ? globalCache : normalCache;
                    Map<String, ExtractTask> map = task.kind == KIND_GLOBAL ? globalTasks : cacheTasks;
                    // findGaps yields only the sub-ranges this kind has not covered yet. An empty
                    // list means the request is already fully cached.
                    List<VideoRangeCache.TimeRange> ranges = cache.findGaps(path, startTime, endTime, task.sectionStart, task.sectionEnd);

                    if (ranges.size() > 0) {
                        for (int i = 0; i < ranges.size(); i++) {
                            VideoRangeCache.TimeRange range = ranges.get(i);
                            task.startTime = range.startTime;
                            task.endTime = range.endTime;
                            // openDecoder checks for this key and returns at once without it, so
                            // the entry must be in place before the call.
                            map.put(buildKey(path, range.startTime), task);
                            String s = "extract put map size = " + cacheTasks.size();
                            // While a thumbnail is being served, the gap is not decoded. The
                            // pending entry is still removed, so that range comes back only if it
                            // is queued again.
                            if (!frameLoopRunning) {
                                try {
                                    openDecoder(task);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                map.remove(buildKey(path, range.startTime));
                            }
                            pendingTasks.remove(buildKey(path, startTime));
                            if (!extractRunning) {
                                break;
                            }
                        }
                    } else {
                        pendingTasks.remove(buildKey(path, startTime));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new ExtractVideoException(e));
                }
            }
            // The flag drops first, and work queued while the loop was exiting starts a fresh
            // loop instead of being lost.
            extractRunning = false;
            if (pendingTasks.size() != 0 || pendingRunnables.size() != 0) {
                startExtractLoop();
            }
            String sizeMsg = "extract exit loop mIsExtractRunning = " + extractRunning;
            sizeMsg += ", size = " + cacheTasks.size();
        }
    };

    /**
     * Formats microseconds as minutes:seconds.tenths with no padding, so 75,250,000 gives "1:15.2"
     * and 65,000,000 gives "1:5.0".
     */
    public String formatTime(long timeUs) {
        long s = timeUs / 1000 / 1000;
        int m = (int) (s / 60);
        int ss = (int) (s % 60);
        int left = (int) (timeUs - m * 60 * 1000000L - ss * 1000000L);
        return m + ":" + ss + "." + (left / 1000 / 100);
    }

    /**
     * Samples a global task at fixed steps with CellItemHelper at the calcScaledSize size,
     * enqueuing each valid bitmap, until it is cancelled or passes endTime. With start 0, end
     * 1,000,000 and a 300,000 step it tries 0, 300,000, 600,000 and 900,000, and finishExtract
     * then records 0 to 900,000.
     */
    private void doGlobalExtract(final ExtractTask task) {
        if (task == null || TextUtils.isEmpty(task.path) || task.startTime < 0 || task.endTime < 0
                || task.endTime < task.startTime) {
            return;
        }
        if (task == null || task.cancelled.get()) {
            return;
        }
        final CellItemHelper helper = new CellItemHelper();
        int scale = calcSampleSize(task.clip.getWidth(), task.clip.getHeight());
        final ImageSize size = calcScaledSize(task.clip.getWidth(), task.clip.getHeight(), scale);
        int inputIndex = 0;
        // Zero, which calcSeekInterval returns for short sections, falls back to a 100,000 µs
        // step. Without it the loop would keep retrying the same time.
        if (task.seekTimeUs == 0) {
            task.seekTimeUs = 100000L;
        }

        long timeUs = task.startTime + inputIndex * task.seekTimeUs;
        long start = System.currentTimeMillis();

        long finalTime = 0;
        while (!task.cancelled.get() && timeUs >= task.startTime && timeUs <= task.endTime) {
            try {
                FfmpegThumbnailInfo info = helper.getFrameAtTime(task.clip.getPath(), timeUs, 1.0f, size.getWidth(), size.getHeight(), false);
                if (info != null && BitmapUtils.isValid(info.bitmap)) {
                    FrameRequest req = new FrameRequest();
                    req.bitmap = info.bitmap;
                    req.timeUs = timeUs;
                    req.width = info.bitmap.getWidth();
                    req.height = info.bitmap.getHeight();
                    req.kind = task.kind;
                    req.clip = task.clip;
                    getInstance().enqueueRequest(req);
                }
                inputIndex += 1;
                finalTime = timeUs;
                timeUs = task.startTime + inputIndex * task.seekTimeUs;
            } catch (Throwable e) {
                e.printStackTrace();
                inputIndex += 1;
                finalTime = timeUs;
                timeUs = task.startTime + inputIndex * task.seekTimeUs;
            }
        }
        long end = System.currentTimeMillis();
        String diffs = "doGlobalExtract seekTimeUs = " + task.seekTimeUs + ", inputChunk = " + inputIndex + ", duration = " + (end - start);

        finishExtract(task, finalTime);
    }

    /**
     * Keeps only tasks and cached extractors whose key contains one of the given paths. Every
     * other task is cancelled and removed, and every other extractor is released and its range
     * records dropped from the given cache and globalCache. ConcurrentHashMap iterators tolerate
     * the removals made during the walk.
     */
    private void cleanCacheByKeys(Map<String, ExtractTask> tasks, VideoRangeCache cache, List<String> paths) {
        if (tasks == null || cache == null || paths == null) {
            return;
        }
        Set<Entry<String, ExtractTask>> set = tasks.entrySet();
        Iterator<Entry<String, ExtractTask>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, ExtractTask> entry = it.next();
            boolean containsKey = false;
            for (int i = 0; i < paths.size(); i++) {
                if (entry.getKey().contains(paths.get(i))) {
                    containsKey = true;
                    break;
                }
            }
            if (!containsKey) {
                ExtractTask task = tasks.get(entry.getKey());
                if (task != null) {
                    task.cancelled.set(true);
                }
                tasks.remove(entry.getKey());
            }
        }

        try {
            Set<Entry<String, ExtractorCache>> set1 = extractorCache.entrySet();
            Iterator<Entry<String, ExtractorCache>> it1 = set1.iterator();
            while (it1.hasNext()) {
                Map.Entry<String, ExtractorCache> entry = it1.next();
                boolean containsKey = false;
                for (int i = 0; i < paths.size(); i++) {
                    if (entry.getKey().contains(paths.get(i))) {
                        containsKey = true;
                        break;
                    }
                }
                if (!containsKey) {
                    ExtractorCache c = extractorCache.get(entry.getKey());
                    if (c != null && c.extractor != null) {
                        // Uses the same monitor as the synchronized decodeFrames, so an extractor
                        // is not released while a decode on it is running.
                        synchronized (this) {
                            c.extractor.release();
                        }
                    }
                    extractorCache.remove(entry.getKey());
                    cache.removePath(entry.getKey());
                    // The global pass finds this extractor gone, so its range records go here too.
                    globalCache.removePath(entry.getKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels and removes every task in the map, releases every cached extractor under the
     * decodeFrames monitor, then empties the given range cache.
     */
    private void cleanCache(Map<String, ExtractTask> tasks, VideoRangeCache cache) {
        if (tasks == null || cache == null) {
            return;
        }
        Set<Entry<String, ExtractTask>> set = tasks.entrySet();
        Iterator<Entry<String, ExtractTask>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, ExtractTask> entry = it.next();
            ExtractTask task = tasks.get(entry.getKey());
            if (task != null) {
                task.cancelled.set(true);
            }
            tasks.remove(entry.getKey());
        }

        try {
            Set<Entry<String, ExtractorCache>> set1 = extractorCache.entrySet();
            Iterator<Entry<String, ExtractorCache>> it1 = set1.iterator();
            while (it1.hasNext()) {
                Map.Entry<String, ExtractorCache> entry = it1.next();
                ExtractorCache c = extractorCache.get(entry.getKey());
                if (c != null && c.extractor != null) {
                    synchronized (this) {
                        c.extractor.release();
                    }
                }
                extractorCache.remove(entry.getKey());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        cache.clear();
    }

    /**
     * Runs off the caller's thread. It prunes both task maps and the extractor cache against the
     * list as cleanCacheByKeys does, then passes the same list to VideoFrameCache.removePaths. An
     * empty or null list does nothing.
     */
    public void removeCacheForPaths(final List<String> paths) {
        if (paths == null || paths.size() == 0) {
            return;
        }
        cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cleanCacheByKeys(cacheTasks, normalCache, paths);
                cleanCacheByKeys(globalTasks, globalCache, paths);
                VideoFrameCache.getInstance().removePaths(paths);
            }
        });
    }

    /**
     * Runs asynchronously. In-memory tasks, extractors and both range caches are always cleared;
     * VideoFrameCache contents are cleared only when cleanDisk is true.
     */
    public void clearAllCache(final boolean cleanDisk) {
        cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cleanCache(cacheTasks, normalCache);
                cleanCache(globalTasks, globalCache);
                if (cleanDisk) {
                    VideoFrameCache.getInstance().clear();
                }
            }
        });
    }

    /**
     * Case-insensitive linear search of failureStates. Paths with no record count as enabled, and
     * a null clip counts as not enabled.
     */
    public boolean isEnabledFor(MediaClip clip) {
        if (clip == null) {
            return false;
        }
        Set<Entry<String, FailureState>> set = failureStates.entrySet();
        Iterator<Entry<String, FailureState>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, FailureState> entry = it.next();
            if (entry.getKey().equalsIgnoreCase(clip.getPath())) {
                return entry.getValue().enabled;
            }
        }
        return true;
    }

    /**
     * Updates a matching record in place. A new record is made only when disabling, since no
     * record already reads as enabled. The failure count is left unchanged, so after 5 failures
     * one more failure disables the path again.
     */
    public void setEnabledFor(MediaClip clip, boolean enabled) {
        if (clip == null) {
            return;
        }
        Set<Entry<String, FailureState>> set = failureStates.entrySet();
        Iterator<Entry<String, FailureState>> it = set.iterator();
        boolean done = false;
        while (it.hasNext()) {
            Map.Entry<String, FailureState> entry = it.next();
            if (entry.getKey().equalsIgnoreCase(clip.getPath())) {
                entry.getValue().enabled = enabled;
                done = true;
                break;
            }
        }
        if (!enabled && !done) {
            FailureState state = new FailureState();
            state.enabled = false;
            failureStates.put(clip.getPath(), state);
        }
    }

    /**
     * Queues one batch runnable that, on the extract thread, finds each request's gaps in
     * normalCache and decodes them at once as local-kind tasks. A newer batch queued before this
     * one runs replaces it.
     */
    public void queueGlobalExtract(final List<ClipRequest> requests) {
        if (requests == null || requests.size() == 0) {
            return;
        }

        pendingRunnables.add(0, new Runnable() {
            @Override
            public void run() {
                try {
                    List<List<VideoRangeCache.TimeRange>> gaps = new ArrayList<List<VideoRangeCache.TimeRange>>();
                    for (int i = 0; i < requests.size(); i++) {
                        MediaClip c = requests.get(i).clip;
                        String path = c.getUri().getPath();
                        List<VideoRangeCache.TimeRange> ranges = normalCache.findGaps(
                                path,
                                requests.get(i).startTime,
                                requests.get(i).endTime,
                                requests.get(i).sectionStart,
                                requests.get(i).sectionEnd
                        );
                        for (int j = 0; j < ranges.size(); j++) {
                            // Tagging each gap with its clip lets the second loop build tasks
                            // without the request list.
                            ranges.get(j).info = c;
                        }
                        gaps.add(ranges);
                    }
                    List<ExtractTask> tasks = new ArrayList<ExtractTask>();
                    for (int i = 0; i < gaps.size(); i++) {
                        List<VideoRangeCache.TimeRange> set = gaps.get(i);
                        for (int j = 0; j < set.size(); j++) {
                            VideoRangeCache.TimeRange range = set.get(j);
                            // The gap's query bounds become the task's section bounds, and the
                            // gap's own bounds become the decode span.
                            ExtractTask task = createTask(range.info, range.queryStart, range.queryEnd, range.startTime, range.endTime);
                            task.clip = range.info;
                            task.targetSize = range.info.getMediaInfo().getTargetSize();
                            task.kind = KIND_LOCAL;
                            tasks.add(task);
                        }
                    }
                    for (int i = 0; i < tasks.size(); i++) {
                        ExtractTask task = tasks.get(i);
                        // Registered before openDecoder, which returns at once for a task not in
                        // its map.
                        cacheTasks.put(buildKey(task.path, task.startTime), task);
                        openDecoder(task);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        startExtractLoop();
    }

    /**
     * Image clips are skipped. A pending local task with the same path and start is refreshed with
     * a newer lastUsed and the new end instead of being duplicated; a pending global task under
     * that key is replaced.
     */
    public void queueLocalTask(final MediaClip clip, long sectionStart, long sectionEnd, long start, long end) {
        if (clip == null || clip.getUri() == null) {
            return;
        }
        String path = clip.getPath();
        if (clip.getMediaInfo().isImage()) {
            return;
        }
        String key = buildKey(path, start);
        ExtractTask task = pendingTasks.get(key);
        if (task != null && task.kind == KIND_LOCAL) {
            task.lastUsed = System.currentTimeMillis();
            task.endTime = end;
        } else {
            task = createTask(clip, sectionStart, sectionEnd, start, end);
            task.clip = clip;
            task.kind = KIND_LOCAL;
            task.targetSize = clip.getMediaInfo().getTargetSize();
            task.lastUsed = System.currentTimeMillis();
            pendingTasks.put(key, task);
        }
        startExtractLoop();
    }

    /**
     * Mirror of queueLocalTask for global sampling; a pending local task under the same key is
     * replaced.
     */
    public void queueGlobalTask(final MediaClip clip, long sectionStart, long sectionEnd, long start, long end) {
        if (clip == null || clip.getUri() == null) {
            return;
        }
        String path = clip.getPath();
        if (clip.getMediaInfo().isImage()) {
            return;
        }
        String key = buildKey(path, start);
        ExtractTask task = pendingTasks.get(key);
        if (task != null && task.kind == KIND_GLOBAL) {
            task.lastUsed = System.currentTimeMillis();
            task.endTime = end;
        } else {
            task = createTask(clip, sectionStart, sectionEnd, start, end);
            task.clip = clip;
            task.kind = KIND_GLOBAL;
            task.targetSize = clip.getMediaInfo().getTargetSize();
            task.lastUsed = System.currentTimeMillis();
            pendingTasks.put(key, task);
        }
        startExtractLoop();
    }

    /**
     * Fills path, clip, span and section. kind stays -1 and lastUsed 0 until the caller sets them.
     */
    private ExtractTask createTask(MediaClip c, long sectionStart, long sectionEnd, long startTime, long endTime) {
        ExtractTask task = new ExtractTask();
        task.path = c.getPath();
        task.clip = c;
        task.startTime = startTime;
        task.endTime = endTime;
        task.sectionStart = sectionStart;
        task.sectionEnd = sectionEnd;
        return task;
    }

    /**
     * Decodes one task and removes its key from the kind's task map on every exit. It returns at
     * once if the key is absent, which is how cancelled or cleaned tasks are skipped.
     */
    private void openDecoder(ExtractTask task) throws Exception {
        if (task == null) {
            return;
        }
        MediaFormat format = null;
        MediaExtractor extractor = null;
        String path = task.path;
        TextureFrameExtractor outputSurface = null;
        MediaCodec codec = null;
        ParcelFileDescriptor mediaSource = null;

        Map<String, ExtractTask> map = task.kind == KIND_GLOBAL ? globalTasks : cacheTasks;
        if (!map.containsKey(buildKey(path, task.startTime))) {
            return;
        }
        String key = buildKey(path, task.startTime);
        try {
            // Opened for both kinds; a null descriptor counts as a failure in the catch below.
            mediaSource = PathUtils.openVideoFileDescriptor(appContext, path);
            if (mediaSource == null) {
                throw new FileNotFoundException("Unable to read " + path);
            }

            if (task.kind == KIND_GLOBAL) {
                // Global tasks stop here after sampling. The finally block still closes the
                // descriptor and removes the key.
                task.seekTimeUs = calcSeekInterval(task.clip, task.sectionStart, task.sectionEnd);
                doGlobalExtract(task);
                return;
            }

            // Reuses the path's extractor and track format. decodeFrames seeks it to the task
            // start, so earlier tasks do not change where decoding begins.
            if (extractorCache.containsKey(task.path)) {
                ExtractorCache c = extractorCache.get(task.path);
                if (c != null && c.extractor != null && c.format != null) {
                    extractor = c.extractor;
                    format = c.format;
                    task.format = format;
                }
            }

            if (extractor == null) {
                extractor = new MediaExtractor();
                extractor.setDataSource(mediaSource.getFileDescriptor());
                int trackIndex = findVideoTrack(extractor);
                if (trackIndex < 0) {
                    throw new RuntimeException("No video track found in " + path);
                }
                extractor.selectTrack(trackIndex);
                format = extractor.getTrackFormat(trackIndex);
                task.format = format;
                ExtractorCache cache = new ExtractorCache();
                cache.format = format;
                cache.extractor = extractor;
                // Cached before the decoder is made, so a later failure leaves this extractor
                // cached and not released.
                extractorCache.put(task.path, cache);
            }
            outputSurface = createDecodeInfo(task.clip, task.targetSize);
            if (outputSurface == null) {
                throw new Exception("outputSurface is null");
            }
            // The decoder draws into the TextureFrameExtractor's input surface instead of
            // returning byte buffers, so decodeFrames reads frames from that surface.
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, outputSurface.getInputSurface(), null, 0);
            codec.start();
            task.outputSurface = outputSurface;
            task.codec = codec;
            task.extractor = extractor;
            decodeFrames(task);
            map.remove(key);
            String sizeMsg = "remove map size = " + cacheTasks.size();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new ExtractVideoException(e));
            // The extractor is released only when it is not the cached one, which other tasks on
            // this path reuse.
            ExtractorCache cached = extractor != null ? extractorCache.get(path) : null;
            if (extractor != null && (cached == null || cached.extractor != extractor)) {
                extractor.release();
            }
            FailureState failure = failureStates.get(path);
            if (failure == null) {
                failure = new FailureState();
            }
            failure.failureCount += 1;
            // From a count of 5, isEnabledFor returns false for the path, and only setEnabledFor
            // turns it back on.
            if (failure.failureCount >= 5) {
                failure.enabled = false;
            }
            failureStates.put(path, failure);
        } finally {
            // Surface, codec and descriptor belong to this task and are released on every exit;
            // the cached extractor is not.
            if (outputSurface != null) {
                try {
                    outputSurface.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new ExtractVideoException(e));
                }
            }
            if (codec != null) {
                try {
                    codec.stop();
                    codec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new ExtractVideoException(e));
                }
            }
            IoUtils.closeQuietly(mediaSource);
            map.remove(key);
            String sizeMsg = "remove map size = " + cacheTasks.size();
        }
    }

    // Spreads about 180 frames over the section, rounded to 0.1 s steps; 0 when the section has fewer frames
    private long calcSeekInterval(final MediaClip c, long start, long end) {
        // Example: 60 s at 30 fps is 1,800 frames, so step = 60,000,000 / 180 = 333,333 µs, which
        // rounds to 3 tenths, or 300,000 µs. Both duration and frame rate are truncated first, so
        // 5.9 s at 30 fps counts 150 frames.
        if (c == null) {
            return 0;
        }
        if (start >= end) {
            return 0;
        }
        long duration = end - start;
        int frameRate = (int) c.getMediaInfo().getFrameRate();
        if (duration / 1000 / 1000 * frameRate > 180) {
            long step = duration / 180;
            return (long) (Math.round(Math.floor(step) / 100000) * 100000);
        }
        return 0;
    }

    /**
     * Records the covered span from the task start to finalTime in the kind's range cache, then
     * queues an end marker. Because the queue and callback thread are both single-file, listeners
     * get finish=true after every frame queued before it.
     */
    private void finishExtract(final ExtractTask task, long finalTime) {
        if (task == null || task.clip == null) {
            return;
        }
        if (task.kind == KIND_LOCAL) {
            normalCache.addRange(task.path, task.startTime, finalTime, task.sectionStart, task.sectionEnd);
        } else if (task.kind == KIND_GLOBAL) {
            globalCache.addRange(task.path, task.startTime, finalTime, task.sectionStart, task.sectionEnd);
        }
        String s = "id = " + Thread.currentThread().getId() + ", doExtract end " + formatTime(task.startTime) + " -- " + formatTime(finalTime) + ", videoSection = " + ((finalTime - task.startTime) / 1000 / 1000);
        FrameRequest req = new FrameRequest();
        req.clip = task.clip;
        req.finished = true;
        req.timeUs = finalTime;
        req.kind = task.kind;
        enqueueRequest(req);
    }

    /**
     * Synchronized, so only one task decodes at a time and the cleanup methods cannot release its
     * extractor meanwhile. It feeds samples from the sync frame before startTime up to endTime and
     * renders decoded frames into the output surface. It stops at end of stream, at an idle
     * decoder after input ends, on cancellation, or when extractRunning drops.
     */
    private synchronized void decodeFrames(ExtractTask task) throws Exception {
        if (task == null) {
            return;
        }
        if (task.codec == null || task.extractor == null || task.outputSurface == null || task.format == null) {
            return;
        }
        if (TextUtils.isEmpty(task.path) || task.startTime < 0 || task.endTime < 0
                || task.endTime < task.startTime || task.cancelled.get()) {
            return;
        }

        final int TIMEOUT_USEC = 10000;
        ByteBuffer[] decoderInputBuffers = task.codec.getInputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int decodeCount = 0;

        boolean outputDone = false;
        boolean inputDone = false;

        long finalTime = 0;
        // Starting from the previous sync frame lets the decoder produce the first frames; frames
        // before startTime are not filtered out.
        task.extractor.seekTo(task.startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        while (!outputDone) {
            if (!extractRunning || task.cancelled.get()) {
                break;
            }
            if (!inputDone) {
                int inputBufIndex = task.codec.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    int chunkSize = task.extractor.readSampleData(inputBuf, 0);
                    if (chunkSize < 0) {
                        // An empty end-of-stream buffer tells the decoder no more input follows,
                        // so it can flush the frames it holds.
                        task.codec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        try {
                            task.codec.queueInputBuffer(inputBufIndex, 0, chunkSize, task.extractor.getSampleTime(), 0);
                            task.extractor.advance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Checks the next sample after advancing, so input stops before queuing
                        // any sample at or past endTime.
                        if (task.extractor.getSampleTime() >= task.endTime) {
                            inputDone = true;
                        }
                    }
                }
            }

            if (!extractRunning || task.cancelled.get()) {
                break;
            }

            if (!outputDone) {
                int decoderStatus = -1;
                try {
                    decoderStatus = task.codec.dequeueOutputBuffer(info, TIMEOUT_USEC);
                } catch (Exception e) {
                    e.printStackTrace();
                    decoderStatus = -1;
                }
                // Once input has finished, a single 10 ms wait with no output ends decoding even
                // without an end-of-stream flag. The -1 set by the catch above equals
                // INFO_TRY_AGAIN_LATER, so a dequeue exception is handled the same way.
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (inputDone) {
                        outputDone = true;
                    }
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                } else if (decoderStatus < 0) {

                } else {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                    // Zero-size buffers are released without rendering and do not count toward
                    // decodeCount.
                    boolean doRender = (info.size != 0);
                    task.codec.releaseOutputBuffer(decoderStatus, doRender);
                    if (doRender) {
                        // With a seek interval every frame is kept, otherwise every third one
                        boolean seek = false;
                        // decodeCount counts only rendered frames, so with seekTimeUs 0 frames 0,
                        // 3, 6 and so on are read from the surface, and the others only move
                        // finalTime.
                        if (task.seekTimeUs > 0 || (decodeCount % 3 == 0)) {
                            seek = true;
                        }
                        if (seek && extractRunning) {
                            // Waits for the frame released above to reach the surface before it is
                            // read.
                            task.outputSurface.awaitFrame();
                            try {
                                task.outputSurface.renderFrame(task.clip, info.presentationTimeUs, task.kind);
                                finalTime = info.presentationTimeUs;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(new ExtractVideoException(ex));
                                // The range up to the last good frame is still recorded before the
                                // exception goes up to openDecoder, which counts it as a failure.
                                finishExtract(task, finalTime);
                                throw ex;
                            }
                        } else {
                            finalTime = info.presentationTimeUs;
                        }
                        decodeCount += 1;
                    }
                }
            }
        }
        // Also reached after a cancel or stop, so a partly decoded span is recorded up to the last
        // frame reached.
        finishExtract(task, finalTime);
    }

    /**
     * Drops all pending work and flags every local-kind task as cancelled; tasks in globalTasks
     * are not flagged.
     */
    public void cancelAll() {
        clearPending();
        Set<Entry<String, ExtractTask>> set = cacheTasks.entrySet();
        Iterator<Entry<String, ExtractTask>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, ExtractTask> entry = it.next();
            ExtractTask task = cacheTasks.get(entry.getKey());
            if (task != null) {
                task.cancelled.set(true);
            }
        }
    }

    /**
     * Drops pending local requests for exactly this path, along with all batch runnables. It then
     * cancels running local tasks whose key contains the path as a substring.
     */
    public void cancelLocal(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        removePending(path, KIND_LOCAL);
        Set<Entry<String, ExtractTask>> set = cacheTasks.entrySet();
        Iterator<Entry<String, ExtractTask>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, ExtractTask> entry = it.next();
            if (entry.getKey().contains(path)) {
                ExtractTask task = cacheTasks.get(entry.getKey());
                if (task != null) {
                    task.cancelled.set(true);
                }
            }
        }
    }

    /**
     * Global counterpart of cancelLocal, acting on globalTasks.
     */
    public void cancelGlobal(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        removePending(path, KIND_GLOBAL);
        Set<Entry<String, ExtractTask>> set = globalTasks.entrySet();
        Iterator<Entry<String, ExtractTask>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, ExtractTask> entry = it.next();
            if (entry.getKey().contains(path)) {
                ExtractTask task = globalTasks.get(entry.getKey());
                if (task != null) {
                    task.cancelled.set(true);
                }
            }
        }
    }

    /**
     * A pending entry is removed only if its path matches exactly and its kind matches. Every
     * queued batch runnable is cleared regardless of path.
     */
    private void removePending(String path, int kind) {
        synchronized (pendingLock) {
            Set<Entry<String, ExtractTask>> set = pendingTasks.entrySet();
            Iterator<Entry<String, ExtractTask>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<String, ExtractTask> entry = it.next();
                if (entry.getValue().path.equals(path) && entry.getValue().kind == kind) {
                    pendingTasks.remove(entry.getKey());
                }
            }
            pendingRunnables.clear();
        }
    }

    /**
     * Per-path record in failureStates. enabled starts true and turns false once failureCount
     * reaches 5 in openDecoder, or through setEnabledFor.
     */
    private static class FailureState {
        public int failureCount;
        public boolean enabled = true;
    }
}
