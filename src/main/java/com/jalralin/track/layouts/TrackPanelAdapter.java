/*
 * Connects a timeline track UI to its clip data. Clips come from the DataSourceProvider taken from
 * the TrackAdapterDelegate. TimelineLayout converts between times and pixel positions. Touch,
 * trim, drag and seek events go to an optional TimelineEventListener, together with the clip's row
 * index. The delegate must be set, through the constructor or setTrackHost, before any clip
 * lookup, because clipStore is taken from it; timelineView and trackListener are optional and
 * null-checked. Trimming keeps state: onSeekClipStart snapshots the clip, and each later trim
 * callback restores that snapshot before applying its offset, so each offset counts from the clip
 * as it was when the trim began.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.EditListener;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.bitmap.DataSourceProvider;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.track.TimelineEventListener;
import com.jalralin.track.TimelineHost;
import com.jalralin.track.TimelineMarker;
import com.jalralin.track.TrackAdapterDelegate;
import com.jalralin.track.TrackScrollCallback;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.utils.TrackUtils;
import com.jalralin.utils.AppUtils;
import com.google.android.material.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TrackPanelAdapter {

    /**
     * Ease-out curve 1 + (t - 1)^5: t=0 gives 0, t=0.5 gives 0.96875, t=1 gives 1, so auto-scroll
     * speed rises sharply as soon as the drag passes the edge and then levels off.
     */
    private static final Interpolator easeOutQuintInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // easeOutQuint
            float inv = t - 1.f;
            return 1 + inv * inv * inv * inv * inv;
        }
    };

    /**
     * Ease-in curve t^5: t=0.5 gives only 0.03125, so auto-scroll stays slow early in a drag and
     * speeds up sharply as the drag time nears the cap used in computeAutoScrollOffset.
     */
    private static final Interpolator easeInQuintInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            return t * t * t * t * t;
        }
    };

    private TimelineEventListener trackListener;
    private TrackAdapterDelegate trackHost;
    private Context context;
    private TrackScrollCallback dataProvider;
    private DataSourceProvider clipStore;
    /**
     * Set by onSeekClipStart and restored at the start of every trim update, so trim offsets are
     * never stacked on top of earlier updates.
     */
    private ClipSnapshot clipSnapshot;
    private TimelineHost timelineView;
    /**
     * The three fields below use -1 to mean "not yet computed"; their getters fill them in on
     * first use.
     */
    private float dragThreshold = -1;
    private long frameDurationMs = -1;
    private int maxDragScrollPerFrame = -1;

    TrackPanelAdapter(Context context, TrackScrollCallback provider, TrackAdapterDelegate host) {
        this.context   = context;
        this.dataProvider = provider;
        setTrackHost(host);
    }

    /**
     * The dimension is read once from the first RecyclerView passed in and cached for the
     * adapter's lifetime.
     */
    private int getMaxDragScrollPerFrame(RecyclerView recyclerView) {
        if (maxDragScrollPerFrame == -1) {
            maxDragScrollPerFrame = recyclerView.getResources().getDimensionPixelSize(R.dimen.item_touch_helper_max_drag_scroll_per_frame);
        }
        return maxDragScrollPerFrame;
    }

    /**
     * Row-specific value passed to TimelineLayout with live clips; getRowEndX supplies the
     * matching value when cached clips are used instead.
     */
    private int getRowStartX(int pos) {
        return this.clipStore.getClipCount(pos);
    }

    private int getRowEndX(int pos) {
        return this.clipStore.getCachedCount(pos);
    }

    private long[] getTimelineOffsets() {
        return this.timelineView != null ? this.timelineView.getCurrentClipTimestamp() : null;
    }

    public float getTimelineScrollX() {
        return this.timelineView != null ? this.timelineView.getScrollOffset() : 0;
    }

    /**
     * Element 0 of the offsets is a row index passed to getRowTime, and element 1 is added to that
     * row's time; with no timeline view the result is 0.
     */
    long getCurrentTimestamp() {
        long[] trackOffset = getTimelineOffsets();
        if (trackOffset != null) {
            return clipStore.getRowTime((int)trackOffset[0]) + trackOffset[1];
        }
        return 0;
    }

    VideoClip getSelectedClip() {
        return clipStore.getFirstClip();
    }

    float getPixelsPerMicrosecond() {
        return TimelineLayout.getLeftInset();
    }

    ViewGroup getTrackContainer() {
        return this.timelineView != null ? this.timelineView.getContainerLayout() : null;
    }

    float getMinPixelWidth() {
        return TimelineLayout.getClipHeight();
    }

    public int getViewportWidth() {
        return this.trackHost.getItemHeight();
    }

    Set<RecyclerView> getAttachedRecyclerViews() {
        return this.timelineView != null ? this.timelineView.getRecyclerViews() : null;
    }

    float getClipPadding() {
        return TimelineLayout.getOneDp();
    }

    float getTrackPaddingStart() {
        return TimelineLayout.getThumbWidth();
    }

    public int getLaneCount() {
        return this.clipStore.getRowCount();
    }

    float getTrackHeight() {
        return TimelineLayout.getGapWidth();
    }

    float getScrollableWidth() {
        return TimelineLayout.getHalfScreenWidth() - TimelineLayout.getClipHeight();
    }

    /**
     * Without a delegate, a style is built from the context with argument 2 instead.
     */
    TrackDecorator getDecorationProvider() {
        return this.trackHost != null ? this.trackHost.getLayoutHelper()
                : TrackUtils.createTrackStyle(this.context, 2);
    }

    public long getTotalDuration() {
        return clipStore.getDuration();
    }

    float getContentEndX() {
        return TimelineLayout.getIndicatorWidth() + TimelineLayout.getGapWidth();
    }

    /**
     * Computed as 1000 / 4 = 250 ms. The <= 0 check also covers the -1 starting value.
     */
    long getFrameDuration() {
        if (frameDurationMs <=0) {
            frameDurationMs = TimeUnit.SECONDS.toMillis(1) / 4;
        }
        return frameDurationMs;
    }

    /**
     * 42dp converted to pixels on first use; because the check is <= 0, a zero result would be
     * recomputed on every call.
     */
    float getDragThreshold() {
        if (dragThreshold <= 0) {
            dragThreshold = AppUtils.dpToPxInt(context,42f);
        }
        return dragThreshold;
    }

    public boolean isDraggingEnabled() {
        return this.trackHost.isVisibleTrack();
    }

    /**
     * Releases the delegate, clears the tail line on the timeline, detaches dataProvider from the
     * timeline's scroll callbacks, and turns motion-event splitting back on for the container.
     */
    public void releaseResources() {
        this.trackHost.release();
        setDenseLine(null);
        setDataProvider(dataProvider);
        if (getTrackContainer() != null)
            getTrackContainer().setMotionEventSplittingEnabled(true);
    }

    /**
     * Scans rows up to getColumnLimit and keys the result by clip.row. A clip qualifies if it
     * contains ts (both ends inclusive) or starts less than 1,000,000 after it. Example:
     * ts=5,000,000 picks a clip spanning 5,500,000 to 8,000,000 but not one starting at 6,200,000.
     */
    private List<VideoClip> getClipsAtTime(long ts) {
        Map<Integer, VideoClip> resultMap = new ArrayMap<>();
        // collect clips under or shortly after the timestamp, one per row
        for (int y = 0; y < clipStore.getColumnLimit(); y++) {
            List<VideoClip> objects = clipStore.getClipList(y);
            if (objects == null || objects.size() <= 0) {
                continue;
            }
            for (VideoClip clip : objects) {
                // The containsKey check means that, for each row, the first qualifying clip in
                // list order wins; later matches in the same row are ignored.
                if (clip == null || resultMap.containsKey(clip.row)) {
                    continue;
                }
                if (clip.getStartTime() <= ts && ts <= clip.getEndTime()) {
                    resultMap.put(clip.row, clip);
                } else if (clip.getStartTime() > ts){
                    if (clip.getStartTime() - ts < 1000000){
                        resultMap.put(clip.row, clip);
                    }
                }
            }
        }
        return new ArrayList<>(resultMap.values());
    }

    float getPixelsForDuration(long duration) {
        return TimelineLayout.durationToPixels(duration);
    }

    void onItemClick(View view) {
        if (trackListener != null) {
            trackListener.onScrollStart(view);
        }
    }

    VideoClip getClipAtPosition(int row, float pos) {
        // Turns the screen x into a time by offsetting the current timestamp by the distance from
        // the screen centre. For example, 100px right of centre gives the current timestamp plus
        // pixelsToDuration(100).
        final float clipPos = (float) getCurrentTimestamp() + TimelineLayout.pixelsToDuration(pos - TimelineLayout.getScreenCenterX());
        List<VideoClip> rowObjects = clipStore.getClipList(row);
        if (rowObjects != null) {
            for (int i = 0; i < rowObjects.size(); ++i) {
                VideoClip clip = rowObjects.get(i);
                // The first clip whose range contains the time is returned, both ends inclusive;
                // if none does, the method returns null.
                if (clipPos >= clip.getStartTime() && clipPos <= clip.getEndTime()) {
                    return clip;
                }
            }

        }
        return null;
    }

    public int getClipCountInRow(int row) {
        return clipStore.getVisibleCount(row);
    }

    Paint getHolderPaint(@Nullable RecyclerView.ViewHolder holder) {
        return trackHost.getPaintFor(holder);
    }

    Drawable getClipDrawable(@Nullable RecyclerView.ViewHolder holder, VideoClip clip) {
        return trackHost.getDrawableFor(holder, clip);
    }

    Drawable getClipBackground(VideoClip clip) {
        return trackHost.getDrawable(clip);
    }

    long getDurationForPixels(float offset) {
        return TimelineLayout.pixelsToDuration(offset);
    }

    /**
     * Live clips and their neighbours are preferred, with getRowStartX; cached clips are used with
     * getRowEndX only when no live clip exists at the column. If neither exists, outRect is left
     * unchanged.
     */
    public void updateClipBounds(Rect outRect, int row, int column) {
        VideoClip nearLeft = clipStore.getClip(row, column - 1);
        VideoClip targetClip = clipStore.getClip(row, column);
        VideoClip nearRight = clipStore.getClip(row, column + 1);

        VideoClip cachedLeft = clipStore.getCachedClip(row, column - 1);
        VideoClip cachedTarget = clipStore.getCachedClip(row, column);
        VideoClip cachedRight = clipStore.getCachedClip(row, column + 1);

        long maxTimestamp = getTotalDuration();

        if (targetClip != null) {
            TimelineLayout.layoutNeighborRect(nearLeft, targetClip, nearRight, trackHost.isVisibleTrack(), outRect, column, getRowStartX(row), maxTimestamp);
        } else if (cachedTarget != null) {
            TimelineLayout.layoutNeighborRect(cachedLeft, cachedTarget, cachedRight, trackHost.isVisibleTrack(), outRect, column, getRowEndX(row), maxTimestamp);
        }
    }

    /**
     * Removes the given callback from the timeline view; nothing is stored in this.dataProvider.
     */
    void setDataProvider(TrackScrollCallback dataProvider) {
        if (this.timelineView != null)
            this.timelineView.removeTrackScrollCallback(dataProvider);
    }

    void registerDataSetCallback(EditListener callback) {
        trackHost.setCallback(callback);
        AppLogger.logError("PanelAdapter", "setOnDataSetChangedCallback register callback");
    }

    public void onItemPressed(View view) {
        if (trackListener != null) {
            trackListener.onTrackTouchDown(view);
        }
    }

    void onItemReleased(View view) {
        if (trackListener != null) {
            trackListener.onTrackTouchUp(view);
        }
    }

    void onClipTouch(View view, MotionEvent event, int row, int position) {
        VideoClip clip = clipStore.getClip(row, position);
        if (trackListener != null && clip != null) {
            int rowIndex = getClipRow(clip);
            trackListener.onSelectedItemClick(view, event, clip, rowIndex);
        }
    }

    public boolean canScroll() {
        return this.trackHost.isLocked();
    }

    /**
     * Restores the snapshot, applies the offset to either the start or the end, then reports a
     * bounded time: max(0, startTime) for start trims, and max(startTime, endTime) for end trims
     * so the reported end is never before the start.
     */
    void onSeekClipChanged(View view, int row, int position, float offset, boolean isStartSeek) {
        VideoClip clip = clipStore.getClip(row, position);
        if (clip != null && trackListener != null) {
            int rowIndex = getClipRow(clip);
            if (clipSnapshot != null) {
                clipSnapshot.restoreTo(clip);
            }
            if (isStartSeek) {
                TimelineLayout.shiftClipStart(clip, offset);
            } else {
                TimelineLayout.extendClipEnd(clip, offset);
            }
            if (isStartSeek) {
                trackListener.onItemTrimming(view, clip, isStartSeek, rowIndex, Math.max(0, clip.startTime));
            } else {
                trackListener.onItemTrimming(view, clip, isStartSeek, rowIndex, Math.max(clip.startTime, clip.getEndTime()));
            }
        } else {
            AppLogger.logError("PanelAdapter", "seeking clip changed failed, content=" + clip);
            return;
        }
    }

    /**
     * The live clip list is used when it is non-empty; otherwise the cached list is used, each
     * paired with its own row value (getRowStartX or getRowEndX).
     */
    public float[] getClipPositions(int row, float posX) {
        List<VideoClip> clips = clipStore.getClipList(row);
        List<VideoClip> cachedClips = clipStore.getCachedClipList(row);

        return TimelineLayout.findClipAtPosition(context,
                clips != null && clips.size() > 0 ? clips : cachedClips, posX,
                clips != null && clips.size() > 0 ? getRowStartX(row) : getRowEndX(row),
                getTotalDuration());
    }

    /**
     * Comparisons are inclusive, so merely touching a neighbour counts as overlap; for example,
     * startUs equal to the previous clip's end returns true.
     */
    boolean isOverlappingNeighbor(long startUs, long endUs, int rowIndex, int colIndex) {
        VideoClip prev = getClipAt(rowIndex, colIndex - 1);
        VideoClip next = getClipAt(rowIndex, colIndex + 1);
        if (prev != null && startUs <= prev.getEndTime()) {
            return true;
        } else if (next != null && endUs >= next.getStartTime()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the index at which a [startTime, endTime] range fits in the row, or -1 if it
     * overlaps a clip. The clip itself is skipped, and once it has been passed, indices shift down
     * by one to account for its removal. An empty row gives 0. The scan relies on the row being
     * ordered by start time.
     */
    int findInsertIndex(int row, long startTime, long endTime, VideoClip clip) {
        List<VideoClip> clips = clipStore.getClipList(row);
        if (clips == null || clips.size() <= 0) {
            return 0;
        }
        boolean found = false;
        for (int i = 0; i < clips.size(); ++i) {
            VideoClip current = clips.get(i);
            if (current == clip) {
                found = true;
                continue;
            }
            if (startTime < current.getStartTime()) {
                // Unlike isOverlappingNeighbor, here an end equal to the next clip's start is
                // allowed. Example: clip is A[0,10], B is [20,30], and the range is [12,18]; A is
                // skipped with found=true, then at B 12<20 and 18<=20, so the result is 1-1=0.
                return endTime <= current.getStartTime() ? i - (found ? 1 : 0) : -1;
            } else if (startTime < current.getEndTime()) {
                return -1;
            }
        }
        return clips.size() - (found ? 1 : 0);
    }

    void onItemSelectionChanged(View view, boolean isSelected) {
        if (trackListener != null) {
            trackListener.onScrollStateChanged(view, isSelected);
        }
    }

    void onItemOffsetChanged(View view, float offset) {
        if (trackListener != null) {
            trackListener.onScrollEnd(view, offset);
        }
    }

    private int getClipRow(VideoClip clip) {
        return clipStore.indexOfClip(clip);
    }

    private void bindClipHolder(XBaseViewHolder holder, VideoClip clip) {
        trackHost.bindItem(holder, clip);
    }

    public boolean canDrag() {
        return this.trackHost.isEditable();
    }

    VideoClip getClipAt(int row, int column) {
        return this.clipStore.getClip(row, column);
    }

    /**
     * Speed comes from how far the drag has moved (eased out, up to maxScrollPerFrame); that speed
     * is then scaled by elapsed time (eased in, reaching full at dt >= 2000). Example: threshold
     * 100, delta 50, max 20, dt 1000 gives 20*0.96875*0.03125 = 0.6, which truncates to 0.
     */
    int computeAutoScrollOffset(RecyclerView recyclerView, float threshold, float delta,int activePosition, long dt) {
        float maxScrollPerFrame = getMaxDragScrollPerFrame(recyclerView);
        float deltaAbs = Math.abs(delta);
        int sign = (int) Math.signum(delta);
        float progress = Math.min(1f, (deltaAbs * 1f) / threshold);
        float velocity = sign * maxScrollPerFrame * easeOutQuintInterpolator.getInterpolation(progress);
        float t = (dt <= 2000) ? (float) dt / 2000 : 1;
        int dx = (int) (velocity * easeInQuintInterpolator.getInterpolation(t));
        // A zero step is replaced by 1 or -1 in the direction of delta, so the result is never 0;
        // a delta of 0 yields -1.
        if (dx == 0) {
            return delta > 0 ? 1 : -1;
        } else {
            return dx;
        }
    }

    void setDenseLine(AbstractDenseLine denseLine) {
        if (this.timelineView != null) {
            this.timelineView.setTailLine(denseLine);
        }
    }

    void addSegment(TrackScrollCallback segment) {
        if (this.timelineView != null)
            this.timelineView.addTrackScrollCallback(segment);
    }

    /**
     * Only the first non-null host is kept and later calls are ignored, so clipStore always
     * belongs to that first host.
     */
    void setTrackHost(TrackAdapterDelegate host) {
        if (host != null && this.trackHost == null) {
            this.trackHost = host;
            this.clipStore = host.getTrackConfig();
        }
    }

    void setTimelineView(TimelineHost host) {
        this.timelineView = host;
    }

    void setTrackListener(TimelineEventListener listener) {
        this.trackListener = listener;
    }

    void unregisterDataSetCallback(EditListener callback) {
        if (callback != null) {
            trackHost.removeCallback(callback);
            AppLogger.logError("PanelAdapter", "setOnDataSetChangedCallback unregister callback");
        }
    }

    /**
     * Finds the clips at or just after the current timestamp via getClipsAtTime and forwards them,
     * together with that timestamp, to the listener.
     */
    public void onClipsUpdated(View dropTarget, int effectType) {
        if (trackListener != null) {
            long ts = getCurrentTimestamp();
            List<VideoClip> clips = getClipsAtTime(ts);
            trackListener.onTrackSeek(dropTarget, clips, ts, effectType);
        }
    }

    public void onPanelEvent(View view, TrackPanelState event) {
        if (trackListener != null) {
            trackListener.onPanelStateChanged(view, event);
        }
    }

    public void onTimeChanged(View view, long time) {
        if (trackListener != null) {
            trackListener.onSeekTo(view, time);
        }
    }

    void onClipTouchAt(View view, MotionEvent event, int row, int position, long duration) {
        VideoClip clip = clipStore.getClip(row, position);
        if (trackListener != null && clip != null) {
            int rowIndex = getClipRow(clip);
            trackListener.onItemPressed(view, event, clip, rowIndex, duration);
        }
    }

    void onItemAttached(View view) {
        if (trackListener != null) {
            trackListener.onEmptyTrackClick(view);
        }
    }

    void onClipTouchDown(View view, MotionEvent event, int row, int position) {
        VideoClip clip = clipStore.getClip(row, position);
        if (trackListener != null && clip != null) {
            int rowIndex = getClipRow(clip);
            trackListener.onItemClick(view, event, clip, rowIndex);
        }
    }

    void onClipBound(View view, VideoClip clip) {
        if (trackListener != null) {
            trackListener.onItemSelected(view, clip);
        }
    }

    void onSeekClipStart(View view, int row, int column, boolean isStartSeek) {
        VideoClip clip = clipStore.getClip(row, column);
        if (trackListener != null && clip != null) {
            // A new snapshot is taken only when both the listener and the clip exist; otherwise
            // any older snapshot stays in place.
            clipSnapshot = new ClipSnapshot(clip);
            int rowIndex = getClipRow(clip);
            trackListener.onItemTrimStart(view, clip, rowIndex, isStartSeek);
        }
    }

    /**
     * Returns -1 if the clip or listener is missing; otherwise it applies the same
     * restore-then-offset step as onSeekClipChanged and returns the new start or end time.
     */
    long onSeekClipFinished(View view, int row, int column, float offset, boolean isStartSeek) {
        VideoClip clip = clipStore.getClip(row, column);
        if (clip == null || trackListener == null) {
            AppLogger.logError("PanelAdapter", "seek clip finished failed, content=" + clip);
            return -1;
        }
        int rowIndex = getClipRow(clip);
        if (clipSnapshot != null) {
            clipSnapshot.restoreTo(clip);
        }
        if (isStartSeek) {
            TimelineLayout.shiftClipStart(clip, offset);
        } else {
            TimelineLayout.extendClipEnd(clip, offset);
        }
        trackListener.onItemTrimEnd(view, clip, rowIndex, isStartSeek);
        return isStartSeek ? clip.getStartTime() : clip.getEndTime();
    }

    void onClipDragged(View view, int row, int column, float absX, float absY, boolean isHalf) {
        VideoClip clip = clipStore.getClip(row, column);
        if (trackListener != null && clip != null) {
            int rowIndex = getClipRow(clip);
            trackListener.onItemResizeFinished(view, absX, absY, clip, rowIndex, isHalf);
        }
    }

    void onClipDragging(View view, int row, int column, float absX, float absY) {
        VideoClip clip = clipStore.getClip(row, column);
        if (trackListener != null && clip != null) {
            int rowIndex = getClipRow(clip);
            trackListener.onItemResizeStarted(view, absX, absY, clip, rowIndex);
        }
    }

    void onClipSelected(View view, int row, int column) {
        VideoClip clip = clipStore.getClip(row, column);
        if (trackListener != null && clip != null) {
            int rowIndex = getClipRow(clip);
            trackListener.onItemDragStart(view, clip, rowIndex);
        }
    }

    /**
     * Order matters: the start is moved first, then the clip is swapped to the snap slot if that
     * slot differs, then it is clamped against the neighbours found from the clip's own row and
     * column fields after the swap. notifyClipTrimmed runs even if the dragged clip is null.
     */
    void onClipMoved(View view, int srcRow, int srcPos, int snapRow, int snapPos, float offset, float duration) {
        VideoClip dragged = clipStore.getClip(srcRow, srcPos);
        if (dragged != null) {
            TimelineLayout.moveClipStart(dragged, offset);
        }
        if (srcRow != snapRow || srcPos != snapPos) {
            clipStore.swapClips(srcRow, srcPos, snapRow, snapPos);
        }
        if (dragged != null) {
            VideoClip left = clipStore.getClip(dragged.row, dragged.column - 1);
            VideoClip right = clipStore.getClip(dragged.row, dragged.column + 1);
            TimelineLayout.clampToNeighbors(left, dragged, right);
        }
        clipStore.notifyClipTrimmed(dragged, srcRow, srcPos, snapRow, snapPos);
        if (trackListener != null && dragged != null) {
            trackListener.onItemDragEnd(view, dragged, srcRow, srcPos, snapRow, snapPos);
        }
    }

    void onTrackScaleChanged(View view, float zoomDelta) {
        if (trackListener != null) {
            trackListener.onTrackScroll(view, zoomDelta);
        }
    }

    void onTrackUpdate(TimelineMarker update) {}

    public XBaseViewHolder createClipViewHolder(ViewGroup parent, int viewType) {
        return this.trackHost.createViewHolder(parent, viewType);
    }

    /**
     * A live clip is bound through bindScrollItem with dataProvider; a cached clip is bound
     * through bindItem. If neither exists, the holder is left as it was.
     */
    public void bindClipViewHolder(XBaseViewHolder holder, int trackIndex, int clipIndex) {
        VideoClip clip = clipStore.getClip(trackIndex, clipIndex);
        VideoClip cachedClip = clipStore.getCachedClip(trackIndex, clipIndex);

        if (clip != null) {
            bindClipData(holder, clip);
        }
        else if (cachedClip != null){
            bindClipHolder(holder, cachedClip);
        }
    }

    private void bindClipData(final XBaseViewHolder holder, VideoClip clip) {
            this.trackHost.bindScrollItem(dataProvider, holder, clip);
    }

    public void setLayoutEnabled(boolean enabled) {
        trackHost.setDragEnabled(enabled);
    }

    public boolean isDragging() {
        return trackHost.isSelectable();
    }

    public void onItemToggled(View view, boolean enabled) {
        if (trackListener != null) {
            trackListener.onTimelineTouch(view, enabled);
        }
    }

    public void onPlaybackTime(long timeUs) {
    }

    public int getClipIndexAt(int row, int index) {
        return 0;
    }

    /**
     * Records the clip state that trimming changes: offset holds the clip's startTime, and
     * startTime/endTime hold its cut range.
     */
    class ClipSnapshot {
        public long startTime;
        public long endTime;
        public long offset;

        public ClipSnapshot(VideoClip clip) {
            offset = clip.startTime;
            startTime = clip.cutStartTime;
            endTime = clip.cutEndTime;
        }

        /**
         * Writes the recorded values back in place; a null clip is ignored.
         */
        public void restoreTo(VideoClip clip) {
            if (clip != null) {
                clip.startTime = offset;
                clip.cutStartTime = startTime;
                clip.cutEndTime = endTime;
            }
        }
    }
}
