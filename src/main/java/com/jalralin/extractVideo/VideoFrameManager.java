/*
 * Turns timeline scrubbing, trimming and range edits into preview frames for the player and for
 * registered listeners. Each gesture entry point updates shared seek state (seeking, pendingIndex,
 * currentIndex, currentTime and the extraction range). It then either asks the extractor to decode
 * one frame directly or puts a pair of FrameRequest objects on requestQueue. A single background
 * worker takes only the newest pair, reads the frames through the extractor and hands them to
 * deliverFrames, which builds a CompositeRequest for the player and notifies listeners. As frames
 * are extracted, onFrameExtracted re-queues the current position, and preloadVisibleFrames asks
 * for frames around the visible adapter cells from prepareSeek or a 50 ms debounced main-thread
 * message. init must run first, since nearly every method uses the clip manager it sets.
 */
package com.jalralin.extractVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.MediaRegistry;
import com.jalralin.instashot.compositor.CompositeLayer;
import com.jalralin.instashot.compositor.CompositeRequest;
import com.jalralin.instashot.videoengine.AudioSettings;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.track.seekbar.AsyncListDifferAdapter;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.track.seekbar.CellItemInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoFrameManager implements ExtractMpegFrames.ExtractListener {
    private static volatile VideoFrameManager instance;
    private Context appContext;
    private VideoPlayer playbackPresenter;
    private MediaClipManager clipManager;
    private List<MediaClip> pendingClips = Collections.synchronizedList(new ArrayList<>());
    /**
     * True until the first seek step after prepareSeek or cancelFramesFor; updateRange treats that
     * step as a fresh start and sets a new range instead of extending the old one.
     */
    private boolean firstSeek = true;
    /**
     * Set by the seek, trim and range entry points and cleared only in prepareSeek; decodeFrame
     * reads cached video frames only while it is true.
     */
    private volatile boolean seeking = false;
    /**
     * Set when an urgent single-frame request is queued and cleared only in prepareSeek; while
     * set, onFrameExtracted does not re-queue the position when extraction finishes.
     */
    private volatile boolean requestQueued = false;
    /**
     * Media-time window last given to queueLocalTask for the current clip; it is kept across seek
     * steps, and later steps can only move its end forward.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * Presentation times of the previous and latest extracted frames, which onFrameExtracted uses
     * to tell whether the current position fell between them.
     */
    private long callbackStart;
    private long callbackEnd;
    private WeakReference<AsyncListDifferAdapter> adapterRef;
    /**
     * Index of the clip being scrubbed by touch and decoded directly, or -1; while non-negative,
     * decodeCallback delivers frames and decodeFrame skips cached video frames.
     */
    private int pendingIndex = -1;
    private int currentIndex = -1;
    private long currentTime = -1L;
    /**
     * Receives frames from the direct decode started in startFrameDecode and delivers them as a
     * non-urgent type-0 request bounded by the clip's min and max positions.
     */
    private ExtractMpegFrames.FrameCallback decodeCallback = new ExtractMpegFrames.FrameCallback() {
        @Override
        public void onFrame(int type, long startTime, Bitmap bitmap) {
            // Drops late frames once the touch scrub has ended, since every other seek path resets
            // pendingIndex to -1.
            if (pendingIndex < 0) return;
            long timelineStart = clipManager.getStartTime(type);
            MediaClip targetClip = clipManager.getClipAt(type);
            if (targetClip == null) {
                return;
            }
            if (BitmapUtils.isValid(bitmap) && type == currentIndex) {
                FrameRequest request = createRequest(targetClip, startTime, startTime + timelineStart, 0, targetClip.getMinPosition(), targetClip.getMaxPosition(), false);
                deliverFrames(bitmap, request, null, null);
            }
        }
    };
    /**
     * Runs only queueRunnable, so queued requests are decoded and delivered one at a time on one
     * background thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds two-element lists of FrameRequest: the primary request, then a secondary one or null.
     */
    private LinkedBlockingQueue requestQueue = new LinkedBlockingQueue();
    private Runnable queueRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                List<FrameRequest> requestList = null;
                try {
                    Object item = requestQueue.take();
                    // Only the latest queued request pair is handled; older ones are dropped.
                    Object next;
                    while ((next = requestQueue.poll()) != null) {
                        item = next;
                    }
                    if (item instanceof List) {
                        requestList = (List) item;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Anything that is not a List, or has fewer than two elements, is ignored; an
                // interrupted take leaves requestList null and the loop waits again.
                if (requestList != null && requestList.size() >= 2) {
                    processRequestPair(requestList.get(0), requestList.get(1));
                }
            }
        }
    };
    /**
     * Used as the message code, not as a delay; the delay is the 50 ms set in scheduleDelayedSeek.
     */
    private static int MSG_SEEK_DELAY = 2000;
    /**
     * Position carried by the pending debounced message; -1 means none is pending, and both are
     * reset after handleMessage runs the preload.
     */
    private int pendingMsgIndex = -1;
    private long pendingMsgTime = -1L;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SEEK_DELAY) {
                int type = msg.arg1;
                long startTime = (long) msg.obj;
                preloadVisibleFrames(type, startTime);
                pendingMsgTime = -1L;
                pendingMsgIndex = -1;
            }
        }
    };
    /**
     * Weak references, so registering does not keep a listener alive; entries whose listener has
     * been collected are skipped when notifying.
     */
    private final List<WeakReference<RenderListener>> listeners;

    private VideoFrameManager() {
        listeners = new ArrayList();
        executor.execute(queueRunnable);
    }

    /**
     * Builds the frame pair for a position inside clip type. At or past the transition point after
     * this clip, the next clip becomes the secondary request; at or before the previous clip's
     * transition point, the previous clip becomes primary and this clip secondary. Otherwise only
     * this clip is requested and the secondary slot stays null.
     */
    private void queueTransitionFrames(int type, long startTime) {
        long timeStamp = clipManager.getStartTime(type) + startTime;
        MediaClip clip1 = clipManager.getClipAt(type);
        MediaClip clip2 = clipManager.getClipAt(type - 1);
        MediaClip clip3 = clipManager.getClipAt(type + 1);
        if (clip1 == null) {
            return;
        }
        if (clip1.getUri() == null) {
            return;
        }
        long startClip1Time = computeMediaTime(clip1, startTime, true);
        if (startClip1Time > clip1.getTimelineEnd()) {
            startClip1Time = clip1.getTimelineEnd();
        }
        long clip2Duration = 0L;
        if (clip2 != null) {
            clip2Duration = clip2.getAudioSettings().getDuration();
        }
        long clip1Duration = clip1.getAudioSettings().getDuration();
        FrameRequest currRequest = createRequest(clip1, startClip1Time, timeStamp, 2, clip1.getTimelineStart(), clip1.getTimelineEnd(), false);
        FrameRequest startRequest = null;
        if (clip1Duration != 0 && clip3 != null) {
            long clip1Start = MediaRegistry.getInstance().getTransitionAfter(type);
            // Example: a transition point at 10,000,000 and timeStamp 10,400,000 give the next
            // clip a relative time of 400,000, which computeMediaTime maps from that clip's start.
            if (timeStamp >= clip1Start) {
                long startClip2Time = computeMediaTime(clip3, timeStamp - clip1Start, true);
                startRequest = createRequest(clip3, startClip2Time, timeStamp, 2, clip3.getTimelineStart(), clip3.getTimelineEnd(), false);
                String note = "start half clip1 = " + startClip1Time + ", clip2 = " + startClip2Time + ", absTimeStamp = " + timeStamp;
            }
        }

        FrameRequest endRequest = currRequest;
        if (clip2Duration != 0) {
            long clip2Start = MediaRegistry.getInstance().getTransitionBefore(type - 1);
            if (timeStamp <= clip2Start) {
                // Measured backwards from the previous clip's end: the further timeStamp lies
                // before clip2Start, the earlier the frame taken from that clip.
                long endClip2Time = computeMediaTime(clip2, clip2Start - timeStamp, false);
                endRequest = createRequest(clip2, endClip2Time, timeStamp, 2, clip2.getTimelineStart(), clip2.getTimelineEnd(), false);
                String note = "end half clip1 = " + endClip2Time + ", clip2 = " + startClip1Time + ", absTimeStamp = " + timeStamp;
                // If both transition tests pass, this replaces the next-clip secondary set above
                // with the current clip.
                startRequest = currRequest;
            }
        }

        List<FrameRequest> requestList = new ArrayList();
        requestList.add(endRequest);
        requestList.add(startRequest);
        try {
            requestQueue.put(requestList);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bypasses the queue and asks the extractor for a thumbnail directly; the frame comes back
     * through decodeCallback, keyed by the clip index.
     */
    private void startFrameDecode(int type, long startTime) {
        MediaClip clip = clipManager.getClipAt(type);
        if (clip == null) {
            return;
        }
        long timelineStart = clip.getTimelineStart();
        long timeStamp = timelineStart + startTime;
        ExtractMpegFrames.getInstance().requestThumbnail(type, clip.getUri(), startTime, timeStamp, clip.getWidth(), clip.getHeight(), decodeCallback);
    }

    public static VideoFrameManager getInstance() {
        if (instance == null) {
            synchronized (VideoFrameManager.class) {
                if (instance == null) {
                    instance = new VideoFrameManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cancels local extraction for each clip recorded by a preload or range update, skipping null
     * entries, then forgets them.
     */
    private void clearPendingClips() {
        for (int i = 0; i < pendingClips.size(); i++) {
            if (pendingClips.get(i) == null) {
                continue;
            } else {
                String path = pendingClips.get(i).getPath();
                ExtractMpegFrames.getInstance().cancelLocal(path);
            }
        }
        pendingClips.clear();
    }

    public void removeListener(RenderListener listener) {
        synchronized (this.listeners) {
            final int index = indexOfListener(listener);
            if (index >= 0) {
                this.listeners.remove(index);
            }
        }
    }

    /**
     * Sets the context, clip manager and player used by the other methods and registers for
     * onFrameExtracted.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        clipManager = MediaClipManager.getInstance(context);
        playbackPresenter = VideoPlayer.getInstance();
        ExtractMpegFrames.getInstance().addListener(this);
    }

    /**
     * Starts a new seek session at the given position: pending frame requests are cancelled,
     * frames around the target are preloaded when the clip has a URI, and the seek flags and range
     * return to their start values.
     */
    public void prepareSeek(int targetIndex, long seekTime) {
        ExtractMpegFrames.getInstance().cancelFrameRequests();
        MediaClip targetClip = clipManager.getClipAt(targetIndex);
        if (targetClip != null && targetClip.getUri() != null) {
            clearPendingClips();
            preloadVisibleFrames(targetIndex, seekTime);
        }
        requestQueued = false;
        seeking = false;
        firstSeek = true;
        rangeStart = 0L;
        rangeEnd = 0L;
        pendingIndex = -1;
        currentIndex = targetIndex;
        currentTime = seekTime;
    }

    /**
     * Listeners are called while the listener lock is held, on whichever thread called
     * deliverFrames.
     */
    private void notifyListeners(Bitmap frame1, FrameRequest request1, Bitmap frame2, FrameRequest request2) {
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                RenderListener listener = this.listeners.get(i).get();
                if (listener != null) {
                    listener.onFramesReady(frame1, request1, frame2, request2);
                }
            }
        }
    }

    private int indexOfListener(RenderListener listener) {
        if (listener == null) {
            return -1;
        }
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                WeakReference<RenderListener> ref = this.listeners.get(i);
                RenderListener current = ref.get();
                if (current == listener) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void addListener(RenderListener listener) {
        synchronized (this.listeners) {
            // Null and already registered listeners are ignored; indexOfListener takes the same
            // monitor again, which Java allows.
            if (listener != null && indexOfListener(listener) < 0) {
                this.listeners.add(new WeakReference(listener));
            }
        }
    }

    private void addPendingClip(MediaClip clip) {
        if (clip == null) return;
        if (!pendingClips.contains(clip)) {
            pendingClips.add(clip);
        }
    }

    /**
     * Time span covered by one screen width of thumbnails. Example: a short screen side of 1080 px
     * and 60 px thumbnails give a coefficient of 18, so 1,000 per pixel from microsPerPixel gives
     * ceil(18 × 1000) = 18,000.
     */
    private long computeFrameWidth(long durationUs) {
        int thumbWidth = CellItemHelper.getThumbnailWidth();
        float microSecPerDp = CellItemHelper.microsPerPixel(durationUs);
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        int minScreenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        float coefficient = minScreenWidth * 1.0F / thumbWidth;
        return (long) Math.ceil(coefficient * microSecPerDp);
    }

    /**
     * Starts a new range for the next updateRange call and cancels local extraction for this
     * clip's path; the other seek state is left unchanged.
     */
    public void cancelFramesFor(int filterIndex, long seekTime) {
        firstSeek = true;
        rangeStart = 0L;
        rangeEnd = 0L;
        MediaClip clip = clipManager.getClipAt(filterIndex);
        if (clip != null && clip.getUri() != null) {
            ExtractMpegFrames.getInstance().cancelLocal(clip.getUri().getPath());
        }
    }

    /**
     * Queues one urgent request for a clip edited in a range view, so processRequestPair delivers
     * it whatever currentIndex is.
     */
    private void queueRangeDecode(MediaClip imageClip, long seekTime, long start, long end) {
        if (imageClip == null) {
            return;
        }
        if (imageClip.getUri() == null) {
            return;
        }
        long timelineStart = clipManager.getStartTime(0);
        // The timeline timestamp is taken from the first clip's start, shifted by how far seekTime
        // lies past the range start.
        long absTimeStamp = timelineStart + seekTime - start;
        // The source offset is in seconds, so it is scaled by 1,000,000 to match the microsecond
        // times; the result is clamped between 0 and the content end.
        long clip2Time = (long) (seekTime - imageClip.getSourceInfo().getStartOffsetSeconds() * 1000.0 * 1000.0);
        clip2Time = Math.min(Math.max(clip2Time, 0L), imageClip.getContentEnd());
        FrameRequest currRequest = createRequest(imageClip, clip2Time, absTimeStamp, 2, start, end, true);
        List<FrameRequest> requestList = new ArrayList();
        requestList.add(currRequest);
        requestList.add(null);
        requestQueued = true;
        try {
            requestQueue.put(requestList);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so frames from the worker thread and from decodeCallback reach the player one
     * set at a time.
     */
    public synchronized void deliverFrames(Bitmap frame1, FrameRequest value, Bitmap frame2, FrameRequest request) {
        if (playbackPresenter == null) {
            return;
        }
        CompositeRequest compositeRequest = new CompositeRequest();
        compositeRequest.primaryLayer = null;
        compositeRequest.secondaryLayer = null;
        // A layer is added only for a request with a clip and a valid bitmap; the composite
        // timestamp comes from the primary request.
        if (value != null && value.clip != null && BitmapUtils.isValid(frame1)) {
            compositeRequest.primaryLayer = new CompositeLayer();
            compositeRequest.primaryLayer.clip = value.clip;
            compositeRequest.primaryLayer.bitmap = frame1;
            compositeRequest.primaryLayer.texture = null;
            compositeRequest.timestamp = value.absTime;
        }
        if (request != null && request.clip != null && BitmapUtils.isValid(frame2)) {
            compositeRequest.secondaryLayer = new CompositeLayer();
            compositeRequest.secondaryLayer.clip = request.clip;
            compositeRequest.secondaryLayer.bitmap = frame2;
            compositeRequest.secondaryLayer.texture = null;
        }
        // The player gets nothing without a primary layer, but listeners are still notified with
        // the raw arguments, including null or invalid frames.
        if (compositeRequest.primaryLayer != null) {
            playbackPresenter.onFrameAvailable(compositeRequest, true);
        }
        notifyListeners(frame1, value, frame2, request);
    }

    /**
     * Finds the adapter cell under the given position and takes up to five cells on each side. It
     * groups them by clip index in ascending order and asks the extractor for one global
     * extraction per usable clip, from the first cell with a path to the group's last cell.
     */
    private void preloadVisibleFrames(int type, long startTime) {
        if (adapterRef == null) return;
        Map<Integer, List<CellItemInfo>> clipMap = new TreeMap<>();
        AsyncListDifferAdapter adapter = adapterRef.get();
        if (adapter == null) return;
        List<CellItemInfo> infoList = adapter.getClipInfoList();
        int paddingCount = 5;
        int preloadIndex = -1;
        int i = 0;
        // Stops at this clip's cell whose start is at or before startTime and whose successor
        // starts after it, or at the cell before the first cell of a later clip. Example: cells of
        // clip 1 at 0, 1000 and 2000 with startTime 1500 give preloadIndex 1.
        while (i < infoList.size() - 1) {
            CellItemInfo info = infoList.get(i);
            CellItemInfo info2 = infoList.get(i + 1);
            if (info == null || info2 == null) {
                i++;
                continue;
            } else if (info.type == type && info.startTime <= startTime && info2.startTime > startTime) {
                preloadIndex = i;
                break;
            } else if (info.type > type) {
                preloadIndex = i - 1;
                break;
            } else {
                i++;
            }
        }
        // If nothing matched, preloadIndex stays -1 and the window covers cells 0 to 4.
        int startIndex = Math.max(0, preloadIndex - paddingCount);
        int endIndex = Math.min(preloadIndex + paddingCount, infoList.size() - 1);
        for (int index = startIndex; index <= endIndex; index++) {
            CellItemInfo info3 = infoList.get(index);
            if (info3 == null) continue;
            List<CellItemInfo> temp = clipMap.get(info3.type);
            if (temp == null) temp = new ArrayList<>();
            temp.add(info3);
            clipMap.put(info3.type, temp);
        }

        List<ExtractMpegFrames.ClipRequest> requests = new ArrayList();
        for (Map.Entry<Integer, List<CellItemInfo>> entry : clipMap.entrySet()) {
            List<CellItemInfo> itemList = entry.getValue();
            startIndex = -1;
            endIndex = -1;
            for (int j = 0; j < itemList.size(); j++) {
                CellItemInfo info3 = itemList.get(j);
                // The span starts at the first cell with a path but always ends at the group's
                // last cell.
                if (!info3.hasNoPath()) {
                    if (startIndex < 0) {
                        startIndex = j;
                    }
                }
                endIndex = j;
            }
            if (startIndex >= 0 && endIndex >= 0) {
                int subtype = entry.getKey();
                MediaClip clip = clipManager.getClipAt(subtype);
                if (clip == null) continue;
                if (clip.getSourceInfo() == null) {
                    continue;
                }
                if (clip.isPicture()) {
                    continue;
                }
                // A false result from tryDecodeClip also cancels frame requests and clears
                // currentIndex and pendingIndex.
                if (!tryDecodeClip(clip)) {
                    continue;
                }
                long start = itemList.get(startIndex).startTime + clip.getTimelineStart();
                long end = itemList.get(endIndex).startTime + clip.getTimelineStart();
                // A single-cell span is widened by 4,000,000 before it is capped at the clip's
                // content end.
                if (start == end) {
                    end += 4000000;
                }
                end = Math.min(end, clip.getContentEnd());

                ExtractMpegFrames.ClipRequest request = new ExtractMpegFrames.ClipRequest();
                request.startTime = start;
                request.endTime = end;
                request.sectionStart = clip.getTimelineStart();
                request.sectionEnd = clip.getTimelineEnd();
                request.clip = clip;
                requests.add(request);
            }
        }
        ExtractMpegFrames.getInstance().queueGlobalExtract(requests);
        for (int j = 0; j < requests.size(); j++) {
            MediaClip clip = requests.get(j).clip;
            addPendingClip(clip);
        }
    }

    /**
     * Chooses the extractor lookup by request kind: pictures use the clip thumbnail, type-2
     * requests read the cached frame only while seeking without a touch scrub, and type-1 requests
     * look up by path; other cases return null.
     */
    private Bitmap decodeFrame(FrameRequest request, boolean checkIndex) {
        if (request == null) {
            return null;
        }
        if (request.clip == null) {
            return null;
        }
        Bitmap bitmap = null;
        int index = clipManager.indexOfClip(request.clip);
        if (request.clip.isPicture()) {
            bitmap = ExtractMpegFrames.getInstance().getOrExtractThumbnail((VideoClip2) request.clip);
        } else if (request.type == 2 && seeking && pendingIndex < 0) {
            // With checkIndex set, a non-urgent frame is read only for the clip now under the
            // playhead.
            if (!checkIndex || index == currentIndex || request.urgent) {
                bitmap = ExtractMpegFrames.getInstance().getCachedFrameAt(request.clip, request.clipTime, request.clipStart, request.clipEnd);
            }
        } else if (request.type == 1) {
            bitmap = ExtractMpegFrames.getInstance().getFrameFromPath(request.clip.getPath(), request.clipTime, request.clipStart, request.clipEnd);
        }
        return bitmap;
    }

    /**
     * Runs on the worker thread for each newest pair; the primary frame is checked against
     * currentIndex only when there is no secondary request.
     */
    private void processRequestPair(FrameRequest request1, FrameRequest request2) {
        if (request1 == null) {
            return;
        }
        if (request1.clip == null) {
            return;
        }
        int index1 = clipManager.indexOfClip(request1.clip);
        Bitmap frame1 = decodeFrame(request1, request2 == null);
        Bitmap frame2 = null;
        if (request2 != null) {
            frame2 = decodeFrame(request2, false);
        }
        // Both frames go out only when the primary clip has audio settings that are enabled;
        // otherwise the secondary is dropped.
        if (frame1 != null && frame2 != null && request2.clip != null) {
            boolean sameTrack = false;
            AudioSettings settings = request1.clip.getAudioSettings();
            if (settings != null && settings.isEnabled()) {
                sameTrack = true;
            }
            if (sameTrack) {
                deliverFrames(frame1, request1, frame2, request2);
            } else {
                deliverFrames(frame1, request1, null, null);
            }
        } else if (request1.urgent) {
            deliverFrames(frame1, request1, null, null);
        } else if (index1 == currentIndex) {
            deliverFrames(frame1, request1, null, null);
        }
    }

    public void setAdapter(AsyncListDifferAdapter adapter) {
        if (adapter == null) {
            adapterRef = null;
        } else {
            adapterRef = new WeakReference(adapter);
        }
    }

    /**
     * Maps a time relative to a clip into source media time. Example from the start: timeline
     * start 2,000,000, offset 0.5 s (500,000), relTime 1,000,000 and speed 2 give 2,000,000 −
     * 500,000 + 2,000,000 = 3,500,000. From the end, relTime × speed is subtracted from the
     * timeline end instead.
     */
    private long computeMediaTime(MediaClip clip, long relTime, boolean start) {
        if (clip == null) {
            return 0;
        }

        if (clip.getUri() == null) {
            return 0;
        }

        long startMedia;
        if (start) {
            startMedia = (long) (clip.getTimelineStart() - clip.getSourceInfo().getStartOffsetSeconds() * 1000.0 * 1000.0 + relTime * clip.getSpeed());
        } else {
            startMedia = (long) (clip.getTimelineEnd() - clip.getSourceInfo().getStartOffsetSeconds() * 1000.0 * 1000.0 - relTime * clip.getSpeed());
        }
        return startMedia;
    }

    /**
     * Keeps the local extraction window around the current media time. On a fresh start it sets a
     * new window, which is queued at once only for the zero direction. Later steps keep
     * rangeStart, move rangeEnd forward only, clamp both to the clip and queue the window.
     */
    private void updateRange(boolean firstStart, int index, long time, int direction, boolean isTrim) {
        MediaClip clip = clipManager.getClipAt(index);
        if (clip == null) return;
        if (clip.getUri() == null) return;
        long frameWidth = computeFrameWidth(clip.getTimelineEnd() - clip.getTimelineStart());
        long clipTime = computeMediaTime(clip, time, true);
        // During a trim only the timeline end caps the time; otherwise it is held within the
        // clip's min and max positions.
        if (isTrim) {
            if (clipTime > clip.getTimelineEnd()) {
                clipTime = clip.getTimelineEnd();
            }
        } else {
            clipTime = Math.min(Math.max(clipTime, clip.getMinPosition()), clip.getMaxPosition());
        }
        if (firstStart) {
            if (direction < 0) {
                rangeStart = clipTime - frameWidth;
                rangeEnd = clipTime;
            } else if (direction > 0) {
                rangeStart = clipTime;
                rangeEnd = clipTime + frameWidth;
                if (rangeEnd > clip.getTimelineEnd()) {
                    rangeEnd = clip.getTimelineEnd();
                }
            } else {
                // Example: clipTime 5,000,000 and frameWidth 1,000,000 give 4,500,000 to
                // 7,000,000, then clamped to 0 and the timeline end.
                rangeStart = clipTime - (frameWidth / 2);
                rangeEnd = clipTime + frameWidth * 2;
                if (rangeStart < 0) rangeStart = 0;
                if (rangeEnd > clip.getTimelineEnd()) rangeEnd = clip.getTimelineEnd();
                ExtractMpegFrames.getInstance().queueLocalTask(clip, clip.getTimelineStart(), clip.getTimelineEnd(), rangeStart, rangeEnd);
                addPendingClip(clip);
            }
        } else {
            // A negative direction leaves the window as it is here, though it is still clamped and
            // queued again.
            if (direction >= 0) {
                long newRangeEnd = clipTime + frameWidth;
                if (newRangeEnd > clip.getTimelineEnd()) {
                    newRangeEnd = clip.getTimelineEnd();
                }
                if (newRangeEnd > rangeEnd) {
                    rangeEnd = newRangeEnd;
                }
            }
            if (rangeStart < 0) rangeStart = 0;
            if (rangeEnd > clip.getTimelineEnd()) rangeEnd = clip.getTimelineEnd();
            ExtractMpegFrames.getInstance().queueLocalTask(clip, clip.getTimelineStart(), clip.getTimelineEnd(), rangeStart, rangeEnd);
            addPendingClip(clip);
        }
    }

    /**
     * Type 2 marks requests read from the extractor's cache in decodeFrame; urgent requests are
     * delivered even when their clip is not current.
     */
    private FrameRequest createRequest(MediaClip clip, long clipTime, long absTime, int type, long clipStart, long clipEnd, boolean urgent) {
        System.currentTimeMillis();
        FrameRequest request = new FrameRequest();
        request.clip = clip;
        request.clipTime = clipTime;
        request.absTime = absTime;
        request.type = type;
        request.clipStart = clipStart;
        request.clipEnd = clipEnd;
        request.urgent = urgent;
        return request;
    }

    /**
     * Queues one urgent request for the first frame (startOrEnd true) or the last frame of a clip
     * being trimmed, with a null secondary; for the end frame the timestamp is shifted by the
     * clip's delay offset.
     */
    private void queueClipFrame(int index, boolean startOrEnd) {
        List<FrameRequest> requestList = new ArrayList();
        int clipIndex = index;
        MediaClip clip = clipManager.getClipAt(clipIndex);
        if (clip == null) {
            return;
        }
        if (clip.getUri() == null) {
            return;
        }
        long timelineStart = clipManager.getStartTime(clipIndex);
        if (!startOrEnd) {
            timelineStart += clip.getDelayOffset();
        }
        long clipTime = startOrEnd ? clip.getTimelineStart() : clip.getTimelineEnd();
        long clip2Time = (long) (-clip.getSourceInfo().getStartOffsetSeconds() * 1000.0 * 1000.0 + clipTime);
        clip2Time = Math.min(Math.max(clip2Time, 0L), clip.getContentEnd());
        FrameRequest currRequest = createRequest(clip, clip2Time, timelineStart, 2, clip.getMinPosition(), clip.getMaxPosition(), true);
        requestList.add(currRequest);
        requestList.add(null);
        requestQueued = true;
        try {
            requestQueue.put(requestList);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one scrub step. For a clip whose source is not reported as video, a released scrub
     * queues the transition frames and updates the extraction range, while a touch scrub decodes
     * the frame directly; video sources only queue transition frames.
     */
    public void onSeekPreview(int index, long time, int direction, boolean touching) {
        seeking = true;
        MediaClip clip = clipManager.getClipAt(index);
        if (clip == null) return;
        if (clip.getUri() == null) return;
        if (!clip.getSourceInfo().isVideo()) {
            if (!touching) {
                ExtractMpegFrames.getInstance().cancelFrameRequests();
                queueTransitionFrames(index, time);
                boolean firstStart = firstSeek;
                // A new range is also started after a touch scrub or when the scrub has moved to
                // another clip.
                if (pendingIndex >= 0 || currentIndex != index) {
                    firstStart = true;
                }
                updateRange(firstStart, index, time, direction, false);
                pendingIndex = -1;
            } else {
                pendingIndex = index;
                clearPendingClips();
                startFrameDecode(index, time);
            }
            if (firstSeek) {
                firstSeek = false;
            }
        } else {
            queueTransitionFrames(index, time);
        }
        currentIndex = index;
        currentTime = time;
    }

    /**
     * A missing clip or URI sends listeners an all-null callback; otherwise one urgent request is
     * queued and currentIndex becomes 0.
     */
    public void onClipRangeChanged(MediaClip clip, long seekTime, long start, long end) {
        if (clip == null || clip.getUri() == null) {
            notifyListeners(null, null, null, null);
            return;
        }
        seeking = true;
        if (!clip.getSourceInfo().isVideo()) {
            ExtractMpegFrames.getInstance().cancelFrameRequests();
            queueRangeDecode(clip, seekTime, start, end);
            pendingIndex = -1;
        } else {
            queueRangeDecode(clip, seekTime, start, end);
        }
        currentIndex = 0;
        currentTime = seekTime;
    }

    /**
     * The time is 0 for the start frame, or the clip's span divided by its speed for the end
     * frame. Example: a span of 6,000,000 at speed 2 gives 3,000,000.
     */
    public void onTrimFrame(int index, boolean startOrEnd, int direction) {
        seeking = true;
        MediaClip clip = clipManager.getClipAt(index);
        if (clip == null) return;
        if (clip.getUri() == null) return;
        long offset = 0L;
        long time = (startOrEnd ? 0L : (long) ((clip.getTimelineEnd() - clip.getTimelineStart()) / clip.getSpeed())) + offset;
        if (!clip.getSourceInfo().isVideo()) {
            ExtractMpegFrames.getInstance().cancelFrameRequests();
            queueClipFrame(index, startOrEnd);
            boolean firstStart = firstSeek;
            if (pendingIndex >= 0 || currentIndex != index) {
                firstStart = true;
            }
            updateRange(firstStart, index, time, direction, true);
            pendingIndex = -1;
            if (firstSeek) {
                firstSeek = false;
            }
        } else {
            queueClipFrame(index, startOrEnd);
        }
        currentIndex = index;
        currentTime = time;
    }

    public void release() {
        ExtractMpegFrames.getInstance().cancelAll();
    }

    /**
     * Debounces preloads by 50 ms: each call cancels the pending message and posts a new one, but
     * the position stored by the first call since the last run is the one used.
     */
    public void scheduleDelayedSeek(int type, long startTime) {
        if (pendingMsgIndex < 0) {
            pendingMsgIndex = type;
            pendingMsgTime = startTime;
        }
        handler.removeMessages(MSG_SEEK_DELAY);
        long delay = 50l;
        Message msg = new Message();
        msg.what = MSG_SEEK_DELAY;
        msg.arg1 = pendingMsgIndex;
        msg.obj = pendingMsgTime;
        handler.sendMessageDelayed(msg, delay);
    }

    public void setPlaying(boolean starting) {
        ExtractMpegFrames.getInstance().clearAllCache(starting);
    }

    public void setSourcePaths(List<String> paths) {
        ExtractMpegFrames.getInstance().removeCacheForPaths(paths);
    }

    /**
     * Returns whether the extractor is enabled for a clip that has a URI and is not muted; a false
     * result also cancels frame requests and resets currentIndex and pendingIndex to -1.
     */
    public boolean tryDecodeClip(MediaClip clip) {
        boolean enabled = false;
        if (clip != null && clip.getUri() != null && !clip.isMuted()) {
            enabled = ExtractMpegFrames.getInstance().isEnabledFor(clip);
        }
        if (!enabled) {
            ExtractMpegFrames.getInstance().cancelFrameRequests();
            currentIndex = -1;
            pendingIndex = -1;
        }
        return enabled;
    }

    public void setClipSelected(MediaClip clip, boolean selected) {
        ExtractMpegFrames.getInstance().setEnabledFor(clip, selected);
    }

    /**
     * Acts only during a seek, and only for priority-2 frames of the clip under the playhead while
     * this manager is still registered with the extractor.
     */
    @Override
    public void onFrameExtracted(MediaClip clip, long presentationTimeUs, int priority, boolean allDone) {
        if (!seeking || clip == null || priority != 2) {
            return;
        }
        ExtractMpegFrames extractor = ExtractMpegFrames.getInstance();
        if (!extractor.hasListener(this)) {
            return;
        }
        int clipIndex = clipManager.indexOfClip(clip);
        if (clipIndex != currentIndex) {
            return;
        }
        // Example: frames at 900,000 and then 1,100,000 with absTime 1,000,000 pass the test, so
        // the frame just cached for the current position is requested.
        callbackStart = callbackEnd;
        callbackEnd = presentationTimeUs;
        long clipStartTime = clip.getTimelineStart();
        long absTime = clipStartTime + currentTime;
        if (callbackStart <= absTime && callbackEnd >= absTime) {
            queueTransitionFrames(currentIndex, currentTime);
        }
        // When extraction finishes, the position is requested once more unless an urgent request
        // has been queued since the last prepareSeek.
        if (allDone && !requestQueued) {
            queueTransitionFrames(currentIndex, currentTime);
        }
    }

    /**
     * Gets the same arguments as deliverFrames, so either frame or request may be null and a frame
     * may be invalid.
     */
    public interface RenderListener {
        void onFramesReady(Bitmap frame1, FrameRequest request1, Bitmap frame2, FrameRequest request2);
    }

    /**
     * One frame lookup: clipTime is the source media time, absTime is the timeline timestamp given
     * to the composite, and clipStart and clipEnd are the bounds passed to the extractor.
     */
    public static class FrameRequest {
        public MediaClip clip;
        public long clipTime;
        public long absTime;
        public int type;
        public long clipStart;
        public long clipEnd;
        public boolean urgent;
    }
}
