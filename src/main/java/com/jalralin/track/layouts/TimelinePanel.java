/*
 * A vertical RecyclerView of timeline lanes. Each row's item view is itself a RecyclerView of clip
 * cells, and this panel turns touch input into edits. Taps select clips, a long press starts a
 * body drag that moves a clip between rows and columns, handle drags trim a clip edge, double taps
 * seek to a clip boundary, and two-finger gestures zoom. Every result goes to a TrackPanelAdapter,
 * while a TrackItemRenderer draws the selected-clip overlay and holds the current mode. Scrolling
 * stays in lockstep: a scroll of any row, of this panel or of a host-attached view is relayed to
 * the others, and the overlay is offset to match. Events pass through onInterceptTouchEvent first
 * and reach onTouchEvent only once claimed; the fields selectedItem, swapTarget, downX/lastX and
 * the pending runnables are shared along that path and cleared by resetDragState and
 * resetSelection.
 */
package com.jalralin.track.layouts;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalralin.EditListener;
import com.jalralin.animation.AnimationEndAdapter;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.exception.ScrollPanelByException;
import com.jalralin.graphicproc.gestures.MultiTouchDetector;
import com.jalralin.graphicproc.gestures.ScaleGestureCallback;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import videoeditor.videoeditorforyoutube.videomaker.R;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.track.TimelineEventListener;
import com.jalralin.track.TimelineHost;
import com.jalralin.track.TimelineMarker;
import com.jalralin.track.TrackAdapterDelegate;
import com.jalralin.track.TrackScrollCallback;
import com.jalralin.track.adapter.TimelineAdapter;
import com.jalralin.track.config.ClipDisplayHelper;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.track.seekbar.TouchScrollDetector;
import com.jalralin.track.utils.IntProperty;
import com.jalralin.track.utils.ScrollRegistrationDelegate;
import com.jalralin.track.utils.SnapHelper;
import com.jalralin.track.utils.TrackUtils;
import com.jalralin.utils.AppUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as its own OnItemTouchListener in initView, so every event first reaches
 * onInterceptTouchEvent(RecyclerView, MotionEvent), and the two-argument onTouchEvent receives
 * events only after that method returns true. The other interfaces let the controller, the
 * renderer and the dense line call back into zoom, scroll, clip-change and redraw handling.
 */
public class TimelinePanel extends RecyclerView implements TrackScrollCallback, RecyclerView.OnItemTouchListener, EditListener<VideoClip>, TrackItemRenderer.Listener, AbstractDenseLine.Listener {

    /**
     * Parameter list tried first by createLayoutDelegate; when the delegate class has no public
     * constructor taking a Context, the no-argument constructor is used instead.
     */
    private static final Class<?>[] CONSTRUCTOR_SIGNATURE = {Context.class};

    /**
     * getTag() is read once while the instance is being built, so the tag seen here is the one
     * present at construction and a later setTag does not change the log prefix.
     */
    private final String logTag = "TimelinePanel-" + getTag();
    /**
     * One second is 1,000,000 µs, so 1,000,000 * 0.01 gives 10,000 µs. This margin keeps seek
     * targets just inside a clip's start and end in snapSeekToEdge and reviseSeekTimestamp.
     */
    private final static long SEEK_STEP_US = (long) (TimeUnit.SECONDS.toMicros(1L) * 0.01f);
    private TimelineAdapter adapter;
    private TrackItemRenderer sliderController;
    private LinearLayoutManager layoutManager;
    private TouchScrollDetector scaleHelper;
    private GestureDetectorCompat gestureDetector;
    /**
     * Holds the last restored instance state, so restorePendingScroll can fall back to its scroll
     * offset when the controller cannot report one yet.
     */
    private SavedTimelineState savedState;
    /**
     * The hit-test result for the clip the overlay currently stands for. It is null when nothing
     * is selected, and most drag code checks isSelectedValid before reading its row, column or
     * bounds.
     */
    private AnchorInfo selectedItem;


    /**
     * True while no seek-easing animation is running. animateSeekEasing uses it to allow only one
     * animation at a time, shouldIgnoreTouch swallows touches while it is false, and
     * setScrollEnabled can write it from outside.
     */
    private boolean seekAnimationDone = true;
    private int touchSlop;
    /**
     * Pixels per second captured when a pinch starts. onGestureEnd divides the new value by it to
     * get the zoom ratio, so it must be set before any end callback.
     */
    private float zoomScale;


    /**
     * downX/downY hold the ACTION_DOWN point and are moved to the release point in resetDragState.
     * The long-press hit test and the edge auto-scroll direction are measured from them, while
     * lastX/lastY give per-event deltas.
     */
    private float downX, downY;
    private float lastX, lastY;
    /**
     * Sum of horizontal drag deltas taken while the dragged clip overlaps a neighbour in its own
     * row. It resets to zero as soon as the overlap ends.
     */
    private float accumulatedDrag = 0;
    /**
     * While true, a body drag still checks whether the finger stays inside the clip's original
     * item bounds and whether it overlaps neighbours. Once cleared, bounds are recomputed and the
     * checks stop until the next gesture or long press.
     */
    private boolean boundsCheckEnabled = true;

    /**
     * Snap timestamps for the clip being dragged, loaded lazily on first use and cleared at the
     * end of every gesture, so a drag of a different clip reloads them.
     */
    private List<Long> timestampsUs = new ArrayList<>();
    /**
     * Seek target to report on the next release. The value -1 means none, so consumePendingSeekUs
     * falls back to the playhead.
     */
    private long pendingSeekUs = -1;

    /**
     * Both flags come from XML attributes in initView. Without attributes, dragEnabled stays true
     * and autoScrollEnabled stays false.
     */
    private boolean dragEnabled = true;
    private boolean autoScrollEnabled = false;
    /**
     * Records whether the current move is mainly horizontal beyond the touch slop.
     * handleEdgeAutoScroll only auto-scrolls sideways when this is true or a clip seek is active.
     */
    private boolean horizontalScroll = true;

    /**
     * Set when onInterceptTouchEvent claims an event because an easing animation runs or several
     * pointers are down. onTouchEvent then acts only on the final up or cancel, and the flag is
     * cleared there.
     */
    private boolean ignoreCurrentEvent = false;
    /**
     * Armed on each ACTION_DOWN. The first external timeline scroll after it clears row scroll
     * listeners once, through clearPendingScrollReset.
     */
    private boolean pendingScrollReset = false;
    /**
     * Cached completely visible range of lanes, refreshed on scroll and after clip insertion.
     * onDragMove compares lastVisiblePosition with the lane count to decide on new-lane insertion.
     */
    private int firstVisiblePosition = -1;
    private int lastVisiblePosition = -1;

    /**
     * Requests that the selected clip's overlay be re-anchored once a row view attaches or a
     * delayed update succeeds, for cases where the cell had not been laid out yet.
     */
    private boolean needRedelayUpdate = false;
    /**
     * zooming is true from canScroll until message 1000 is handled. pendingFinish marks that
     * onScrollStop has asked to finish the zoom, and skipNextTouchUp makes the next release skip
     * its stop-tracking report.
     */
    private boolean zooming = false;
    private boolean pendingFinish = false;
    private boolean skipNextTouchUp = false;

    /**
     * Previous and next bounds of the clip when the body drag began. While the dragged edges stay
     * inside them on the same row, updateSwapTarget keeps the original column.
     */
    private float minBound, maxBound;
    /**
     * Set when a multi-touch sequence ends, so a long press that the gesture detector fires right
     * after a pinch is dropped once and the flag reset.
     */
    private boolean longPressHandled = false;
    /**
     * Drawn after the overlay in onDrawOver and shifted by each horizontal scroll delta in
     * scrollSliderBy.
     */
    private AbstractDenseLine denseLine;




    private TrackPanelAdapter timelineController;
    /**
     * Snaps drag offsets to nearby timestamps and plays a haptic tick on each snap. It is reset at
     * the end of every gesture.
     */
    private SnapHelper hapticHelper;
    /**
     * Non-null from the moment a row starts dragging or settling until that row goes idle. While
     * it exists, consumePendingSeekUs and resolveSeekTarget return -1 and taps do not release cell
     * scroll listeners.
     */
    private Runnable scrollStateIdleRunnable;
    /**
     * One-shot notification that a handle seek has started. It is created on ACTION_DOWN but sent
     * on the first move, and it reads selectedItem at run time rather than at creation.
     */
    private Runnable seekClipStartRunnable;
    /**
     * Hit-test result under the finger during a body drag, reused between moves by findClipAt. Its
     * row and column are the drop target used on release.
     */
    private AnchorInfo swapTarget;
    /**
     * edgeScrollStartMs is Long.MIN_VALUE when no edge auto-scroll is running; otherwise it is the
     * start time that the controller's speed ramp uses. seekStartTimestamp is the playhead at drag
     * start and feeds getTrackScrollOffset.
     */
    private long edgeScrollStartMs, seekStartTimestamp;
    /**
     * Time of the last non-zero vertical step in computeEdgeScroll. It throttles those steps to
     * one per frame duration.
     */
    private long lastEdgeTimeMs;

    private Context context;

    /**
     * All three constructors defer to initView after the superclass is built, so every field below
     * is ready whichever constructor the inflater picks.
     */
    public TimelinePanel(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public TimelinePanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public TimelinePanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }


    /**
     * Main-looper handler. Message 1000 finishes a zoom: onLayoutCompleted posts it 200 ms after a
     * layout, and canScroll removes it when a new zoom begins.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                // Acts only if a zoom is still active and onScrollStop has requested its finish;
                // otherwise a late message does nothing.
                if (zooming && pendingFinish) {
                    zooming = false;
                    pendingFinish = false;
                    timelineController.onItemSelectionChanged(TimelinePanel.this, false);
                    // Makes the release of the pinch skip its stop-tracking report in
                    // onTouchEvent, so ending a zoom does not also seek.
                    skipNextTouchUp = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 监听视图发生变化时，判断是否要重新更新Clip位置。
     */
    private OnChildAttachStateChangeListener childAttachListener = new OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            // Does nothing unless needRedelayUpdate was set by scrollToClip or onItemDeselected,
            // so ordinary recycling attachments cost only one flag check.
            redelayUpdate(view);
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {

        }
    };

    /**
     * Attached to this panel. Every scroll of the outer list moves the overlay and the dense line
     * by the same delta, then publishes a fresh panel state to the controller.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            scrollSliderBy(dx, dy);
            notifyTimelineChanged(dx, dy);
        }
    };

    /**
     * 监听滑动状态，
     * 区分禁止滑动（Scaling & Seek），不禁止滑动（Draging & No Operation）
     */
    private RecyclerView.OnScrollListener scrollStateListener = new RecyclerView.OnScrollListener() {
        // Handed to the adapter through ScrollRegistrationDelegate, so it observes the views that
        // delegate registers it on and relays their scrolls to every other view in the timeline.
        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            // Scrolls caused by a pinch or by an unfinished zoom are not relayed, which keeps the
            // rows from feeding each other while the scale changes.
            if(scaleHelper.isGestureInProgress() || zooming) {
                return;
            }

            if (dx == 0 && dy == 0) {
                return;
            }
            // The source view is excluded inside scrollOtherRows; relaying back to it would scroll
            // it twice.
            scrollAllRows(view, dx, dy);

            // seekTo 和 scaling 时滚动，不同步到 hostview 上
            if (view.getScrollState() != SCROLL_STATE_DRAGGING) {
                return;
            }
            // Only finger drags report the delta to the controller. Flings and programmatic
            // scrolls stop at the check above, as the existing comment notes.
            timelineController.onClipsUpdated(TimelinePanel.this, dx);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
            switch (newState) {
                // Dragging and settling both create the idle runnable, once per scroll session.
                // The runnable exists until SCROLL_STATE_IDLE runs it.
                case SCROLL_STATE_DRAGGING:
                case SCROLL_STATE_SETTLING:
                    scheduleScrollIdleRunnable();
                    break;
                case SCROLL_STATE_IDLE:
                    AppLogger.logError(logTag, "onScrollStateChanged: remove listener and stop tracking");
                    // clearOnScrollListeners removes every listener on that view, this one
                    // included, so relaying from that row stops until the listener is registered
                    // again.
                    clearRowListeners(view);
                    runScrollStateIdle();
                    break;
            }

            // Clears a selection only when the renderer is in mode 2; other modes pass through, as
            // resetSelection explains.
            resetSelection(2);
        }
    };

    /**
     * Called on idle. It re-enables horizontal scrolling and reports the playhead, then the
     * runnable nulls itself so the next drag creates a fresh one.
     */
    private void runScrollStateIdle() {
        if (scrollStateIdleRunnable != null) {
            scrollStateIdleRunnable.run();
        } else {
            AppLogger.logError(logTag, "Abnormal operation, Unable to execute Scroll state idle Runnable");
        }

    }

    /**
     * Runs the seek-start notification at most once per handle drag, because the field is nulled
     * after running while onDragMove calls this on every move.
     */
    private void runSeekClipStart() {
        if (seekClipStartRunnable != null) {
            seekClipStartRunnable.run();
            seekClipStartRunnable = null;
        }
    }

    private void clearRowListeners(RecyclerView view) {
        if (view != null) {
            view.clearOnScrollListeners();
        }
    }

    /**
     * A zero delta returns at once. Otherwise this panel, the overlay and every row except the
     * source move by dx/dy, then every host-attached view except this panel moves by the same
     * amount.
     */
    private void scrollAllRows(RecyclerView view, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }

        scrollRowsBy(view, dx, dy);
        Set<RecyclerView> hostAttachedRecyclerViews = timelineController.getAttachedRecyclerViews();
        for (RecyclerView hostAttachedView : hostAttachedRecyclerViews) {
            if(hostAttachedView == this) continue;
            hostAttachedView.scrollBy(dx, dy);
        }
    }

    private List<RecyclerView> getRowViews() {
        return adapter.getRecyclerViews();
    }

    private void stopAllRowScrolling() {
        List<RecyclerView> rowViews = adapter.getRecyclerViews();
        if (rowViews != null) {
            for (RecyclerView rowView : rowViews) {
                stopRowScrolling(rowView);
            }
        }
    }

    /**
     * Minimum width a handle trim may leave, in pixels. It is 300,000 µs for a BorderItem clip and
     * 1,000,000 µs for other clips, converted at the current scale; without a valid selection it
     * falls back to the controller's clip padding.
     */
    private float getSeekStepSize() {
        if (isSelectedValid(selectedItem)) {
            if (selectedItem.clip instanceof BorderItem) {
                return TimelineLayout.durationToPixels(300000L);
            } else {
                return TimelineLayout.durationToPixels(1000000L);
            }
        }
        return timelineController.getClipPadding();
    }

    private float getCurrentScrollOffset() {
        return timelineController.getTimelineScrollX();
    }

    /**
     * Returns -1 while a row scroll is still in progress, leaving pendingSeekUs untouched for
     * later. Otherwise it takes the pending target and resets it to -1, or uses the playhead when
     * none was set.
     */
    private long consumePendingSeekUs() {
        if (scrollStateIdleRunnable != null) {
            return -1;
        }
        long seekUs = pendingSeekUs;
        pendingSeekUs = -1;
        return (seekUs == -1) ? timelineController.getCurrentTimestamp() : seekUs;
    }

    /**
     * Returns false on the first row that is still dragging or settling. An empty list yields
     * true.
     */
    private boolean isAllRowsIdle() {
        List<RecyclerView> rowViews = adapter.getRecyclerViews();
        for (RecyclerView rowView : rowViews) {
            if (rowView != null && rowView.getScrollState() != SCROLL_STATE_IDLE) {
                return false;
            }
        }
        AppLogger.logError(logTag, "isAllRowViewScrollStateIdle: ");
        return true;
    }

    /**
     * Only one idle runnable exists at a time; later drag or settle states within the same session
     * reuse it.
     */
    private void scheduleScrollIdleRunnable() {
        if (scrollStateIdleRunnable == null) {
            scrollStateIdleRunnable = new Runnable() {
                @Override
                public void run() {
                    AppLogger.logError(logTag, "execute scroll state idle runnable, and reset runnable is null");
                    scrollStateIdleRunnable = null;
                    enableHorizontalScroll();
                    dispatchStopTracking(timelineController.getCurrentTimestamp());
                }
            };
            AppLogger.logError(logTag, "newScrollStateIdleRunnable");
        }
    }

    /**
     * Created on ACTION_DOWN when a handle is hit, but dispatched from onDragMove, so a tap on a
     * handle without movement never reports a seek start.
     */
    private void scheduleSeekClipStartRunnable() {
        if (seekClipStartRunnable == null) {
            seekClipStartRunnable = new Runnable() {
                @Override
                public void run() {
                    timelineController.onSeekClipStart(TimelinePanel.this, selectedItem.row,
                            selectedItem.column, sliderController.isLeftMode());
                    AppLogger.logError(logTag, "execute seek clip start runnable");
                }
            };
            AppLogger.logError(logTag, "newSeekClipStartRunnable");
        }
    }

    /**
     * Prefers the controller's live scroll offset and uses the saved one only when the live value
     * is negative. Example: live -1 and saved 120 gives setLastScale(120); both negative logs and
     * leaves the adapter alone.
     */
    private void restorePendingScroll() {
        float currentOffset = getCurrentScrollOffset();
        float savedOffset = savedState != null ? savedState.pendingScrollOffset : -1f;
        if (currentOffset < 0 && savedOffset >= 0) {
            currentOffset = savedOffset;
        }
        if (currentOffset < 0 && savedOffset < 0) {
            AppLogger.logError(logTag, "perform pending scroll when restoring state");
            return;
        }
        adapter.setLastScale(currentOffset);
    }

    /**
     * Runs only when the overlay has no width. It then rebuilds bounds from the selected cell,
     * clipPadding wide, at the cell's right edge in left mode and at its left edge otherwise. Both
     * callers reach it with selectedItem set.
     */
    private void adjustSelectedClipBounds() {
        if (sliderController.getBoundsWidth() > 0) {
            return;
        }

        int row = selectedItem.row;
        int column = selectedItem.column;
        float clipPadding = timelineController.getClipPadding();
        RecyclerView.ViewHolder viewHolder = getViewHolder(row, column);
        RectF viewRect = getHolderBounds(viewHolder, row, column);
        if (viewRect != null) {
            RectF viewRect2 = new RectF(viewRect);
            if (sliderController.isLeftMode()) {
                viewRect2.left = viewRect2.right - clipPadding;
            } else {
                viewRect2.right = viewRect2.left + clipPadding;
            }
            sliderController.setBounds(viewRect2);
        }
    }

    /**
     * Returns the renderer's expanded bounds, replaced by the selected cell's live rectangle when
     * that cell can be located, so onRectChanged hit-tests at the clip's current position.
     */
    private RectF getSelectedViewBounds() {
        RectF viewRect = sliderController.getExpandedBounds();
        if (isSelectedValid(selectedItem)) {
            int row = selectedItem.row;
            int column = selectedItem.column;
            RecyclerView.ViewHolder viewHolder = getViewHolder(row, column);
            RectF viewRect2 = getHolderBounds(viewHolder, row, column);
            if (viewRect2 != null) {
                viewRect.set(viewRect2);
            }
        }
        return viewRect;
    }

    /**
     * Called on ACTION_DOWN so a new touch halts every fling: this panel, each row (with a
     * synthetic cancel) and each host-attached view. A nested TimelinePanel stops its own rows,
     * and scroll listeners are cleared everywhere so stale relays cannot fire.
     */
    private void stopAllScrolling() {
        stopScroll();

        // 所有 RecyclerView 停止滚动
        List<RecyclerView> rowViews = getRowViews();
        if (rowViews != null && rowViews.size() > 0) {
            for (RecyclerView view : rowViews) {
                stopRowScrolling(view);
                view.clearOnScrollListeners();
            }
        }

        //取消所有Host绑定的RecyclerView滚动
        Set<RecyclerView> hostAttachedRecyclerViews = timelineController.getAttachedRecyclerViews();
        for (RecyclerView view : hostAttachedRecyclerViews) {
            if (view != null && view != this) {
                if (view instanceof TimelinePanel) {
                    (((TimelinePanel) view)).stopAllRowScrolling();
                } else {
                    view.stopScroll();
                }
                view.clearOnScrollListeners();
            }
        }
    }

    /**
     * Used on other panels by selectOnOtherRows: it disables controller layout, rebinds every
     * lane, drops a mode-3 selection and tells the controller the item was released.
     */
    private void refreshAfterChange() {
        timelineController.setLayoutEnabled(false);
        adapter.notifyDataSetChanged();
        refreshTimeline();
    }

    /**
     * With change animations off, notifyItemChanged rebinds rows in place instead of cross-fading,
     * so the overlay and the cells stay aligned.
     */
    private void disableItemChangeAnimations() {
        if (getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /**
     * True when the renderer is in handle or body mode on a clip with a real row and column. Only
     * then does onInterceptTouchEvent claim a move past the touch slop.
     */
    private boolean isSeekingSelectedClip() {
        return selectedItem != null && (sliderController.isHandleMode() || sliderController.isBodyMode())
                && selectedItem.row != -1 && selectedItem.column != -1;
    }

    /**
     * Reports the overlay's top-left corner to the controller after the overlay moved, as long as
     * the selection is still valid.
     */
    private void syncSliderBounds() {
        Rect rect = sliderController.getCurrentDrawableBounds();
        if (rect != null && isSelectedValid(selectedItem)) {
            timelineController.onClipDragging(TimelinePanel.this,
                    selectedItem.row,
                    selectedItem.column,
                    rect.left,
                    rect.top);
        }
    }

    /**
     * Drops a mode-3 selection before redrawing decorations, so the overlay does not survive a
     * data refresh pointing at a stale cell.
     */
    private void refreshTimeline() {
        resetSelection(3);
        invalidateItemDecorations();
        timelineController.onItemReleased(this);
    }

    /**
     * Disabling event splitting on the track container routes all pointers of a gesture to one
     * child, which the two-finger zoom needs.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        timelineController.addSegment(this);
        timelineController.registerDataSetCallback(this);
        if(timelineController.getTrackContainer() != null) {
            timelineController.getTrackContainer().setMotionEventSplittingEnabled(false);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timelineController.releaseResources();
        timelineController.unregisterDataSetCallback(this);
    }

    /**
     * Sees every event first. Returning true routes the rest of the gesture to onTouchEvent, and
     * returning false lets RecyclerView scroll normally.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent ev) {
        // Synthetic cancels from stopRowScrolling, onScrollEnd and onRectChanged carry coordinates
        // below the threshold in isCancelEvent and are not processed again here.
        if (isCancelEvent(ev)) {
            return false;
        }

        // Two-finger events are claimed here, so they reach handleMultiTouch through onTouchEvent,
        // which checks multi-touch before anything else.
        if (shouldIgnoreTouch(ev)) {
            ignoreCurrentEvent = true;
            return true;
        }

        boolean handledMultiTouchEvent = handleMultiTouch(ev);
        if(handledMultiTouchEvent){
            return true;
        }
        // Every unclaimed event goes through the gesture detector, so tap, double-tap and
        // long-press callbacks originate from this call.
        gestureDetector.onTouchEvent(ev);
        float pointX = ev.getX();
        float pointY = ev.getY();



        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pendingSeekUs = -1;
                pendingScrollReset = true;
                downX = lastX = pointX;
                downY = lastY = pointY;
                // Stops all motion before the new gesture, so stale scroll listeners and flings
                // cannot move rows while this touch is interpreted.
                stopAllScrolling();
                timelineController.onItemPressed(this);
                // Refreshes the selected clip's neighbour bounds when a selected overlay may be
                // about to be dragged; startSeekClip then decides whether a handle was hit.
                if (dragEnabled && sliderController.isSelectedState() && isSelectedValid(selectedItem)) {
                    selectedItem.updateBounds(timelineController, true);
                }
                startSeekClip(pointX, pointY);
                AppLogger.logError(logTag, "onInterceptTouchEvent-action down");
                break;
            case MotionEvent.ACTION_MOVE:
                // Rounds the pointer to the nearest pixel before subtracting the float down point,
                // then truncates. Example: x 10.6 and downX 3.2 give 11 - 3.2 = 7.8, so 7.
                int offsetX = (int) ((int) (pointX + 0.5f) - downX);
                int offsetY = (int) ((int) (pointY + 0.5f) - downY);

                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    // Decided only until the outer list starts dragging. It is true when
                    // horizontal travel is larger than vertical travel and exceeds the slop.
                    horizontalScroll = Math.abs(offsetX) > Math.abs(offsetY) && Math.abs(offsetX) > touchSlop;
                    if (Math.abs(offsetY) > Math.abs(offsetX) && Math.abs(offsetY) > touchSlop) {

                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetDragState(pointX, pointY);
                // Sends the double-tap or single-tap seek target, or the playhead, when the finger
                // lifts. It sends nothing while a row scroll is still in progress.
                long seekUs = consumePendingSeekUs();
                if (seekUs != -1) {
                    dispatchStopTracking(seekUs);
                }
                AppLogger.logError(logTag, "onInterceptTouchEvent, action up");
                break;
        }

        // 已经开始滑动，阻止 Recycler View 内部处理触摸事件
        float xDeltaAbs = Math.abs(pointX - downX);
        float yDeltaAbs = Math.abs(pointY - downY);
        // Example: with a slop of 8 px, a 12 px horizontal move during a body drag is claimed, so
        // later moves go to onTouchEvent instead of scrolling the list.
        boolean canScroll = xDeltaAbs > touchSlop || yDeltaAbs > touchSlop;

        return canScroll && isSeekingSelectedClip();
    }

    /**
     * Foreign state goes straight to the superclass. For this panel's own state, only the scroll
     * offset is applied to the adapter here; row and column are logged.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedTimelineState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedTimelineState savedTimelineState = (SavedTimelineState) state;
        super.onRestoreInstanceState(savedTimelineState.getSuperState());
        savedState = savedTimelineState;
        AppLogger.logError(logTag, "onRestoreInstanceState, mPendingScrollOffset=" + savedState.pendingScrollOffset + ", mRow=" + savedState.row + ", mColumn=" + savedState.column);
        adapter.setLastScale(savedState.pendingScrollOffset);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Row and column stay -1 when the controller has no selected clip, matching the defaults
        // that the parcel constructor reads back.
        SavedTimelineState savedTimelineState = new SavedTimelineState(super.onSaveInstanceState());
        float scrollOffset = getCurrentScrollOffset();
        savedTimelineState.pendingScrollOffset = scrollOffset;
        VideoClip clip = timelineController.getSelectedClip();
        if (clip != null) {
            savedTimelineState.row = clip.row;
            savedTimelineState.column = clip.column;
        }
        AppLogger.logError(logTag, "onSaveInstanceState, mPendingScrollOffset=" + savedTimelineState.pendingScrollOffset + ", mRow=" + savedTimelineState.row + ", mColumn=" + savedTimelineState.column);
        return savedTimelineState;
    }

    /**
     * Reached only after onInterceptTouchEvent returned true for this gesture. Multi-touch is
     * routed to the zoom detector before anything else.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent event) {
        if (handleMultiTouch(event)) {
            return;
        }

        float pointX = event.getX();
        float pointY = event.getY();
        int action = event.getActionMasked();

        // Without a valid selection, or while the gesture is being ignored, only the release
        // matters. It clears the flag, releases the tapped cell and any mode-2 selection, and
        // reports the playhead unless a finished zoom asked to skip one release.
        if (!isSelectedValid(selectedItem) || ignoreCurrentEvent) {
            AppLogger.logError(logTag, "onTouchEvent ignore event, action="
                    + action + ", mSelectedRow=" + getRowOf(selectedItem) + ", mSelectedColumn="
                    + getColumnOf(selectedItem) + ", mAllowIgnoreCurrentEvent=" + ignoreCurrentEvent);
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    ignoreCurrentEvent = false;
                    handleSingleTap(pointX, pointY);
                    resetSelection(2);
                    long seekUs = timelineController.getCurrentTimestamp();
                    if (skipNextTouchUp) {
                        skipNextTouchUp = false;
                        return;
                    }
                    dispatchStopTracking(seekUs);
                }
            }
            return;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // Deltas are measured from the previous event, not from the down point, so the
                // overlay follows the finger incrementally.
                onDragMove(pointX,
                        pointY,
                        pointX - lastX,
                        pointY - lastY);
                edgeScrollRunnable.setPosition(pointX, pointY);
                // Removing earlier posts first keeps a single repeating auto-scroll chain, which
                // then restarts with the newest finger position.
                removeCallbacks(edgeScrollRunnable);
                edgeScrollRunnable.run();
                lastX = pointX;
                lastY = pointY;
                ViewCompat.postInvalidateOnAnimation(this);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // finishSliderDrag runs before resetDragState because it still needs swapTarget
                // and selectedItem, which the reset clears.
                finishSliderDrag(pointX, pointY);
                resetDragState(pointX, pointY);
                AppLogger.logError(logTag, "onTouchEvent, action up");
                break;
        }
    }

    /**
     * Ends a gesture. It moves the reference points to the release point, cancels edge auto-scroll
     * timing, clears a mode-2 selection and the swap target, re-enables bounds checks, and drops
     * the snap timestamps so the next drag reloads them.
     */
    private void resetDragState(float pointX, float pointY) {
        lastX = downX = pointX;
        lastY = downY = pointY;
        edgeScrollStartMs = Long.MIN_VALUE;
        lastEdgeTimeMs = Long.MIN_VALUE;
        dragSelectedClip(pointX, pointY);
        resetSelection(2);
        swapTarget = null;
        boundsCheckEnabled = true;
        hapticHelper.reset();
        timestampsUs.clear();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Clears row scroll listeners only on the first external scroll after an ACTION_DOWN, then
     * disarms itself.
     */
    private void clearPendingScrollReset() {
        if(pendingScrollReset) {
            clearAllScrollListeners();
            pendingScrollReset = false;
        }
    }

    private void enableHorizontalScroll() {
        horizontalScroll = true;
    }

    /**
     * Horizontal distance the overlay has moved from its cell: centers in body mode, left edges
     * for the left handle, right edges for the right handle, and zero otherwise. Example: cell
     * left 100 and overlay left 140 in left mode give 40.
     */
    private float computeSliderOffsetX() {
        float offset;
        if (sliderController.isBodyMode()) {
            RectF expandedRect = sliderController.getExpandedBounds();
            offset = expandedRect.centerX() - selectedItem.cellBounds.centerX();
        } else if (sliderController.isLeftMode()) {
            offset = sliderController.getExpandedBounds().left - selectedItem.cellBounds.left;
        } else if (sliderController.isRightMode()) {
            offset = sliderController.getExpandedBounds().right - selectedItem.cellBounds.right;
        } else {
            offset = 0.0f;
        }
        return offset;
    }

    /**
     * Pixel distance the timeline has scrolled under the finger since the drag started, derived
     * from how far the playhead moved since seekStartTimestamp.
     */
    private float getTrackScrollOffset() {
        return timelineController.getPixelsForDuration(timelineController.getCurrentTimestamp() - seekStartTimestamp);
    }

    private boolean shouldHandleHorizontalScroll() {
        return horizontalScroll || isSeekingSelectedClip();
    }

    private boolean isVerticalScrollAllowed() {
        return false;
    }

    private void clearAllScrollListeners() {
        List<RecyclerView> rowViews = getRowViews();
        if (rowViews != null && rowViews.size() > 0) {
            for (RecyclerView view : rowViews) {
                view.clearOnScrollListeners();
            }
        }
    }

    /**
     * Posted so the positions are read after the layout that a preceding notify call triggers.
     */
    private void updateVisibleRange() {
        handler.post(() -> {
            firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        });
    }

    /**
     * Rebinds all lanes now. After 200 ms it re-anchors the overlay to the selected clip if the
     * renderer is in mode 3 and the selection is still valid.
     */
    public void refreshDelayed() {
        adapter.notifyDataSetChanged();
        postDelayed(() -> {
            if (isSelectedValid(selectedItem)) {
                if(sliderController.getMode() == 3){
                    updatePositionBounds(selectedItem.row, selectedItem.column);
                }
            }
        }, 200);
    }

    /**
     * Drops the request, so descendants cannot stop this panel's item touch listener from seeing
     * later events of a gesture.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {

    }

    private void notifyClipBound(VideoClip selected) {
        timelineController.onClipBound(TimelinePanel.this, selected);
    }

    /**
     * Called from a long press. It restores the previously hidden cell, hit-tests at the down
     * point, records the neighbour bounds, and hides the real cell with alpha 0 so only the mode-2
     * overlay shows while dragging.
     */
    private void startDragClip(float x, float y) {
        resetClipAlpha(selectedItem);
        selectedItem = findClipAt(null, downX, downY, true);
        if (isSelectedValid(selectedItem)) {
            minBound = selectedItem.prevBound;
            maxBound = selectedItem.nextBound;
            selectedItem.cellHolder.itemView.setAlpha(0);
            bindSelectedClip(selectedItem, 2);
            timelineController.onClipSelected(this, selectedItem.row, selectedItem.column);
            handleSingleTap(x, y);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Runs on ACTION_DOWN only when dragging is enabled and the overlay is selected. If a handle
     * is hit, it records the drag start time, re-hit-tests at the overlay center, hides the cell
     * and binds it in the renderer's mode, deferring the start notice to the first move.
     */
    private void startSeekClip(float pointX, float pointY) {
        if (!dragEnabled || !sliderController.isSelectedState()) {
            return;
        }

        sliderController.selectHandleAt(pointX, pointY);
        if (sliderController.isHandleMode()) {
            edgeScrollStartMs = Long.MIN_VALUE;
            seekStartTimestamp = timelineController.getCurrentTimestamp();
            handleSingleTap(pointX, pointY);
            RectF viewRect = sliderController.getExpandedBounds();
            selectedItem = findClipAt(null, viewRect.centerX(), viewRect.centerY(), false);
            if (isSelectedValid(selectedItem)) {
                int stateType = sliderController.getMode();
                selectedItem.cellHolder.itemView.setAlpha(0);
                bindSelectedClip(selectedItem, stateType);
                scheduleSeekClipStartRunnable();
                ViewCompat.postInvalidateOnAnimation(this);
            }
            AppLogger.logError(logTag, "dispatchSeekClipStarted, When the slider is selected, you can see the slider, stateType="
                    + TrackDecorator.getStateTypeName(sliderController.getMode()));
        }
    }

    /**
     * Refreshes the cached completely visible range that onDragMove uses, then sends a new panel
     * state object to the controller.
     */
    private void notifyTimelineChanged(int dx, int dy) {

        TrackPanelState state = new TrackPanelState();
        firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        timelineController.getLaneCount();
        layoutManager.findFirstVisibleItemPosition();
        layoutManager.findLastVisibleItemPosition();

        timelineController.onPanelEvent(this, state);
    }

    /**
     * Moves the clip to the swap target. One row only needs that item rebound; across rows, the
     * range from the lower to the higher position is rebound. Example: positions 2 and 5 give
     * notifyItemRangeChanged(2, 4).
     */
    private void applyDraggedPosition(float offsetY) {
        if ((swapTarget.row == -1 || swapTarget.column == -1)) {
            AppLogger.logError(logTag, "draggedChangePosition failed, targetSwapRow=" +
                    swapTarget.row + ", targetSwapColumn=" + swapTarget.column);
            return;
        }
        timelineController.onClipMoved(TimelinePanel.this,
                selectedItem.row,
                selectedItem.column,
                swapTarget.row,
                swapTarget.column,
                offsetY, 0);

        if (selectedItem.row == swapTarget.row) {
            adapter.notifyItemChanged(selectedItem.position);
        } else {
            adapter.notifyItemRangeChanged(Math.min(selectedItem.position, swapTarget.position),
                    Math.abs(selectedItem.position - swapTarget.position) + 1);
        }
    }

    /**
     * Total displacement is the overlay's shift from its cell plus the timeline scroll during the
     * drag. A body drag commits a move and a handle drag commits a trim; each returns the seek
     * target, and -1 means nothing is reported.
     */
    private void finishSliderDrag(float pointX, float pointY) {
        if (selectedItem == null || selectedItem.cellBounds == null || sliderController.getExpandedBounds() == null) {
            AppLogger.logError(logTag, "finishedDragSlider failed");
            return;
        }

        float trackScrollOffset = getTrackScrollOffset();
        float sliderOffsetX = computeSliderOffsetX();
        long seekToPositionUs = -1;
        float offsetY = sliderOffsetX + trackScrollOffset;
        if (sliderController.isBodyMode()) {
           seekToPositionUs = seekToDragPosition(offsetY);
        }
        if (sliderController.isHandleMode()) {
            seekToPositionUs = seekWithEasing(offsetY);
        }

        if(seekToPositionUs != -1) {
            dispatchStopTracking(seekToPositionUs);
        }
        AppLogger.logError(logTag, "trackScrollOffset=" + trackScrollOffset + ", sliderScrollOffset=" + sliderOffsetX + ", seekToPositionUs=" + seekToPositionUs);
    }

    /**
     * Called after a removal. If the removed clip was selected, the mode-3 overlay is cleared and
     * the controller notified.
     */
    private void finishSelectionIfMatches(int row, int column) {
        if (selectedItem != null && selectedItem.row == row && selectedItem.column == column) {
            resetSelection(3);
            timelineController.onItemAttached(this);
        }
    }

    /**
     * Returns -1 when no swap target was found during the drag. A selected renderer, set when the
     * clip was dragged above the top with the last lane visible, inserts a new lane; otherwise the
     * clip moves to the target.
     */
    private long seekToDragPosition(float offsetY) {
        if (swapTarget == null) {
            return -1;
        }
        if (sliderController.isSelected()) {
            notifyInsertedAndRefresh(offsetY);
        } else {
            applyDraggedPosition(offsetY);
        }
        return timelineController.getCurrentTimestamp();
    }

    /**
     * Animates ScrollOffsetProperty from 0 to the offset over 200 ms. Each frame scrolls all rows
     * by the increment, and the end notifies the renderer listener so the overlay can re-anchor.
     */
    private void animateSeekEasing(float offsetX) {
        // 同一时间只能进行一次动画
        if (!seekAnimationDone) {
            AppLogger.logError(logTag, "The animation is already running, ignore this operation");
            return;
        }

        AppLogger.logError(logTag, "animateAfterSeekClipFinished, offset=" + offsetX);

        seekAnimationDone = false;
        enableHorizontalScroll();
        ObjectAnimator xAnimator = ObjectAnimator.ofInt(TimelinePanel.this, new ScrollOffsetProperty("scroll"), 0, Math.round(offsetX)).setDuration(200);
        xAnimator.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                seekAnimationDone = true;
                sliderController.notifyListener();
            }
        });
        xAnimator.start();
    }

    /**
     * Reads row and column before resetSelection(3) can null selectedItem, so the controller still
     * learns which clip was touched.
     */
    private void dispatchTouchDown(MotionEvent event) {
        int row = selectedItem != null ? selectedItem.row : -1;
        int column = selectedItem != null ? selectedItem.column : -1;
        resetSelection(3);
        timelineController.onClipTouch(this, event, row, column);
    }

    /**
     * Negative deltas use left-edge snapping with a left clamp, positive deltas use right-edge
     * snapping with a right clamp, and zero passes through unchanged.
     */
    private float computeDragDelta(TrackMetrics info) {
        float deltaX = info.scaleX;
        if (info.scaleX < 0) {
            deltaX = computeLeftDelta(info);
        }

        if (info.scaleX > 0) {
            deltaX = computeRightDeltaBounded(info);
        }
        return deltaX;
    }

    /**
     * Stores the revised playhead as the pending seek, so the next release reports it through
     * consumePendingSeekUs.
     */
    private void dispatchSeekStartEvent(MotionEvent event) {
        pendingSeekUs = reviseSeekTimestamp(timelineController.getCurrentTimestamp());
        int row = selectedItem != null ? selectedItem.row : -1;
        int column = selectedItem != null ? selectedItem.column : -1;
        resetSelection(3);
        timelineController.onClipTouch(TimelinePanel.this, event, row, column);
    }

    /**
     * The controller returns the playhead after the trim, capped at the total duration. The
     * timeline then eases by the pixel difference. Example: target 5,000,000 µs and playhead
     * 4,000,000 µs animate a one-second scroll at the current scale.
     */
    private long seekWithEasing(float offsetY) {
        long totalDurationUs = timelineController.getTotalDuration();
        long seekToUs = Math.min(totalDurationUs, timelineController.onSeekClipFinished(TimelinePanel.this,
                selectedItem.row,
                selectedItem.column,
                offsetY,
                sliderController.isLeftMode()));
        adapter.notifyItemChanged(selectedItem.position);

        long timeDiff = seekToUs - timelineController.getCurrentTimestamp();

        float offsetX = TimelineLayout.durationToPixels(timeDiff);

        if (offsetX != 0) {
            animateSeekEasing(offsetX);
        } else {
            AppLogger.logError(logTag, String.format(Locale.ENGLISH, "Offset is %s, diff timestamp is %s, no need to do seek easing animation", offsetX, timeDiff));
        }
        return seekToUs;
    }

    private int getRowOf(AnchorInfo currentSelected) {
        return currentSelected != null ? currentSelected.row : -1;
    }

    /**
     * Moves the clip to row index laneCount, column 0, then reports an insertion and rebinds every
     * lane so the new lane shows.
     */
    private void notifyInsertedAndRefresh(float scrolledOffset) {
        timelineController.onClipMoved(TimelinePanel.this,
                selectedItem.row,
                selectedItem.column,
                timelineController.getLaneCount(),
                0,
                scrolledOffset,
                0);
        adapter.notifyItemInserted(selectedItem.row);
        adapter.notifyItemRangeChanged(0, timelineController.getLaneCount());
    }

    /**
     * Stops every row, then feeds a synthetic cancel into RecyclerView's own touch handling to end
     * any drag before stopping this panel's fling.
     */
    @Override
    public void onScrollEnd() {
        stopAllRowScrolling();
        long when = SystemClock.uptimeMillis();
        MotionEvent tapCancelEvent = MotionEvent.obtain(when, when, MotionEvent.ACTION_CANCEL, -2.1474836E9f, -2.1474836E9f, 0);
        onTouchEvent(tapCancelEvent);
        stopScroll();
    }

    /**
     * Used only in body mode. It clamps the finger's y into the view, converts the dragged clip's
     * two edges to timestamps and hit-tests under the finger. On the same row with the edges
     * inside the neighbour bounds the column is kept; otherwise the controller picks an insert
     * index.
     */
    private void updateSwapTarget(TrackMetrics metrics) {
        if (sliderController.isBodyMode()) {
            float viewTop = Math.max(0, Math.min(metrics.topPad, getHeight()));
            float offsetX1 = clampSeekX(metrics.bottomPad, metrics.rightPad);
            float offsetX2 = dragOffsetX(metrics.bottomPad, metrics.rightPad);
            long timestamp1 = timelineController.getDurationForPixels(offsetX1);
            long timestamp2 = timelineController.getDurationForPixels(offsetX2);

            swapTarget = findClipAt(swapTarget, metrics.leftPad, viewTop, true);
            // Math.ceil and Math.floor widen the tolerance by under a pixel, so a clip dropped
            // exactly on its old bounds still counts as staying in place.
            boolean targetMatch = (swapTarget.row == selectedItem.row)
                    && (Math.ceil(offsetX1) >= minBound && Math.floor(offsetX2) <= maxBound);
            if (targetMatch) {
                swapTarget.column = selectedItem.column;
                updateDragAccumulate(metrics, timestamp1, timestamp2);
            } else {
                swapTarget.column = timelineController.findInsertIndex(swapTarget.row,
                        timestamp1, timestamp2, selectedItem.clip);
            }

            // A negative column with the finger below the top means no valid drop slot, so the
            // overlay switches to the dimmed color.
            if (swapTarget.column < 0 && metrics.topPad > 0) {
                sliderController.setColor(selectedItem.colorHolder.dimmedColor);
            } else {
                sliderController.setColor(selectedItem.colorHolder.color);
            }
        }
    }

    /**
     * Engages for exactly two pointers when the renderer is idle (mode -1) or selected or a
     * gesture is already running, and for every event while zooming. Returning true keeps the
     * event from the drag logic.
     */
    private boolean handleMultiTouch(MotionEvent event) {
        boolean multiTouch = event.getPointerCount() == 2 && (sliderController.getMode() == -1
                || sliderController.isSelectedState()
                || scaleHelper.isGestureInProgress());

        if (!(multiTouch || zooming)) {
            return false;
        }

        // Pointer down or up events with more than two fingers are swallowed without reaching the
        // detector, so a third finger cannot disturb the pinch.
        if (event.getPointerCount() > 2
                && (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
            return true;
        }

        scaleHelper.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Remembers that multi-touch just ended, so the long press that may follow is
                // ignored once.
                longPressHandled = true;
                break;
        }
        return true;
    }

    private final EdgeScrollRunnable edgeScrollRunnable = new EdgeScrollRunnable();

    /**
     * Snaps the moving edge, then stops the clip from passing position zero. Example: right edge
     * at 30 and a snapped delta of -50 clamp to -30.
     */
    private float computeLeftDelta(TrackMetrics metrics) {
        float deltaX = metrics.scaleX;
        float viewX = metrics.bottomPad + metrics.rightPad;
        float right = viewX + selectedItem.widthLeft;
        float leftDelta = computeEdgeDelta(viewX + selectedItem.rightPx, viewX + selectedItem.leftPx, deltaX);
        if (right + leftDelta < 0) {
            leftDelta = -right;
        }
        deltaX = leftDelta;
        return deltaX;
    }

    private void applySliderOffset(float offsetX) {
        if (isSelectedValid(selectedItem)) {
            timelineController.onSeekClipChanged(TimelinePanel.this,
                    selectedItem.row,
                    selectedItem.column,
                    offsetX,
                    sliderController.isLeftMode());
        }

    }

    /**
     * 当前处于拖拽边缘时，将在时间轴移动时增加时间轴滑动处理
     */
    private float computeEdgeScroll(TrackMetrics dragInfo) {
        float gapX = dragInfo.leftPad;
        float gapY = dragInfo.topPad;
        // Throttled to one step per frame duration: within that many milliseconds of the last step
        // the result is 0. Otherwise a finger below the view gives +threshold, above gives
        // -threshold, and inside gives 0.
        long now = System.currentTimeMillis();
        long timeElapsed = lastEdgeTimeMs == Long.MIN_VALUE ? 0 : now - lastEdgeTimeMs;
        if (lastEdgeTimeMs != Long.MIN_VALUE && timeElapsed < timelineController.getFrameDuration()) {
            gapX = 0;
        } else {
            lastEdgeTimeMs = now;
            if (gapY > getHeight()) {
                gapX = timelineController.getDragThreshold();
            } else if (gapY < 0) {
                gapX = -timelineController.getDragThreshold();
            } else {
                gapX = 0;
            }
        }
        return gapX;
    }

    /**
     * Restores the previously hidden cell, then re-hit-tests at the target cell's center and binds
     * it in mode 3. Returns null while the row or cell is not laid out, and callers retry in that
     * case.
     */
    private RectF updatePositionBounds(int row, int column) {
        resetClipAlpha(selectedItem);
        RecyclerView.ViewHolder viewHolder = getViewHolder(row, column);
        RectF viewRect = getHolderBounds(viewHolder, row, column);
        if (viewRect != null) {
            selectedItem = findClipAt(null, viewRect.centerX(), viewRect.centerY(), false);
            if (isSelectedValid(selectedItem)) {
                bindSelectedClip(selectedItem, 3);
                AppLogger.logError(logTag, "updateRequestPositionViewBounds, row=" + getRowOf(selectedItem) +
                        ", column=" + getColumnOf(selectedItem) + ", viewBounds=" + getClipRect(selectedItem));
            }
        }
        return viewRect;
    }


    @Override
    public void onLineChanged(@NonNull AbstractDenseLine denseLine) {
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * The value passed in is used as the redraw delay in milliseconds.
     */
    @Override
    public void onLineValueChanged(@NonNull AbstractDenseLine denseLine, int centerX) {
        postDelayed(() -> {
            ViewCompat.postInvalidateOnAnimation(this);
        }, centerX);
    }

    /**
     * Order matters: the controller is built first because the renderer takes its decoration
     * provider, and the adapter comes last because it needs the controller and
     * scrollStateListener.
     */
    private void initView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        this.context = context;
        TrackAdapterDelegate layoutDelegate = null;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimelinePanel, defStyle, 0);
            // Attribute indices: 1 enables dragging, 0 enables auto-scroll and 2 names the layout
            // delegate class. The booleans default to true when the attribute is missing.
            dragEnabled = ta.getBoolean(1, true);
            autoScrollEnabled = ta.getBoolean(0, true);
            String delegate = ta.getString(2);
            layoutDelegate = createLayoutDelegate(context, delegate, attrs, defStyle, 0);
            ta.recycle();
        }

        int screenMin = AppUtils.getScreenShortSide(getContext()) / 2;

        timelineController = new TrackPanelAdapter(context, this, layoutDelegate);

        sliderController = new TrackItemRenderer(context, this, timelineController.getDecorationProvider());
        sliderController.setListener(this);
        sliderController.setEnabled(dragEnabled);

        // Snap helper configured with 5 dp and 10 dp distances. Each snap plays a key-press haptic
        // that ignores the global setting, and exceptions are printed rather than thrown.
        hapticHelper = new SnapHelper(DimensionUtils.dpToPx(context, 5.0f), DimensionUtils.dpToPx(context, 10.0f), TimelinePanel.this.context);
        hapticHelper.setOnSnapListener(() -> {
            try {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();


        scaleHelper = new TouchScrollDetector(context, new ZoomGestureListener());


        disableItemChangeAnimations();
        setMotionEventSplittingEnabled(false);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        setSaveEnabled(true);
        addOnItemTouchListener(this);
        addOnChildAttachStateChangeListener(childAttachListener);
        addOnScrollListener(scrollListener);
        // Draws the overlay and then the dense line above all children every frame; save/restore
        // keeps either from leaving canvas changes behind.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, State state) {
                super.onDrawOver(c, parent, state);
                if (sliderController != null) {
                    c.save();
                    sliderController.draw(c);
                    c.restore();
                }
                if (denseLine != null) {
                    c.save();
                    denseLine.draw(c);
                    c.restore();
                }
            }
        });

        gestureDetector = new GestureDetectorCompat(context, new TimelineGestureListener());

        layoutManager = new FixedLinearLayoutManager(context) {
            private Rect parentRect = new Rect();
            private Rect childRect = new Rect();

            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                // Finishing is deferred through the handler instead of running during layout.
                // Removing the previous message means only the last layout within 200 ms triggers
                // it.
                super.onLayoutCompleted(state);
                // Refresh later through the handler instead of during layout
                if (zooming && pendingFinish) {
                    handler.removeMessages(1000);
                    handler.sendEmptyMessageDelayed(1000, 200L);
                }
            }

            // Refuses automatic scrolling when the child already intersects the visible area, so a
            // focus change on a visible lane does not jump the timeline.
            @Override
            public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect, boolean immediate, boolean focusedChildVisible) {
                parent.getHitRect(parentRect);
                child.getHitRect(childRect);
                if (Rect.intersects(parentRect, childRect)) {
                    return false;
                }

                return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        setLayoutManager(layoutManager);
        adapter = new TimelineAdapter(context, timelineController, new ScrollRegistrationDelegate(this.context, scrollStateListener));
        setAdapter(adapter);
    }

    /**
     * Used for the left handle. A positive delta is limited so the overlay width minus the delta
     * stays at least the step size; a negative delta cannot push the left edge below zero.
     * Example: width 200, step 100 and delta 150 clamp to 100.
     */
    private float computeRightDelta(TrackMetrics metrics) {
        float deltaX = metrics.scaleX;
        float newWidth = getSeekStepSize();
        float scrollX = metrics.bottomPad + metrics.rightPad;
        float left = scrollX + selectedItem.leftInset;
        float rightDelta = snapOffset(scrollX + selectedItem.rightPx, deltaX);

        if (metrics.scaleX > 0) {
            float newRightWidth = metrics.scaleY;
            if (newRightWidth - rightDelta < newWidth) {
                rightDelta = newRightWidth - newWidth;
            }
        } else {
            if (left + rightDelta < 0) {
                rightDelta = -left;
            }
        }
        deltaX = rightDelta;
        return deltaX;
    }

    @Override
    public boolean isPlaying() {
        // Returns true when no easing animation is running, the same flag that shouldIgnoreTouch
        // checks.
        return seekAnimationDone;
    }

    /**
     * The overlay moves opposite to the content scroll so it stays over its clip, while the dense
     * line shifts by dx.
     */
    private void scrollSliderBy(int dx, int dy) {
        // 拖拽模式移动拖动条
        if (sliderController.isSelectedState()) {
            sliderController.offsetBounds(-dx, -dy);
            syncSliderBounds();
        }

        // 移动进度条
        if (denseLine != null) {
            denseLine.offset(dx);
        }

        invalidateItemDecorations();
    }

    private boolean shouldIgnoreTouch(MotionEvent event) {
        return !seekAnimationDone || event.getPointerCount() > 1;
    }

    /**
     * Picks whichever clip edge is nearer to seekTo, with ties going to the start, and steps 10 ms
     * inside it. Example: start 2,000,000, end 6,000,000 and seekTo 2,000,000 give 2,010,000.
     */
    private long snapSeekToEdge(long seekTo) {
        long closeTo;
        long startTimestampUs = selectedItem.clip.getStartTime();
        long endTimestampUs = Math.min(selectedItem.clip.getEndTime(), timelineController.getTotalDuration());
        if (Math.abs(seekTo - startTimestampUs) <= Math.abs(seekTo - endTimestampUs)) {
            closeTo = (startTimestampUs + SEEK_STEP_US);
        } else {
            closeTo = (endTimestampUs - SEEK_STEP_US);
        }
        return closeTo;
    }

    /**
     * Used for the right handle. A negative delta is limited so the width stays at least the step
     * size; a positive delta is capped by the right inset. Example: width 150, step 100 and delta
     * -80 clamp to -50.
     */
    private float computeLeftDeltaClamped(TrackMetrics metrics) {
        float deltaX = metrics.scaleX;
        float newWidth = getSeekStepSize();
        float scrollX = metrics.bottomPad + metrics.rightPad;
        float right = selectedItem.rightInset - scrollX;
        float leftDelta = snapOffset(scrollX + selectedItem.leftPx, deltaX);

        if (metrics.scaleX < 0) {
            float newLeftWidth = metrics.scaleY;
            if (newLeftWidth + leftDelta < newWidth) {
                leftDelta = newWidth - newLeftWidth;
            }
        } else {
            if ((right - leftDelta) < 0) {
                leftDelta = right;
            }
        }
        deltaX = leftDelta;

        return deltaX;
    }

    /**
     * A seek within 10 ms before or at the clip start moves to start + 10 ms; a seek at or up to
     * 10 ms past the end moves to end - 10 ms. The result is never negative. Example: start
     * 3,000,000 and seek 2,995,000 give 3,010,000.
     */
    private long reviseSeekTimestamp(long seekTo) {
        if (!isSelectedValid(selectedItem)) {
            return seekTo;
        }

        long startTimestampUs = selectedItem.clip.getStartTime();
        long endTimestampUs = Math.min(selectedItem.clip.getEndTime(), timelineController.getTotalDuration());
        long revisedSeekTo = seekTo;
        if (seekTo >= startTimestampUs - SEEK_STEP_US && seekTo <= startTimestampUs) {
            revisedSeekTo = startTimestampUs + SEEK_STEP_US;
        }
        // When a clip is shorter than the margins both checks can match, and this later one wins.
        if (seekTo <= endTimestampUs + SEEK_STEP_US && seekTo >= endTimestampUs) {
            revisedSeekTo = endTimestampUs - SEEK_STEP_US;
        }
        AppLogger.logInfo(logTag, "reviseSeekTimestampUsIfNecessary startTimestampUs = "
                + startTimestampUs + ", seekPos = " + seekTo + ", endTimestampUs = " + endTimestampUs + ", reviseSeekPos = " + revisedSeekTo);
        return Math.max(0, revisedSeekTo);
    }

    /**
     * Parcelled after the superclass state in the fixed order row, column, offset, flags; the
     * parcel constructor must read them in the same order.
     */
    static class SavedTimelineState extends AbsSavedState {
        int row = -1;
        int column = -1;
        float pendingScrollOffset = -1f;
        int flags = 0;

        SavedTimelineState(Parcel source, ClassLoader loader) {
            super(source, loader);
            row = source.readInt();
            column = source.readInt();
            pendingScrollOffset = source.readFloat();
            flags = source.readInt();
        }

        /**
         * As a ClassLoaderCreator, the two-argument overload receives the platform's loader; the
         * one-argument form passes null.
         */
        public static final Creator<SavedTimelineState> CREATOR = new ClassLoaderCreator<SavedTimelineState>() {
            @Override
            public SavedTimelineState[] newArray(int size) {
                return new SavedTimelineState[size];
            }

            @Override
            public SavedTimelineState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedTimelineState(in, loader);
            }

            @Override
            public SavedTimelineState createFromParcel(Parcel in) {
                return new SavedTimelineState(in, null);
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(row);
            out.writeInt(column);
            out.writeFloat(pendingScrollOffset);
            out.writeInt(this.flags);
        }

        SavedTimelineState(Parcelable superState) {
            super(superState);
        }
    }

    @Override
    public int[] getVisibleRange() {
        // Returns the selected row and column, or {-1, -1} when no complete selection exists.
        if (isSelectedValid(selectedItem)) {
            return new int[]{selectedItem.row, selectedItem.column};
        }
        return new int[]{-1, -1};
    }


    /**
     * Scrolls every row except excludeView. An exception from rows whose data lags behind is
     * logged and reported instead of propagated, so one bad row does not stop the gesture.
     */
    private void scrollOtherRows(@Nullable RecyclerView excludeView, int gapX, int gapY) {
        try {
            List<RecyclerView> displedRecyclerViews = getRowViews();
            for (RecyclerView view : displedRecyclerViews) {
                if(view != excludeView){
                    view.scrollBy(gapX, gapY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new ScrollPanelByException("scroll dislocation, because the data is not refreshed in time, it is easy to cause track shift", e));
            AppLogger.logErrorWithError(logTag, "scroll dislocation, because the data is not refreshed in time, it is easy to cause track shift", e);
        }
    }

    /**
     * Scrolls this panel, then the overlay, then the other rows, so every part moves by the same
     * delta within one call.
     */
    private void scrollRowsBy(RecyclerView view, int offsetX, int offsetY) {
        scrollBy(offsetX, offsetY);
        scrollSliderBy(offsetX, offsetY);
        scrollOtherRows(view, offsetX, offsetY);
    }

    /**
     * A valid clip becomes the mode-3 selection and the controller gets the touch-down; otherwise
     * the controller only hears the toggle flag.
     */
    private void dispatchSelected(MotionEvent event, boolean selected, AnchorInfo updatedSelectedClipItem) {
        // select clip
        selectedItem = updatedSelectedClipItem;
        if (isSelectedValid(selectedItem)) {
            bindSelectedClip(selectedItem, 3);
            timelineController.onClipTouchDown(TimelinePanel.this, event, selectedItem.row, selectedItem.column);
        } else {
            timelineController.onItemToggled(TimelinePanel.this, selected);
        }

        AppLogger.logError(logTag, "dispatchSelectedClipChanged, row=" + getRowOf(selectedItem) +
                ", column=" + getColumnOf(selectedItem) + ", selectedClipItem=" + getSelectedClip(selectedItem));
    }

    /**
     * Waits until a child with a real adapter position attaches while the controller has a
     * selected clip. It then clears the flag and schedules a delayed re-anchor at that clip.
     */
    private void redelayUpdate(View child) {
        if (!needRedelayUpdate) {
            return;
        }
        int position = getAdapterPositionOf(child);
        VideoClip selected = timelineController.getSelectedClip();
        if (position != -1 && selected != null && selected.row != -1 && selected.column != -1) {
            needRedelayUpdate = false;
            delayUpdateBounds(child, selected.row, selected.column);
            AppLogger.logError(logTag, "redelayUpdatePositionViewBounds, row="
                    + selected.row + ", column=" + selected.column);
        }
    }

    private void selectAt(MotionEvent event, boolean selected, float pointX, float pointY) {
        AnchorInfo updatedSelectedItem = findClipAt(null, pointX, pointY, false);
        dispatchSelected(event, selected, updatedSelectedItem);
    }

    /**
     * Handle type 0 is passed to the controller as true, so the controller can tell the two
     * handles apart.
     */
    private void dispatchDoubleTapSeek(Rect seekBounds, int handleType) {
        if (isSelectedValid(selectedItem)) {
            timelineController.onClipDragged(TimelinePanel.this,
                    selectedItem.row,
                    selectedItem.column,
                    seekBounds.left,
                    seekBounds.top,
                    handleType == 0);
        }
    }

    /**
     * Every playhead report passes through reviseSeekTimestamp, so no reported target lands in the
     * 10 ms zone just outside a selected clip's edges.
     */
    private void dispatchStopTracking(long seekUs) {
        seekUs = reviseSeekTimestamp(seekUs);
        timelineController.onTimeChanged(TimelinePanel.this, seekUs);
        AppLogger.logError(logTag, "dispatchStopTrackingTouch, timestampUs=" + seekUs);
    }

    @Override
    public void onItemSelected(@Nullable VideoClip content) {
        // A different clip selected elsewhere drops this panel's mode-3 overlay.
        if (content != null && content != getSelectedClip(selectedItem)) {
            resetSelection(3);
        }
    }

    /**
     * Ignored during a body drag. Negative row and column clear the selection, and the same clip
     * is left alone. When dragging is disabled the update is deferred and other panels are
     * refreshed; otherwise it scrolls to the clip, posting if a deferred update was waiting.
     */
    @Override
    public void onItemDeselected(@Nullable VideoClip content) {
        AppLogger.logError(logTag, "onItemSelected");
        int row = content != null ? content.row : -1;
        int column = content != null ? content.column : -1;
        AppLogger.logError(logTag, "selectClipItem, content=" + content + ", row=" + row + ", column=" + column);
        if (sliderController.isBodyMode()) {
            return;
        }

        if (row < 0 && column < 0) {
            AppLogger.logError(logTag, "Clear selected");
            resetSelection(3);
            return;
        }

        if (selectedItem != null && selectedItem.row == row && selectedItem.column == column) {
            AppLogger.logError(logTag, "Currently selected is the same one, no need to select again");
            return;
        }

        if(!timelineController.isDraggingEnabled()) {
            needRedelayUpdate = true;
            selectOnOtherRows(content);
            return;
        }

        if (needRedelayUpdate) {
            needRedelayUpdate = false;
             handler.post(() -> {
                 scrollToPosition(row, column);
             });
        } else {
            scrollToPosition(row, column);
        }

    }

    /**
     * If nothing is completely visible yet, as before the first layout, it waits for a global
     * layout. A fully visible row is anchored now or retried after a few frames; any other row
     * gets a one-shot listener that anchors when a smooth scroll to it goes idle.
     */
    private void scrollToPosition(int row, int column) {
        resetSelection(3);
        int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        if (firstVisiblePosition == -1 && lastVisiblePosition == -1) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    delayUpdateBounds(TimelinePanel.this, row, column);
                }
            });
        }

        RectF viewRect = updatePositionBounds(row, column);
        if (row >= firstVisiblePosition && row <= lastVisiblePosition) {
            if (viewRect == null) {
                delayUpdateBounds(this, row, column);
            }
            return;
        }

        // 滚动停止后再更新选中位置
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (newState == SCROLL_STATE_IDLE) {
                    enableHorizontalScroll();
                    view.removeOnScrollListener(this);
                    updatePositionBounds(row, column);
                }
            }
        });
        smoothScrollToPosition(row);
    }

    /**
     * Returns -1 while a row scroll is in progress. Without a valid selection the playhead is
     * used; otherwise the chosen edge is pulled inside the clip and revised.
     */
    private long resolveSeekTarget(boolean seekToStart) {
        if (scrollStateIdleRunnable != null) {
            return -1;
        }

        long seekTo = timelineController.getCurrentTimestamp();
        if (!isSelectedValid(selectedItem)) {
            return seekTo;
        }
        seekTo = snapSeekToEdge(seekToStart ? selectedItem.clip.getStartTime() : selectedItem.clip.getEndTime());
        seekTo = reviseSeekTimestamp(seekTo);
        return seekTo;
    }

    /**
     * Loads the clip's snap timestamps on first use, converts the edge position to time and lets
     * the snap helper adjust deltaX, playing a haptic tick when it snaps.
     */
    private float snapOffset(float leftScale, float deltaX) {
        if(timestampsUs == null || timestampsUs.size() == 0){
            timestampsUs = AppClipManager.getInstance(context).getSnapTimestamps(selectedItem.clip);
        }
        float newOffset = hapticHelper.snapToLine(timestampsUs, TimelineLayout.pixelsToDuration(leftScale), deltaX);
        return newOffset;
    }


    private RecyclerView.Adapter getRowAdapter(int row) {
        RecyclerView rowView = getRowView(row);
        return rowView != null ? rowView.getAdapter() : null;
    }

    /**
     * Refreshes every other TimelinePanel attached to the host, then enables layout and binds the
     * clip here.
     */
    private void selectOnOtherRows(VideoClip selected) {
        Set<RecyclerView> hostAttachedRecyclerViews = timelineController.getAttachedRecyclerViews();
        for (RecyclerView view : hostAttachedRecyclerViews) {
            if (view instanceof TimelinePanel && view != this) {
                ((TimelinePanel) view).refreshAfterChange();
            }
        }
        selectClip(selected);
    }

    private void selectClip(VideoClip selected) {
        timelineController.setLayoutEnabled(true);
        adapter.notifyDataSetChanged();
        notifyClipBound(selected);
    }

    /**
     * Skipped while a row scroll is in progress, so a release during a fling does not release cell
     * scroll listeners.
     */
    private void dragSelectedClip(float pointX, float pointY) {
        if (scrollStateIdleRunnable != null) {
            return;
        }
        handleSingleTap(pointX, pointY);
    }

    @Override
    public boolean isZooming() {
        // Reports true only when every row's scroll state is idle.
        return isAllRowsIdle();
    }




    /**
     * Starts a zoom. It cancels a pending finish message, sets zooming, halts every row and this
     * panel, and always returns true.
     */
    @Override
    public boolean canScroll() {
        if (pendingFinish) {
            handler.removeMessages(1000);
            pendingFinish = false;
        }
        zooming = true;
        timelineController.onItemSelectionChanged(TimelinePanel.this, true);
        stopAllRowScrolling();
        stopScroll();
        return true;
    }

    @Override
    public void onScrollStop() {
        // The full rebind triggers a layout; onLayoutCompleted sees zooming and pendingFinish and
        // posts message 1000, which completes the zoom.
        pendingFinish = true;
        adapter.notifyDataSetChanged();
        if (isSelectedValid(selectedItem) && sliderController.getMode() == 3) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    sliderController.notifyListener();
                }
            });
        }
    }

    @Override
    public void onZoomChanged(float timeScale) {
        // After the rebind, a mode-3 overlay is re-notified once the next global layout has placed
        // cells at the new scale.
        timelineController.onItemSelectionChanged(TimelinePanel.this, true);
        adapter.notifyDataSetChanged();
        if (isSelectedValid(selectedItem)) {
            if (sliderController.getMode() == 3) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        sliderController.notifyListener();
                    }
                });
            }
        }
    }

    @Override
    public void onRectChanged(@NonNull TrackItemRenderer renderer) {
        // Re-hit-tests at the center of the selected cell, or of the overlay when the cell is
        // gone. When no valid clip is there, a synthetic cancel is sent, which clears the mode-3
        // selection and tells the controller.
        RectF viewRect = getSelectedViewBounds();
        AnchorInfo clipItem = findClipAt(null, viewRect.centerX(), viewRect.centerY(), false);
        if (isSelectedValid(clipItem)) {
            selectedItem = clipItem;
            bindSelectedClip(clipItem, sliderController.getMode());
        } else {
            long when = SystemClock.uptimeMillis();
            dispatchTouchDown(MotionEvent.obtain(when, when, MotionEvent.ACTION_CANCEL, -2.1474836E9f, -2.1474836E9f, 0));
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void onPositionChanged(int position) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemAdded(VideoClip item) {
        if(denseLine != null) {
            denseLine.notifyListenerChanged();
        }
        // Null items only refresh the dense line.
        if (item != null) {
            scrollToClip(item);
        }
    }

    @Override
    public void onItemsReplaced(List<VideoClip> items) {
        if(denseLine != null) {
            denseLine.notifyListenerChanged();
        }
        for (int i = 0; i < items.size(); i++) {
            scrollToClip(items.get(i));
        }
    }

    @Override
    public void onItemRemoved(VideoClip item) {
        if(denseLine != null) {
            denseLine.notifyListenerChanged();
        }
        // A clip with row and column -1 is only logged. Otherwise its lane is rebound and the
        // overlay is cleared if it pointed at the removed clip.
        int row = item.row;
        int column = item.column;
        if (row != -1 && column != -1) {
            adapter.notifyItemChanged(row);
            finishSelectionIfMatches(item.row, item.column);
        } else {
            AppLogger.logError(logTag, "Remove refresh failed，"
                    + " row=" + item.row + ", column=" + item.column);
        }
    }

    @Override
    public void onItemMoved(VideoClip changedClip) {
        // Rebinds only the row holding the changed clip, then re-notifies a mode-3 overlay after
        // layout so it follows the clip's new cell.
        if(changedClip != null && changedClip.row != -1) {
            RecyclerView.Adapter rowAdapter = getRowAdapter(changedClip.row);
            if(rowAdapter != null) {
                rowAdapter.notifyDataSetChanged();
            }

            if (sliderController.getMode() == 3) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        sliderController.notifyListener();
                    }
                });
            }
            if(denseLine != null) {
                denseLine.notifyListenerChanged();
            }
            return;
        }
        AppLogger.logError(logTag, "changeClipItem failed, args invalid");
    }


    @Override
    public void onItemUpdated(VideoClip item, int otherRow, int otherColumn, int atPosition, int count) {

    }

    private boolean isCancelEvent(MotionEvent event) {
        // Compares the unmasked action; both coordinates at or below the threshold identify the
        // synthetic cancels this class builds.
        return event.getAction() == MotionEvent.ACTION_CANCEL && event.getX() <= -1.07374182E9f && event.getY() <= -1.07374182E9f;
    }

    /**
     * A point above or below the view returns the recycled item unchanged, which may be null. The
     * recycled item is also kept while its cell still contains the point, and a new hit test is
     * built only when it does not.
     */
    private AnchorInfo findClipAt(@Nullable AnchorInfo recycledClipItem, float viewX, float viewY, boolean logError) {
        if (viewY < 0 || viewY > getHeight()) {
            return recycledClipItem;
        }

        AnchorInfo clipItem = recycledClipItem;
        boolean existClip = clipItem != null && clipItem.cellBounds != null && clipItem.cellBounds.contains(viewX, viewY);
        if (!existClip) {
            clipItem = new AnchorInfo(TimelinePanel.this, timelineController, viewX, viewY, logError);
        }
        return clipItem;
    }

    private int getClipBoundType(AnchorInfo clipItem, int stateType) {
        // Mode 2, a drag, uses the clip's color; every other mode uses the default color.
        if (stateType == 2) {
            return clipItem.colorHolder.color;
        }
        return clipItem.colorHolder.defaultColor;
    }

    private float dragOffsetX(float viewX, float viewY) {
        return selectedItem.leftPx + viewX + viewY;
    }

    private float clampSeekX(float viewX, float viewY) {
        return Math.max(0, selectedItem.rightPx + viewX + viewY);
    }

    /**
     * Snaps the moving edge, then caps the delta so it cannot exceed the width still available on
     * the right.
     */
    private float computeRightDeltaBounded(TrackMetrics metrics) {
        float deltaX = metrics.scaleX;
        float scrollX = metrics.bottomPad + metrics.rightPad;
        float newWidth = selectedItem.widthRight - scrollX;
        float rightDelta = computeEdgeDelta(scrollX + selectedItem.rightPx, scrollX + selectedItem.leftPx, deltaX);
        if (newWidth - rightDelta < 0) {
            rightDelta = newWidth;
        }
        deltaX = rightDelta;
        return deltaX;
    }

    /**
     * Accumulates movement only while the dragged time range overlaps a neighbour. Example:
     * padding 40 and three overlapping moves of 15 total 45, which disables bounds checks and
     * recomputes the clip's bounds.
     */
    private void updateDragAccumulate(TrackMetrics metrics, long timestamp1, long timestamp2) {
        int row = selectedItem.row;
        int column = selectedItem.column;
        boolean overlaps = boundsCheckEnabled && timelineController.isOverlappingNeighbor(timestamp1, timestamp2, row, column);

        if (overlaps) {
            accumulatedDrag += metrics.scaleX;
        } else {
            accumulatedDrag = 0;
        }

        if (Math.abs(accumulatedDrag) > timelineController.getTrackPaddingStart()) {
            boundsCheckEnabled = false;
            selectedItem.updateBounds(timelineController, true);
        }
    }

    /**
     * Shows the hidden cell again. For a complete item it also resets the holder now at that row
     * and column, since recycling can place the clip in another view.
     */
    private void resetClipAlpha(AnchorInfo clipItem) {
        if (clipItem != null && clipItem.cellHolder != null && clipItem.cellHolder.itemView != null) {
            clipItem.cellHolder.itemView.setAlpha(1.0f);
            if (clipItem.isComplete()) {
                RecyclerView.ViewHolder viewHolder = getViewHolder(clipItem.row, clipItem.column);
                if (viewHolder != null && viewHolder.itemView != null) {
                    viewHolder.itemView.setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * Like snapOffset, but snaps using both edges' times, so whichever edge nears a snap point
     * triggers it.
     */
    private float computeEdgeDelta(float rightScale, float leftScale, float deltaX) {
        if(timestampsUs == null || timestampsUs.size() == 0){
            timestampsUs = AppClipManager.getInstance(context).getSnapTimestamps(selectedItem.clip);
        }
        float newOffset = hapticHelper.snapToTime(timestampsUs,
                TimelineLayout.pixelsToDuration(rightScale),
                TimelineLayout.pixelsToDuration(leftScale),
                deltaX);
        return newOffset;
    }


    @Override
    public void setScrollEnabled(boolean enabled) {
        // Writing false makes shouldIgnoreTouch claim every touch until the flag is set back to
        // true.
        seekAnimationDone = enabled;
    }

    /**
     * Handles a scroll that comes from outside the rows. It moves the overlay and every row by the
     * same delta and clears a mode-2 selection.
     */
    @Override
    public void onTimelineScrolled(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        enableHorizontalScroll();
        clearPendingScrollReset();
        scrollSliderBy(dx, dy);
        scrollOtherRows(null, dx, dy);

        resetSelection(2);
    }

    private void scrollToClip(VideoClip clip) {
        int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

        int position = clip.row;
        // 先绘制到画布上，再重新定位
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            needRedelayUpdate = true;
            adapter.notifyItemChanged(position);
        } else {
            // A clip in the last lane or beyond counts as a new lane: it is inserted and every
            // lane rebound.
            if (clip.row >= timelineController.getLaneCount() - 1) {
                adapter.notifyItemInserted(clip.row);
                adapter.notifyItemRangeChanged(0, timelineController.getLaneCount());
            } else {
                adapter.notifyItemChanged(clip.row);
            }
        }

        updateVisibleRange();
    }

    private RecyclerView getRowView(int row) {
        if (layoutManager == null) {
            return null;
        }
        // Returns null when the row is not laid out or its item view is not a RecyclerView.
        View view = layoutManager.findViewByPosition(row);
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        return null;
    }


    private int getColumnOf(AnchorInfo currentSelected) {
        return currentSelected != null ? currentSelected.column : -1;
    }

    /**
     * A handle-mode overlay is demoted to mode 3 and kept. Otherwise the selection is cleared only
     * when the renderer's mode equals targetType; for example, resetSelection(2) leaves a mode-3
     * selection alone.
     */
    private void resetSelection(int targetType) {
        resetClipAlpha(sliderController.getTrackItem());

        if (sliderController.isHandleMode()) {
            sliderController.setMode(3);
            AppLogger.logError(logTag, "The slider is in the seek state and reset to the selected state");
            return;
        }

        if (selectedItem == null || sliderController.getMode() != targetType) {
            return;
        }

        if (sliderController.getExpandedBounds() != null) {
            sliderController.setBounds((RectF) null);
            ViewCompat.postInvalidateOnAnimation(TimelinePanel.this);
        }

        // Restores the cell when the renderer had already moved to another item, so no clip stays
        // invisible.
        if (sliderController.getTrackItem() != selectedItem) {
            resetClipAlpha(selectedItem);
        }

        selectedItem = null;
        sliderController.setTrackItem(null);
        sliderController.setSelected(false);
        sliderController.setMode(-1);
    }

    @Override
    public void onScrollStart() {
        // Stops this panel, then each row, clearing listeners first so the stop does not relay
        // scrolls.
        stopScroll();

        List<RecyclerView> rowViews = getRowViews();
        if (rowViews != null && rowViews.size() > 0) {
            // 所有 RecyclerView 停止滚动
            for (RecyclerView view : rowViews) {
                view.clearOnScrollListeners();
                stopRowScrolling(view);
            }
        }

    }

    /**
     * The synthetic cancel ends a finger drag inside the row before stopScroll halts any fling.
     */
    private void stopRowScrolling(RecyclerView view) {
        if (view != null) {
            long when = SystemClock.uptimeMillis();
            MotionEvent tapCancelEvent = MotionEvent.obtain(when, when, MotionEvent.ACTION_CANCEL, -2.1474836E9f, -2.1474836E9f, 0);
            view.onTouchEvent(tapCancelEvent);
            view.stopScroll();
        }
    }

    /**
     * Copies the clip's look into the renderer: mode, color for that mode, label, bounds,
     * waveform, text paint, minimum size and center drawable.
     */
    private void bindSelectedClip(AnchorInfo clipItem, int stateType) {
        sliderController.setMode(stateType);
        sliderController.setTrackItem(clipItem);
        sliderController.setColor(getClipBoundType(clipItem, stateType));
        sliderController.setLabel(ClipDisplayHelper.getClipLabel(clipItem.clip));
        sliderController.setBounds(clipItem.drawBounds);
        sliderController.setWaveform(timelineController.getClipBackground(clipItem.clip), clipItem.touchBounds);
        sliderController.setTextPaint(timelineController.getHolderPaint(clipItem.cellHolder));
        sliderController.setMinSize(timelineController.getViewportWidth());
        sliderController.setCenterDrawable(timelineController.getClipDrawable(clipItem.cellHolder, clipItem.clip));
    }

    private VideoClip getSelectedClip(AnchorInfo clipItem) {
        return clipItem != null ? clipItem.clip : null;
    }

    /**
     * Empty or blank names yield null. A public Context constructor is preferred, then the
     * no-argument one. Every loading or construction failure is rethrown as IllegalStateException
     * with the XML position, so a bad attribute fails at inflation.
     */
    private TrackAdapterDelegate createLayoutDelegate(Context context, String delegate, AttributeSet attrs,
                                                      int defStyleAttr, int defStyleRes) {
        Object[] constructorArgs = null;
        if (delegate != null) {
            String trimmed = delegate.trim();
            if (!trimmed.isEmpty()) {
                String className = resolveDelegateClassName(context, trimmed);
                try {
                    // In the layout editor the class is loaded with this class's loader instead of
                    // the context's.
                    ClassLoader classLoader = isInEditMode() ? getClass().getClassLoader() : context.getClassLoader();
                    Class<? extends TrackAdapterDelegate> delegateClass = classLoader.loadClass(className)
                            .asSubclass(TrackAdapterDelegate.class);
                    Constructor<? extends TrackAdapterDelegate> constructor;
                    try {
                        constructor = delegateClass.getConstructor(CONSTRUCTOR_SIGNATURE);
                        constructorArgs = new Object[]{context};
                    } catch (NoSuchMethodException e) {
                        try {
                            constructor = delegateClass.getConstructor();
                        } catch (NoSuchMethodException e1) {
                            e1.initCause(e);
                            throw new IllegalStateException(attrs.getPositionDescription()
                                    + ": Error creating LayoutDelegate " + className, e1);
                        }
                    }
                    constructor.setAccessible(true);
                    return constructor.newInstance(constructorArgs);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(attrs.getPositionDescription() + ": Unable to find LayoutDelegate "
                            + className, e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(attrs.getPositionDescription()
                            + ": Could not instantiate the LayoutDelegate: " + className, e);
                } catch (InstantiationException e) {
                    throw new IllegalStateException(attrs.getPositionDescription()
                            + ": Could not instantiate the LayoutDelegate: " + className, e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(attrs.getPositionDescription()
                            + ": Cannot access non-public constructor " + className, e);
                } catch (ClassCastException e) {
                    throw new IllegalStateException(attrs.getPositionDescription() + ": Class is not a LayoutDelegate "
                            + className, e);
                }
            }
        }
        return null;
    }

    /**
     * A name starting with '.' is appended to the app package, a dotted name is used as given, and
     * a bare name is looked up in RecyclerView's package. Example: ".Foo" becomes the package name
     * followed by ".Foo".
     */
    private String resolveDelegateClassName(Context context, String delegate) {
        if (delegate.charAt(0) == '.') {
            return context.getPackageName() + delegate;
        } else if (delegate.contains(".")) {
            return delegate;
        }
        return RecyclerView.class.getPackage().getName() + '.' + delegate;
    }

    public void setLayoutDelegate(TrackAdapterDelegate delegate) {
        timelineController.setTrackHost(delegate);
        if (sliderController != null) {
            sliderController.setLayout(delegate.getLayoutHelper());
        }
    }

    /**
     * Wires the host, listener and marker into the controller and registers this panel.
     * restorePendingScroll runs last because it needs the controller's scroll offset.
     */
    public void bindTimeline(TimelineHost timelineView,
                             TimelineEventListener listener, @Nullable TimelineMarker marker) {
        timelineController.onTrackUpdate(marker);

        timelineController.setTimelineView(timelineView);
        timelineController.setTrackListener(listener);

        timelineController.addSegment(this);

        timelineController.registerDataSetCallback(this);

        if (timelineController.getTrackContainer() != null) {
            timelineController.getTrackContainer().setMotionEventSplittingEnabled(false);
        }

        restorePendingScroll();
    }



    private int getAdapterPositionOf(View child) {
        RecyclerView.ViewHolder vh = getChildViewHolder(child);
        return vh != null ? vh.getAdapterPosition() : NO_POSITION;
    }

    /**
     * The cell rectangle is computed in row coordinates and shifted by the row's top into panel
     * coordinates. Returns null when the row or holder is missing.
     */
    private RectF getHolderBounds(RecyclerView.ViewHolder viewHolder, int row, int column) {
        RecyclerView rowView = getRowView(row);
        if (rowView == null || viewHolder == null) {
            return null;
        }

        RectF rowRect = new RectF(rowView.getLeft(), rowView.getTop(),
                rowView.getRight(), rowView.getBottom());
        RectF cellRect = TrackUtils.calculateLineItemRect(timelineController, rowView, viewHolder, row, column);
        if(cellRect != null) {
            cellRect.offset(0, rowRect.top);
        }
        return cellRect;
    }

    /**
     * The column is used as the adapter position inside the row's LinearLayoutManager.
     */
    private RecyclerView.ViewHolder getViewHolder(int row, int column) {
        RecyclerView rowView = getRowView(row);
        if (rowView != null && (rowView.getLayoutManager() instanceof LinearLayoutManager)) {
            View view = ((LinearLayoutManager) rowView.getLayoutManager()).findViewByPosition(column);
            return view != null ? rowView.getChildViewHolder(view) : null;
        }
        return null;
    }

    /**
     * Auto-scrolls when horizontal travel dominates and the finger is inside the edge zone while
     * moving toward that edge. offsetLeftX is the depth into the zone: with width 1000, threshold
     * 60 and x 980, it is 40. The controller turns depth and elapsed time into a step, and true
     * makes EdgeScrollRunnable repeat.
     */
    boolean handleEdgeAutoScroll(float pointX, float pointY) {
        if (selectedItem == null) {
            edgeScrollStartMs = Long.MIN_VALUE;
            return false;
        }
        float deltaX = pointX - downX;
        float deltaY = pointY - downY;
        float delta = Math.abs(deltaX) - Math.abs(deltaY);
        float offsetX = 0;
        float offsetY = 0;
        float offsetLeftX = 0;

        float edgeThreshold = timelineController.getMinPixelWidth();
        long now = System.currentTimeMillis();
        long timeElapsed = edgeScrollStartMs == Long.MIN_VALUE ? 0 : now - edgeScrollStartMs;

        //  auto scroll horizontally
        if (delta > 0 && shouldHandleHorizontalScroll()) {
            if (deltaX < 0 && pointX < edgeThreshold) {
                // Scroll left
                offsetX = -edgeThreshold;
                offsetLeftX = pointX - edgeThreshold;
            } else if (deltaX > 0 && pointX > getWidth() - edgeThreshold) {
                // Scroll right
                offsetLeftX = pointX - (getWidth() - edgeThreshold);
                offsetX = edgeThreshold;
            }
        }

        // auto scroll vertical
        if (delta < 0 && isVerticalScrollAllowed()) {
            if (deltaY < 0 && pointY < 0) {
                // scroll up
                offsetY = -edgeThreshold;
                offsetLeftX = pointY - edgeThreshold;
            } else if (deltaY > 0 && pointY > getHeight()) {
                // scroll down
                offsetLeftX = pointY - (getHeight() - edgeThreshold);
                offsetY = edgeThreshold;
            }
        }


        float scrolledX = offsetX != 0 ? timelineController.computeAutoScrollOffset(TimelinePanel.this, edgeThreshold, offsetLeftX, getWidth(), timeElapsed) : offsetX;
        float scrolledY = offsetY != 0 ? timelineController.computeAutoScrollOffset(TimelinePanel.this, edgeThreshold, offsetLeftX, getHeight(), timeElapsed) : offsetY;

        if (scrolledX != 0 || scrolledY != 0) {
            // The ramp starts timing on the first non-zero step and resets as soon as a step is
            // zero.
            if (edgeScrollStartMs == Long.MIN_VALUE) {
                edgeScrollStartMs = now;
            }
            if (sliderController.isBodyMode()) {
                timelineController.onClipsUpdated(TimelinePanel.this, (int) scrolledX);
            }
            TrackMetrics metrics = buildDragInfo(pointX, pointY, scrolledX, scrolledY);
            if (sliderController.isHandleMode()) {
                // Extends the trimmed edge by the track scroll, so the handle stays under the
                // finger while content scrolls.
                sliderController.trimBounds(0, metrics.rightPad);
            }
            scrollAllRows(TimelinePanel.this, (int) metrics.gapX, (int) metrics.gapY);
            return true;
        } else {
            edgeScrollStartMs = Long.MIN_VALUE;
        }
        return false;
    }

    /**
     * Body mode: leaving the original item bounds disables bounds checks once, the overlay jumps
     * to the swap row's top and then moves by the computed delta. Handle mode: the edge trims, the
     * one-shot start notice fires and the overlay and offset are reported.
     */
    private void onDragMove(float pointX, float pointY, float deltaX, float deltaY) {
        if (pointY >= 0 && pointY <= getHeight() && boundsCheckEnabled && sliderController.isBodyMode()) {
            RectF trackBounds = selectedItem.itemBounds;
            if (trackBounds != null && !trackBounds.contains(pointX, pointY)) {
                boundsCheckEnabled = false;
                selectedItem.updateBounds(timelineController, true);
            }
        }

        TrackMetrics metrics = buildDragInfo(pointX, pointY, deltaX, deltaY);
        if (sliderController.isBodyMode()) {
            if (swapTarget != null && swapTarget.drawBounds != null) {
                // Marks the drag as a new-lane insert only when auto-scroll is enabled, the finger
                // is above the top and the last lane is fully visible.
                sliderController.setSelected(autoScrollEnabled && pointY <= 0
                        && lastVisiblePosition >= timelineController.getLaneCount() - 1);
                sliderController.moveToTop(swapTarget.drawBounds.top);
            }
            sliderController.offsetBounds(metrics.gapX, 0);
        } else if (sliderController.isHandleMode()) {
            sliderController.trimBounds(metrics.gapX, metrics.rightPad);
            runSeekClipStart();
            syncSliderBounds();
            applySliderOffset(metrics.bottomPad + metrics.rightPad);
        }
    }

    /**
     * The TrackMetrics fields are reused: leftPad and topPad hold the finger, scaleX the delta,
     * rightPad the track scroll, bottomPad the overlay offset and scaleY the overlay width. gapX
     * is the edge-snapped horizontal step and gapY the throttled vertical step.
     */
    private TrackMetrics buildDragInfo(float pointX, float pointY, float deltaX, float deltaY) {
        adjustSelectedClipBounds();
        TrackMetrics metrics = new TrackMetrics();
        metrics.leftPad = pointX;
        metrics.topPad = pointY;
        metrics.scaleX = deltaX;
        metrics.rightPad = getTrackScrollOffset();
        metrics.bottomPad = computeSliderOffsetX();
        metrics.scaleY = sliderController.getBoundsWidth();
        updateSwapTarget(metrics);
        if (sliderController.isLeftMode()) {
            metrics.gapX = computeRightDelta(metrics);
        }
        if (sliderController.isRightMode()) {
            metrics.gapX = computeLeftDeltaClamped(metrics);
        }
        if (sliderController.isBodyMode()) {
            metrics.gapX = computeDragDelta(metrics);
            metrics.gapY = computeEdgeScroll(metrics);
        }
        return metrics;
    }

    /**
     * Releases the scroll listeners of the cell under the point when that cell is view-bound;
     * other points are ignored.
     */
    private void handleSingleTap(float pointX, float pointY) {
        AnchorInfo clipItem = findClipAt(null, pointX, pointY, false);
        if (isSelectedValidClip(clipItem)) {
            clipItem.releaseScrollListeners();
        }
    }

    private boolean isSelectedValid(AnchorInfo clipItem) {
        return clipItem != null && clipItem.isComplete();
    }

    private boolean isSelectedValidClip(AnchorInfo clipItem) {
        return clipItem != null && clipItem.isViewBound();
    }

    /**
     * Retries the anchor after five frame delays and sets needRedelayUpdate again if the cell was
     * still missing, so the next attachment retries.
     */
    private void delayUpdateBounds(View child, int row, int column) {
        ViewCompat.postOnAnimationDelayed(child, () -> {
            RectF viewRect = updatePositionBounds(row, column);
            needRedelayUpdate = viewRect == null;
            AppLogger.logError(logTag, "execute delay update Bound runnable, row="
                    + row + ", column=" + column + ", redelayUpdatePositionViewBounds=" + needRedelayUpdate);
        }, ValueAnimator.getFrameDelay() * 5);
    }

    private RectF getClipRect(AnchorInfo clipItem) {
        return clipItem != null ? clipItem.drawBounds : null;
    }

    private class TimelineGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            AppLogger.logError(logTag, "onDoubleTap");
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            AppLogger.logError(logTag, "onLongPress");
            // Ignored during a zoom, right after a pinch, or while a handle is held; the pinch
            // flag is cleared so only one long press is dropped.
            if (zooming || longPressHandled || sliderController.isHandleMode()) {
                longPressHandled = false;
                AppLogger.logError(logTag, "onLongPress, The slider is in the seek state, stateType="
                        + TrackDecorator.getStateTypeName(sliderController.getMode()));
                return;
            }

            if (!timelineController.canScroll()) {
                return;
            }

            if (!timelineController.isDraggingEnabled()) {
                return;
            }

            boundsCheckEnabled = true;
            edgeScrollStartMs = Long.MIN_VALUE;
            lastEdgeTimeMs = Long.MIN_VALUE;
            seekStartTimestamp = timelineController.getCurrentTimestamp();
            // The probe uses the down point, not the long-press event, so the drag starts from
            // where the finger landed.
            AnchorInfo probe = findClipAt(null, downX, downY, true);
            if (probe != null && probe.clip == null) {
                return;
            }

            startDragClip(e.getX(), e.getY());
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            AppLogger.logError(logTag, "onSingleTapConfirmed");

            float pointX = event.getX();
            float pointY = event.getY();

            if (scrollStateIdleRunnable == null) {
                handleSingleTap(pointX, pointY);
            }

            // While the controller is dragging and the overlay is selected, a tap on a handle
            // seeks and a tap elsewhere schedules a pending seek. Taps on a handle or the body
            // stop there, and other taps select the clip under the point.
            if (timelineController.isDragging()) {
                boolean slideMode = false;
                if (sliderController.isSelectedState() || sliderController.isHandleMode()) {
                    boolean touchedBody = sliderController.containsPoint(pointX, pointY);
                    Rect seekBounds = sliderController.getHandleBounds(pointX, pointY);
                    if(seekBounds != null) {
                        int handleType = sliderController.getHandleAt(pointX, pointY);
                        dispatchDoubleTapSeek(seekBounds, handleType);
                    } else {
                        dispatchSeekStartEvent(event);
                        slideMode = true;
                    }
                    if (seekBounds != null) {
                        return false;
                    } else if (touchedBody) {
                        return false;
                    }
                }
                selectAt(event, slideMode, pointX, pointY);
                return true;
            } else {
                selectAt(event, false, pointX, pointY);
                return true;
            }
        }


        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Acts on the second tap's ACTION_UP. A handle tap seeks, a cell hit becomes the
            // mode-3 selection and a seek to its boundary, and a miss clears the selection and
            // schedules a seek.
            if (e.getAction() == MotionEvent.ACTION_UP) {
                AppLogger.logError(logTag, "onDoubleTapEvent: Up");

                if(!timelineController.canDrag()) {
                    return true;
                }

                float pointX = e.getX();
                float pointY = e.getY();

                if (sliderController.isSelectedState() || sliderController.isHandleMode()) {
                    Rect seekBounds = sliderController.getHandleBounds(pointX, pointY);
                    if (seekBounds != null) {
                        int handleType = sliderController.getHandleAt(pointX, pointY);
                        dispatchDoubleTapSeek(seekBounds, handleType);
                        return true;
                    }
                }
                AnchorInfo candidate = findClipAt(null, pointX, pointY, false);
                if (isSelectedValid(candidate) && candidate.cellBounds.contains(pointX, pointY)) {
                    // 双击选中选中状态
                    selectedItem = candidate;
                    bindSelectedClip(selectedItem, 3);
                    // Screen center left of the cell seeks to the start, center inside the cell
                    // picks the edge nearer the finger, and otherwise the end. Example: cell
                    // 200-600, center 540 and tap 250 give distances 50 and 350, so the start.
                    boolean seekToStart = TimelineLayout.getScreenCenterX() < selectedItem.cellBounds.left;
                    if(TimelineLayout.getScreenCenterX() >= selectedItem.cellBounds.left && TimelineLayout.getScreenCenterX() <= selectedItem.cellBounds.right) {
                        seekToStart = Math.abs(selectedItem.cellBounds.left - pointX) <= Math.abs(selectedItem.cellBounds.right - pointX);
                    }
                    seekToBoundary(seekToStart);
                    timelineController.onClipTouchAt(TimelinePanel.this,
                            e,
                            selectedItem.row,
                            selectedItem.column,
                            pendingSeekUs);
                    AppLogger.logError(logTag, "onDoubleTap, row=" + getRowOf(selectedItem) +
                            ", column=" + getColumnOf(selectedItem) + ", selectedClipItem=" + getSelectedClip(selectedItem));
                } else {
                    dispatchSeekStartEvent(e);
                    timelineController.onItemToggled(TimelinePanel.this, false);
                    resetSelection(3);
                    AppLogger.logError(logTag, "onDoubleTap click to unselected clip");
                }
                return true;
            } else {
                return super.onDoubleTapEvent(e);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            AppLogger.logError(logTag, "onSingleTapUp");
            return true;
        }


    }

    /**
     * Stores the target as pendingSeekUs so the following ACTION_UP reports it, and eases the
     * timeline by the pixel difference from the playhead.
     */
    private void seekToBoundary(boolean seekToStart) {
        //跳转到左端或者右端。
        pendingSeekUs = resolveSeekTarget(seekToStart);
        long seekToUs = pendingSeekUs;
        long timeDiff = seekToUs - timelineController.getCurrentTimestamp();
        float offsetX = TimelineLayout.durationToPixels(timeDiff);
        if (offsetX != 0) {
            animateSeekEasing(offsetX);
        } else {
            AppLogger.logError(logTag, String.format(Locale.ENGLISH, "Offset is %s, diff timestamp is %s, no need to do seek easing animation", offsetX, timeDiff));
        }
    }

    /**
     * 处理缩放手势
     */
    private class ZoomGestureListener implements ScaleGestureCallback {

        /**
         * Records the scale before the pinch and halts every scroll, so rows are still while the
         * controller rescales.
         */
        @Override
        public void onGestureStart(MultiTouchDetector detector) {
            zoomScale = CellItemHelper.getPixelsPerSecond();
            stopAllRowScrolling();
            stopScroll();
            timelineController.onItemClick(TimelinePanel.this);
        }

        @Override
        public void onPointerMove(MotionEvent e, float pointX, float pointY, float endTouchX, float endTouchY) {

        }

        @Override
        public void onScale(MotionEvent e, float pointX, float pointY, float scrollOffset) {
            // Only the focus x is forwarded; the controller applies the new scale around it.
            timelineController.onTrackScaleChanged(TimelinePanel.this, pointX);
        }

        @Override
        public void onDragMove(MotionEvent e, float pointX, float pointY) {
            if (scaleHelper.isGestureInProgress()) {
                return;
            }
        }

        @Override
        public void onGestureEnd(MultiTouchDetector detector) {
            // Ratio of new to old pixels per second. Example: 100 before and 150 after give 1.5.
            // Touch stays ignored if an easing animation is still running.
            float timeScroll = TimelineLayout.getPixelsPerSecond() * 1.0f / zoomScale;
            timelineController.onItemOffsetChanged(TimelinePanel.this, timeScroll);
            ignoreCurrentEvent = !seekAnimationDone;
        }

    }

    /**
     * Repeats every animation frame while handleEdgeAutoScroll keeps scrolling and stops once it
     * returns false; each move updates the position it uses.
     */
    private class EdgeScrollRunnable implements Runnable {
        private float pendingX = -1, pendingY = -1;

        void setPosition(float pointX, float pointY) {
            pendingX = pointX;
            pendingY = pointY;
        }

        @Override
        public void run() {
            // Runs only with a selection that has a real row and column, so a chain posted before
            // the selection cleared ends on its next frame.
            if (selectedItem != null && selectedItem.row != -1 && selectedItem.column != -1) {
                boolean scrolled = handleEdgeAutoScroll(pendingX, pendingY);
                if (scrolled) {
                    removeCallbacks(TimelinePanel.this.edgeScrollRunnable);
                    ViewCompat.postOnAnimation(TimelinePanel.this, EdgeScrollRunnable.this);
                }
            }
        }
    }

    /**
     * Turns an absolute animated value into scroll increments. Example: values 0, 30 and 75 scroll
     * by 30 and then 45. Each animation gets a new instance, so lastValue starts at zero.
     */
    private class ScrollOffsetProperty extends IntProperty<View> {
        private int lastValue = 0;

        ScrollOffsetProperty(String name) {
            super(name);
        }

        @Override
        public void setValue(View object, int value) {
            scrollAllRows(TimelinePanel.this, value - lastValue, 0);
            lastValue = value;
        }

        @Override
        public Integer get(View object) {
            return lastValue;
        }
    }

}
