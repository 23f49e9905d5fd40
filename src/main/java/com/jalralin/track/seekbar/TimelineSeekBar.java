/*
 * Shows the project's clips as a horizontal strip of thumbnail cells and turns taps, long presses,
 * pinches, handle drags and scrolls into timeline events. The scroll position becomes a pair of
 * clip index and microsecond timestamp. That pair goes out through the dispatcher to each added
 * TimelineListener and to the registered TrackScrollCallback panels. Overlay lines (selection,
 * mute, audio, transition, tail) are drawn over the cells by one item decoration and moved by the
 * same dx on every scroll. A pinch changes the shared pixels-per-second scale; ending it rebuilds
 * the cells, scrolls back to the time captured at the start, waits on a worker thread, and
 * finishes on the next completed layout.
 */
package com.jalralin.track.seekbar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.animation.AnimationEndAdapter;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.extractVideo.VideoFrameManager;
import com.jalralin.graphicproc.gestures.MultiTouchDetector;
import com.jalralin.graphicproc.gestures.ScaleGestureCallback;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipListener;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.track.TrackDataProvider;
import com.jalralin.track.TrackScrollCallback;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.layouts.AudioLine;
import com.jalralin.track.utils.HoldScrollListener;
import com.jalralin.track.utils.IntProperty;
import com.jalralin.track.utils.ItemLayout;
import com.jalralin.track.utils.ScrollRegistrationDelegate;
import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as several listeners at once: clip list changes, frame extraction results,
 * selection and trim events from the select drawable, layout completion from the layout manager,
 * and touch interception on its own items.
 */
public class TimelineSeekBar extends RecyclerView implements MediaClipListener, ExtractMpegFrames.ExtractListener,
        TimelineSelectDrawable.TimelineSelectListener, FixedLinearLayoutManager.LayoutCallback, RecyclerView.OnItemTouchListener, TrackDataProvider {

    private final static String TAG = "TimelineSeekBar";

    /**
     * Main-thread message that refreshes one adapter position; arg1 carries that position.
     */
    private static final int MSG_PROGRESS_UPDATED = 1000;
    /**
     * Sent delayed after a zoom that changed the scale; when handled it clears the waiting flag
     * and finishes the scale on the main thread.
     */
    private static final int GENERATE_BITMAPS = 1001;

    private Context mContext;
    private boolean mAnimationAllowed = true;
    private int mLastScrollDx;
    private boolean mHasPrimaryTrack;

    private EmptyTrackHolder mEmptyTrackHolder;
    private SizeProvider mBitmapSizeProvider;
    private SeekBarWidthHelper mWidthHelper;
    private ScrollRegistrationDelegate mScrollDelegate;
    private AsyncListDifferAdapter mAdapter;
    private FixedLinearLayoutManager mLayoutManager;
    private CellItemHelper mItemHelper;
    private CellSnapHelper mSnapHelper;
    private CellSourceProvider mSeekBarSourceProvider;
    private TouchScrollDetector mTouchDetector;
    private GestureDetectorCompat mGestureDetector;

    private AudioMuteDenseLine mMuteLine;
    private TransitionLineDrawer mTransitionLine;
    private AudioLine mAudioLine;
    private AbstractDenseLine mTailLine;

    private TimelineSelectDrawable mSelectDrawable;

    /**
     * Clip index captured by startScale and restored by endScale; -1 means nothing is pending, and
     * scrollToClipTime ignores negative indexes.
     */
    private int mPendingItemIndex = -1;
    /**
     * Target stored by setProgress; scrollToTime compares new requests with it so that a repeated
     * request only refreshes the selection drawable.
     */
    private PositionInfo mPendingPosition;
    private long mPendingTime;

    private SavedState mSavedState;

    /**
     * Scale at the start of the current pinch; getCurrentClipTimestamp converts pixels to time
     * with it, and applyScale divides the live scale by it to get the zoom ratio.
     */
    private float mBasePixelsPerSecond;
    private float mScaleRatio;

    private boolean mScaleStarted;
    private long mScaleTime;

    /**
     * Half the screen's short side, used as leading and trailing padding so that time zero and the
     * end of the content can reach the centre line.
     */
    private int mHalfScreen;
    /**
     * Reset to true on every ACTION_UP or ACTION_CANCEL and set false when that up ends a trim, so
     * the single-tap confirmation that follows is ignored.
     */
    private boolean mTapEnabled;

    /**
     * Sum of dx since the last idle state; onSeekProgress allows an update only once its absolute
     * value reaches the minimum scroll distance.
     */
    private float mScrollAccum;
    /**
     * Set when a drag actually starts; an up or cancel seen while it is still false stops
     * scrolling and unregisters mScrollListener.
     */
    private boolean mTouchIdle = false;

    /**
     * Companion track panels that are notified of scrolls, zoom and scale changes; most touch and
     * scale decisions also ask them through isPlaying, canScroll or isZooming.
     */
    private Set<TrackScrollCallback> mSeekListeners = new HashSet<>();
    private SeekBarDispatcher mSeekBarDispatcher = new SeekBarDispatcher();
    /**
     * Access-ordered map from scroll state to the wall-clock millisecond it was last entered;
     * getScrollStateDuration subtracts from it.
     */
    private Map<Integer, Long> mScrollingTimes = new LinkedHashMap<>(10, 0.75f, true);

    /**
     * Per clip, remembers which cell position last received a frame timestamp, so a refresh
     * message is posted only when a position is seen for the first time.
     */
    private Map<MediaClip, Map<Long, Long>> mCacheClipTimes = new HashMap<>();
    /**
     * Volatile because the worker thread clears it while the main thread reads it in
     * shouldBlockTouch; while true, every touch is swallowed.
     */
    private volatile boolean mIsShowBitmapWaitingUpdate = false;

    /**
     * Worker thread used only to delay the post-zoom completion; it is quit on detach and
     * recreated on the next attach.
     */
    private HandlerThread mWorkHandlerThread = new HandlerThread("mWorkHandlerThread");
    private Handler mWorkHandler;

    /**
     * Runs on the main looper so adapter notifications and scale completion happen on the UI
     * thread, even when the request started on another thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_PROGRESS_UPDATED) {
                int index = msg.arg1;
                if (mAdapter != null) {
                    mAdapter.notifyItemChanged(index);
                }
            } else if (msg.what == GENERATE_BITMAPS) {
                // Handled the same way as on the worker handler: clear the wait flag, then finish
                // the scale.
                mIsShowBitmapWaitingUpdate = false;
                completeScale();
            }
        }
    };

    private List<OnScrollListener> mListenerList = new ArrayList<>();
    /**
     * Always kept registered, even across clearOnScrollListeners; it forwards scroll state and dx
     * to the dispatcher and shifts each overlay line by dx so that the lines track the cells.
     */
    private OnScrollListener mHoldScrollListener = new HoldScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            mSeekBarDispatcher.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            AppLogger.logDebug(TAG, "onScrolled: " + dx);
            mSeekBarDispatcher.onScrolled(recyclerView, dx, dy);

            // The selection frame is shifted only while it is active; the mute and audio lines
            // always follow, and the transition line is only asked to redraw.
            if (mSelectDrawable.isActive()) {
                mSelectDrawable.offset(dx);
            }
            mMuteLine.offset(dx);
            mMuteLine.notifyListenerChanged();
            mAudioLine.offset(dx);
            mAudioLine.notifyListenerChanged();
            if (mTransitionLine != null) {
                mTransitionLine.notifyListenerChanged();
            }
            if (mTailLine != null) {
                mTailLine.setContentOffset(getContentOffset());
            }
        }
    };

    private boolean mDecorationVisible = true;

    /**
     * Registered only while a user scroll is in progress; it reports seek start, progress and end
     * as clip index and time, and it unregisters itself when the scroll returns to idle.
     */
    private OnScrollListener mScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Recorded before any early return so that getScrollStateDuration also knows when
            // settling began.
            mScrollingTimes.put(newState, System.currentTimeMillis());

            // Settling gives no start or end event; only the drag start and the final idle state
            // do.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                return;
            }
            long[] timestampAndTime = getCurrentClipTimestamp();
            if (timestampAndTime == null) {
                AppLogger.logDebug(TAG, "failed: clipTimestamp == null");
                return;
            }

            // Dragging marks the touch as a real scroll, so the up or cancel path in
            // onInterceptTouchEvent no longer tears the listener down.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mTouchIdle = true;
                mSeekBarDispatcher.onSeekStart(TimelineSeekBar.this,
                        (int) timestampAndTime[0], timestampAndTime[1]);
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Resetting the accumulator here means each new drag must travel the minimum
                // distance again before progress updates are allowed.
                mScrollAccum = 0;
                removeOnScrollListener(mScrollListener);
                mSeekBarDispatcher.onSeekEnd(TimelineSeekBar.this,
                        (int) timestampAndTime[0], timestampAndTime[1]);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Skips the zero-distance onScrolled calls that RecyclerView sends after a layout, so
            // no spurious seek is reported.
            if (dx == 0 && dy == 0) {
                return;
            }
            notifyScrolled(dx, dy);
            int scrollState = getScrollState();
            // Panels are notified for every nonzero move, but seek progress is reported only while
            // the user's finger is dragging.
            if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                return;
            }

            long[] timestampAndTime = getCurrentClipTimestamp();
            if (timestampAndTime == null) {
                AppLogger.logDebug(TAG, "process progress failed: clipTimestamp == null");
                return;
            }

            // Since only the dragging state gets this far, allowUpdate is true when the
            // accumulated |dx| reaches the minimum and dragging began at most 300 ms ago. With a
            // minimum of 10 px, moves of 4, 4 and 3 px report false, false and then true at 11 px.
            mScrollAccum += dx;
            boolean allowUpdate = false;
            if (scrollState == RecyclerView.SCROLL_STATE_SETTLING ||
                    scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                allowUpdate = Math.abs(mScrollAccum) >= CellItemHelper.getMinScrollDistance();
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING && getScrollStateDuration(scrollState) > 300) {
                    allowUpdate = false;
                }
            }

            mSeekBarDispatcher.onSeekProgress(TimelineSeekBar.this,
                    (int) timestampAndTime[0], timestampAndTime[1], dx, allowUpdate);
        }
    };

    public TimelineSeekBar(Context context) {
        super(context);
        init(context);
    }

    public TimelineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimelineSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters: the thumbnail cache is set up before the item helper uses it as callback, the
     * adapter and layout manager before the drawables that read them, and the drawables before the
     * decoration and scroll listeners that draw and offset them.
     */
    private void init(Context context) {
        mContext = context;
        setClipToPadding(false);
        setItemAnimator(null);
        // The same cache singleton later receives the adapter as a listener and is released in
        // onDetachedFromWindow.
        SeekBarThumbnailCache.getInstance().init(mContext);

        mItemHelper = new CellItemHelper();
        mSnapHelper = new CellSnapHelper(this);
        mWidthHelper = new SeekBarWidthHelper(context, this);
        mSeekBarSourceProvider = new CellSourceProvider(context, mItemHelper);
        mScrollDelegate = new ScrollRegistrationDelegate(context, mScrollListener);
        mAdapter = new AsyncListDifferAdapter(context, mSeekBarSourceProvider);
        setAdapter(mAdapter);
        // The cut screens wait for the clip list's next layout through AppClipManager.
        AppClipManager.getInstance(context).setRecyclerView(this);

        mItemHelper.setCallback(SeekBarThumbnailCache.getInstance());
        SeekBarThumbnailCache.getInstance().addListener(mAdapter);

        // Horizontal and not reversed, so a positive dx moves forward in time and a negative dx
        // backward, which isSeekBackward relies on.
        mLayoutManager = new FixedLinearLayoutManager(context, HORIZONTAL, false);
        mLayoutManager.setLayoutCallback(this);
        setLayoutManager(mLayoutManager);

        // Needs mSeekBarSourceProvider, mItemHelper and mSnapHelper, so it must run after they are
        // created.
        initDrawables();
        VideoFrameManager.getInstance().setAdapter(mAdapter);

        // Goes through the overridden addOnScrollListener, so the hold listener is also recorded
        // in mListenerList.
        addOnScrollListener(mHoldScrollListener);
        // onDrawOver paints after the cells, so selection, mute, audio, transition and tail lines
        // appear on top; only the audio line obeys mDecorationVisible.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent,
                                   @NonNull State state) {
                super.onDrawOver(c, parent, state);
                if (mSelectDrawable.isActive()) {
                    mSelectDrawable.draw(c);
                }
                mMuteLine.draw(c);
                if (mDecorationVisible) {
                    mAudioLine.draw(c);
                }
                if (mTransitionLine != null) {
                    mTransitionLine.draw(c);
                }
                if (mTailLine != null) {
                    mTailLine.draw(c);
                }
            }
        });

        mGestureDetector = new GestureDetectorCompat(context, new TapListener());
        mTouchDetector = new TouchScrollDetector(context, new ScaleListener());
        mBasePixelsPerSecond = TimelineLayout.getPixelsPerSecond();
        mHalfScreen = AppUtils.getScreenShortSide(getContext()) / 2;

        addOnItemTouchListener(this);
        initWorkHandler();

        // Returning true claims the fling, so RecyclerView does not start its own. That happens
        // when only the hold listener (or nothing) is registered; a fling goes ahead only while
        // another listener such as mScrollListener is attached.
        setOnFlingListener(new OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                return mListenerList.size() <= 1;
            }
        });

        // Vertical band in pixels that isInTrackArea treats as the track strip, from 50 dp to 75
        // dp below the top of the view.
        mRangeTop = DimensionUtils.dpToPx(mContext, 50.0f);
        mRangeBottom = DimensionUtils.dpToPx(mContext, 75.0f);
    }

    /**
     * Called after each layout pass; a zoom that is ending finishes here, once the relaid cells
     * exist, before the line offsets and selection are refreshed from the new positions.
     */
    @Override
    public void onLayoutCompleted() {
        completeScaleIfPending();
        updateLinesOffset();

        mSelectDrawable.onStartScroll();
        mSelectDrawable.requestRefresh();
    }

    /**
     * Unlike setAnimationAllowed, this also enables or disables scrolling on every companion
     * panel, so they stay still while animateToTime runs.
     */
    private void updateAnimationAllowed(boolean enable) {
        mAnimationAllowed = enable;
        for (TrackScrollCallback callback : mSeekListeners) {
            callback.setScrollEnabled(enable);
        }
    }

    /**
     * Only changes the flag; while it is false, touches are intercepted, setProgress and
     * scrollToTime do nothing, and animateToTime cancels at once.
     */
    public void setAnimationAllowed(boolean enable) {
        mAnimationAllowed = enable;
    }

    @Override
    public void addOnScrollListener(@NonNull OnScrollListener listener) {
        if (listener == mScrollListener) {
            AppLogger.logDebug(TAG, "addOnScrollListener: ");
        }
        // mListenerList mirrors the registered listeners so that the same listener is never added
        // twice; the fling listener counts its entries.
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
            super.addOnScrollListener(listener);
        }
    }

    @Override
    public void clearOnScrollListeners() {
        AppLogger.logDebug(TAG, "clearOnScrollListeners: ");
        super.clearOnScrollListeners();
        mListenerList.clear();
        // Re-adding the hold listener keeps the overlay lines following scrolls after a full
        // clear.
        addOnScrollListener(mHoldScrollListener);
    }

    @Override
    public void removeOnScrollListener(@NonNull OnScrollListener listener) {
        if (listener == mScrollListener) {
            AppLogger.logDebug(TAG, "removeOnScrollListener: ");
        }
        super.removeOnScrollListener(listener);
        mListenerList.remove(listener);
    }

    @Override
    public void removeOnItemTouchListener(@NonNull OnItemTouchListener listener) {
        super.removeOnItemTouchListener(listener);
        // Removing any item touch listener also unregisters the seek listener, so no seek events
        // arrive after touch handling is taken away.
        removeOnScrollListener(mScrollListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mSeekBarSourceProvider != null) {
            mSeekBarSourceProvider.registerCallback(this);
        }
        // The thread from init is already running on the first attach; it is recreated only after
        // a detach has quit it, because starting a HandlerThread twice would throw.
        if (mWorkHandlerThread == null) {
            mWorkHandlerThread = new HandlerThread("mWorkHandlerThread");
            initWorkHandler();
        }
        ExtractMpegFrames.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ExtractMpegFrames.getInstance().removeListener(this);
        VideoFrameManager.getInstance().setAdapter(null);
        if (mAdapter != null) {
            SeekBarThumbnailCache.getInstance().removeListener(mAdapter);
        }
        SeekBarThumbnailCache.getInstance().release();
        if (mSeekBarSourceProvider != null) {
            mSeekBarSourceProvider.unregisterCallback(this);
            mSeekBarSourceProvider.clearCache();
        }

        if (mSelectDrawable != null) {
            mSelectDrawable.release();
        }
        // Quitting stops any pending GENERATE_BITMAPS on the worker, so a zoom that was ending
        // when the view was detached never completes on that thread.
        if (mWorkHandlerThread != null) {
            mWorkHandlerThread.quit();
            mWorkHandlerThread = null;
        }
        if (mTransitionLine != null) {
            mTransitionLine.release();
        }
    }

    @Override
    public void onLineChanged(@NonNull AbstractDenseLine denseLine) {
        // Lines redraw on the next animation frame rather than at once, so several changes in one
        // frame cost a single redraw.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void onLineValueChanged(@NonNull AbstractDenseLine denseLine, int delay) {
        // The delay is in milliseconds and comes from the line that changed.
        postDelayed(() -> ViewCompat.postInvalidateOnAnimation(this), delay);
    }

    @Override
    public void onLayoutChanged() {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Checked in order: a pinch takes the gesture, the synthetic cancel from stopTouchScroll is
     * passed through untouched, blocked playback or animation intercepts, and an active trim
     * intercepts. Returning true sends the rest of the gesture to onTouchEvent(rv, e), which only
     * feeds the tap detector.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (allowInterceptScaleEvents(e)) {
            AppLogger.logDebug(TAG, "allowInterceptScaleEvents: ");
            return true;
        }
        if (allowIgnoreCurrentEvent(e)) {
            AppLogger.logDebug(TAG, "allowIgnoreCurrentEvent: ");
            return false;
        }
        if (allowInterceptCurrentEvents()) {
            AppLogger.logDebug(TAG, "allowInterceptCurrentEvents: ");
            return true;
        }
        if (allowSelectDrawableInterceptEvent()) {
            AppLogger.logDebug(TAG, "allowSelectDrawableInterceptEvent: ");
            return true;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isOnSelectHandle(e)) {
                    startSelectDrag(e);
                } else {
                    onTouchDown(e);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (allowDragSelect(e)) {
                    dragSelect(e);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // An up or cancel with no drag in between means no scroll will follow, so
                // scrolling is stopped and the seek listener removed here instead of on idle.
                if (!mTouchIdle) {
                    AppLogger.logDebug(TAG, "onTouchUp: remove listener");
                    stopTouchScroll();
                    removeOnScrollListener(mScrollListener);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        // Kept so that getScrollOffset and getContentOffset can use the saved offset until the
        // snap helper has a valid position after restore.
        mSavedState = (SavedState) state;
        super.onRestoreInstanceState(mSavedState.getSuperState());
        AppLogger.logDebug(TAG, "onRestoreInstanceState, mPendingScrollOffset=" + mSavedState.scrollOffset);
        if (mTailLine != null) {
            // Saved offset minus the half-screen padding gives the tail line the same content
            // offset that getContentOffset would compute.
            mTailLine.setContentOffset(mSavedState.scrollOffset - mHalfScreen);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // May be -1 when no cell position is known; restore code treats -1 as not saved.
        ss.scrollOffset = getScrollOffset();
        AppLogger.logDebug(TAG, "onSaveInstanceState, mPendingScrollOffset=" + ss.scrollOffset);
        return ss;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Only the tap detector sees intercepted events, so double taps and long presses still
        // work while scrolling is blocked.
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus mid-trim calls onTrimBegin, the same call an ACTION_UP makes during
        // editing, so a drag is not left open.
        if (mSelectDrawable.isEditing() && !hasWindowFocus) {
            mSelectDrawable.onTrimBegin();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swallows every event while layout is computing, a trim is unsettled, a zoom is ending or
        // the post-zoom wait is active.
        if (shouldBlockTouch()) {
            return true;
        }
        // The synthetic cancel from stopTouchScroll returns here, so it never reaches
        // RecyclerView's own touch handling.
        if (allowIgnoreCurrentEvent(event)) {
            return false;
        }
        if (allowInterceptCurrentEvents()) {
            return true;
        }
        // Taps are detected before the pinch check, so the detector also sees the first pointer of
        // a pinch.
        mGestureDetector.onTouchEvent(event);
        if (allowInterceptScaleEvents(event)) {
            return true;
        }

        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            // Starting x for dragSelect, so the first move of a handle drag gets a correct delta.
            mLastTouchX = x;
            if (isOnSelectHandle(event)) {
                startSelectDrag(event);
                return true;
            }
            onTouchDown(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (allowDragSelect(event)) {
                dragSelect(event);
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mLastTouchX = 0;
            // During a trim, the up finishes the drag and also disables taps so the delayed
            // single-tap confirmation does not select or deselect a clip.
            mTapEnabled = true;
            if (mSelectDrawable.isEditing()) {
                mSelectDrawable.onTrimBegin();
                mTapEnabled = false;
                return true;
            }
        }
        // Lets the registration delegate see the raw touch before RecyclerView scrolls; it was
        // built with mScrollListener.
        if (mScrollDelegate != null) {
            mScrollDelegate.onTouchEvent(this, event);
        }
        return super.onTouchEvent(event);
    }

    private class ScaleListener implements ScaleGestureCallback {

        @Override
        public void onDragMove(MotionEvent event, float x, float y) {
            mTouchDetector.isGestureInProgress();
        }

        @Override
        public void onGestureEnd(MultiTouchDetector detector) {
            AppLogger.logDebug(TAG, "onScaleEnd: ");

            endScale();
        }

        @Override
        public void onPointerMove(MotionEvent event, float x, float y, float velocityX, float velocityY) {
            AppLogger.logDebug(TAG, "onFling: ");
        }

        @Override
        public void onScale(MotionEvent event, float scale, float focusX, float focusY) {
            AppLogger.logDebug(TAG, "onScale: " + scale);

            // The first scale callback of each gesture only captures the start state and is not
            // applied, so the zoom starts from the current scale.
            if (!mScaleStarted) {
                startScale();
                mScaleStarted = true;
                return;
            }

            // Scale events within 400 ms of a nonzero mScaleTime are dropped; the value is then
            // cleared so later events apply.
            if (mScaleTime != 0 && System.currentTimeMillis() < mScaleTime + 400) {
                return;
            }
            mScaleTime = 0;

            applyScale(scale);
        }

        @Override
        public void onGestureStart(MultiTouchDetector detector) {
            AppLogger.logDebug(TAG, "onScaleBegin: ");
            mScaleStarted = false;
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            AppLogger.logDebug(TAG, "onDoubleTap: ");
            final float x = event.getX();
            final float y = event.getY();
            final ViewHolder holder = findSeekBarViewHolder(x, y);
            if (holder != null) {
                // A holder not yet bound to the adapter reports -1; clamping makes it 0.
                int index = Math.max(holder.getAdapterPosition(), 0);
                onItemDoubleClick(holder, index);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            AppLogger.logDebug(TAG, "onLongPress: ");
            final float x = event.getX();
            final float y = event.getY();
            final ViewHolder holder = findSeekBarViewHolder(x, y);
            if (holder == null || isOnSelectHandle(event)) {
                // disable the LongPress if on the special area
                return;
            }

            // Long press is turned off by startScale and back on by completeScale, so a pinch
            // cannot also fire a long press.
            if (!mGestureDetector.isLongpressEnabled()) {
                return;
            }
            int index = Math.max(holder.getAdapterPosition(), 0);
            // Long press is only reported when handles are shown, and dispatchLongPress then also
            // skips cells without a path.
            if (!mSelectDrawable.isShowHandles()) {
                return;
            }
            dispatchLongPress(index);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            AppLogger.logDebug(TAG, "onSingleTapConfirmed: ");
            ViewHolder holder = findSeekBarViewHolder(event.getX(), event.getY());
            // Taps on a handle, or right after a trim ended, are consumed without a click; a null
            // holder is passed on as index -1.
            if (isOnSelectHandle(event) || !mTapEnabled) {
                return true;
            }
            onItemClick(event, holder, holder != null ? holder.getAdapterPosition() : -1);
            return true;
        }

        private ViewHolder findSeekBarViewHolder(float x, float y) {
            View view = findChildViewUnder(x, y);
            if (view != null) {
                return getChildViewHolder(view);
            }
            return null;
        }
    }

    public boolean isDecorationVisible() {
        return mDecorationVisible;
    }

    public void setDecorationVisible(boolean visible) {
        mDecorationVisible = visible;
        invalidateItemDecorations();
    }

    @Override
    public void onReachedLeft(int position) {
        AppUtils.performHapticTap(this);
        dispatchDragReachedLeft(position);
    }

    @Override
    public void onReachedRight(int position) {
        AppUtils.performHapticTap(this);
        dispatchDragReachedRight(position);
    }

    @Override
    public void onReachedLimit(int position) {
        AppUtils.performHapticTap(this);
        dispatchDragReachedLimit(position);
    }

    public void setSizeProvider(SizeProvider sizeProvider) {
        mBitmapSizeProvider = sizeProvider;
    }

    /**
     * Idle means not scrolling and, when panels are registered, every one of them returns true
     * from isZooming; one false makes the timeline not idle.
     */
    public boolean isIdle() {
        int mSeekListenersSize = mSeekListeners.size();
        if (mSeekListenersSize == 0) {
            return getScrollState() == SCROLL_STATE_IDLE;
        }
        boolean idle = true;
        for (TrackScrollCallback seekListener : mSeekListeners) {
            idle &= seekListener.isZooming();
        }
        return getScrollState() == SCROLL_STATE_IDLE && idle;
    }

    public int getSelectedIndex() {
        return mSelectDrawable.getSelectedIndex();
    }

    public List<CellItemInfo> getCellItems() {
        return mAdapter.getCellItems();
    }

    public void removeTrackScrollCallback(TrackScrollCallback callback) {
        mSeekListeners.remove(callback);
    }

    public void setSelectVisible(boolean visible) {
        if (mSelectDrawable != null) {
            mSelectDrawable.setVisible(visible);
        }
    }

    /**
     * Empty cells (no path) are ignored; the listener gets the pressed cell's clip index and the
     * active clip index.
     */
    private void dispatchLongPress(int position) {
        CellItemInfo item = mAdapter.findItem(position);
        if (item == null || item.hasNoPath()) {
            return;
        }
        int selectPosition = getActiveClipIndex();
        mSeekBarDispatcher.onClipLongPress(this, item.type, selectPosition);
    }

    /**
     * The three reached-edge callbacks pass haptics on always but notify listeners only while a
     * trim is in progress.
     */
    private void dispatchDragReachedLeft(int position) {
        if (mSelectDrawable.isEditing()) {
            mSeekBarDispatcher.onDragReachedLeft(this, position);
        }
    }

    private void dispatchDragReachedRight(int position) {
        if (mSelectDrawable.isEditing()) {
            mSeekBarDispatcher.onDragReachedRight(this, position);
        }
    }

    private void dispatchDragReachedLimit(int position) {
        if (mSelectDrawable.isEditing()) {
            mSeekBarDispatcher.onDragReachedLimit(this, position);
        }
    }

    public void addTimelineListener(TimelineListener timelineListener) {
        mSeekBarDispatcher.addTimelineListener(timelineListener);
    }

    public void addTrackScrollCallback(TrackScrollCallback callback) {
        this.mSeekListeners.add(callback);
    }

    /** This strip and the track panels that follow it, which scroll together. */
    @Override
    public Set<RecyclerView> getRecyclerViews() {
        Set<RecyclerView> views = new HashSet<>();
        views.add(this);
        for (TrackScrollCallback callback : mSeekListeners) {
            if (callback instanceof RecyclerView) {
                views.add((RecyclerView) callback);
            }
        }
        return views;
    }

    @Override
    public ViewGroup getContainerLayout() {
        // The parent must be a ViewGroup, otherwise the cast throws.
        return (ViewGroup) getParent();
    }

    @Override
    public ViewGroup getRootView() {
        // Narrows the return type; a root that is not a ViewGroup would throw ClassCastException.
        return (ViewGroup) super.getRootView();
    }

    @Override
    public void onFrameExtracted(MediaClip mediaClip, long startTimestamp,
                                 int finishType, boolean isOriginalFrame) {
        // Only finishType 2 is handled, and only while this view is still registered with the
        // extractor.
        if (mAdapter == null || finishType != 2) {
            return;
        }
        if (!ExtractMpegFrames.getInstance().hasListener(this)) {
            return;
        }

        if (mediaClip == null) {
            return;
        }
        // The clip's index in the clip manager selects the pair of adapter positions that bounds
        // that clip's cells.
        int clipIndex = MediaClipManager.getInstance(getContext()).indexOf(mediaClip);
        if (startTimestamp < 0) {
            return;
        }

        Map<Integer, List<Integer>> mClipIndex2Items = mAdapter.getClipIndexMap();
        if (mClipIndex2Items == null) {
            return;
        }

        List<Integer> clipItems = mClipIndex2Items.get(clipIndex);
        // The scan covers one cell before the first bound through one after the second, capped at
        // the item count, and looks for a path cell of this clip whose start time and next cell's
        // start time enclose the timestamp.
        if (clipItems != null && clipItems.size() >= 2) {
            int resultPosition = -1;
            int startIndex = clipItems.get(0) - 1, endIndex = clipItems.get(1) + 1;
            for (int i = startIndex; i < Math.min(mAdapter.getItemCount(), endIndex); i++) {
                CellItemInfo cur = mAdapter.getItem(i),
                        next = i + 1 < mAdapter.getItemCount() ? mAdapter.getItem(i + 1) : null;
                if (cur != null && next != null && !cur.hasNoPath() && cur.type == clipIndex) {
                    long o1 = cur.startTime, o2 = next.startTime;
                    // For cells starting at 0, 1,000,000 and 2,000,000 µs, a timestamp of
                    // 1,500,000 satisfies 1,500,000 − 1,000,000 ≥ 0 and 2,000,000 − 1,500,000 ≥ 0,
                    // so the second cell is chosen.
                    if (startTimestamp - o1 >= 0 && o2 - startTimestamp >= 0) {
                        resultPosition = i;
                        break;
                    }
                }
            }

            // If no pair encloses the timestamp, it is clamped to the first bound when before that
            // cell's start, or to the second bound when at or after that cell's start.
            if (resultPosition < 0) {
                CellItemInfo startItem = mAdapter.getItem(clipItems.get(0));
                CellItemInfo endItem = mAdapter.getItem(clipItems.get(1));
                if (startItem != null && startTimestamp < startItem.startTime) {
                    resultPosition = clipItems.get(0);
                } else if (endItem != null && startTimestamp >= endItem.startTime) {
                    resultPosition = clipItems.get(1);
                }
            }

            Map<Long, Long> cacheTimes = mCacheClipTimes.get(mediaClip);
            if (cacheTimes == null) {
                cacheTimes = new HashMap<>();
                mCacheClipTimes.put(mediaClip, cacheTimes);
            }
            // The size only grows when this position was not yet cached, so each position posts a
            // single refresh; later frames for the same position only overwrite the timestamp.
            int prevSize = cacheTimes.size();
            cacheTimes.put((long) resultPosition, startTimestamp);
            if (prevSize != cacheTimes.size()) {
                Message message = new Message();
                message.what = MSG_PROGRESS_UPDATED;
                message.arg1 = resultPosition;
                message.obj = startTimestamp;
                mMainHandler.sendMessage(message);
            }
        }
    }

    /**
     * Captures the clip index and time under the centre line so endScale can scroll back to it. If
     * that lookup fails, the index stays -1 and nothing else starts.
     */
    public void startScale() {
        mPendingItemIndex = -1;
        long[] timestampAndTime = getCurrentClipTimestamp();
        if (timestampAndTime == null) {
            AppLogger.logDebug(TAG, "failed: clipTimestamp == null");
            return;
        }

        // A new pinch during the wait after the last one cancels that completion on both handlers
        // and clears the touch block, so the new pinch continues from the current scale.
        if (mSelectDrawable.isScaleEnding()) {
            mSelectDrawable.setScaleEnding(false);
            mMainHandler.removeMessages(GENERATE_BITMAPS);
            mWorkHandler.removeMessages(GENERATE_BITMAPS);
            mIsShowBitmapWaitingUpdate = false;
        }

        // Long press stays off until completeScale.
        mGestureDetector.setIsLongpressEnabled(false);
        mBasePixelsPerSecond = CellItemHelper.getPixelsPerSecond();
        // Saved before stopScroll so the time is the one that was under the centre line when the
        // pinch began.
        mPendingItemIndex = (int) timestampAndTime[0];
        mPendingTime = timestampAndTime[1];
        stopScroll();
        int progressPosition = getCurrentClipIndex();
        // The select drawable and listeners learn of the scale start only when every panel returns
        // true from canScroll; the lines are told in any case.
        if (notifyScaleStart()) {
            mSelectDrawable.onScaleStart();
            mSeekBarDispatcher.onScaleStart(this, progressPosition, CellItemHelper.getPixelsPerSecond());
        }
    }

    /**
     * If the scale did not change, the end finishes at once. Otherwise the cells are rebuilt at
     * the new scale, the view scrolls back to the captured time, and completion waits 200 ms on
     * the worker; touches are blocked in between.
     */
    public void endScale() {
        stopScroll();
        float prevPixelsPerSecond = CellItemHelper.getPixelsPerSecond();
        mSelectDrawable.setScaleEnding(true);
        if (mBasePixelsPerSecond == prevPixelsPerSecond) {
            completeScaleIfPending();
        } else {
            updateCellItems();
            scrollToClipTime(mPendingItemIndex, mPendingTime);

            // Set before the message is queued, so no touch slips in between; the worker or a new
            // startScale clears it.
            mIsShowBitmapWaitingUpdate = true;
            mWorkHandler.removeMessages(GENERATE_BITMAPS);
            mWorkHandler.sendEmptyMessageDelayed(GENERATE_BITMAPS, 200);
        }
    }

    /**
     * Returns true only if every panel returns true from canScroll; with no panels it is true.
     * Mute, transition and tail lines are told of the start either way.
     */
    private boolean notifyScaleStart() {
        boolean ready = true;
        for (TrackScrollCallback callback : mSeekListeners) {
            ready &= callback.canScroll();
        }
        mMuteLine.onScaleStart();
        if (mTransitionLine != null) {
            mTransitionLine.setClipInfoMap(mSelectDrawable.getClipInfoMap());
            mTransitionLine.onScaleStart();
        }
        if (mTailLine != null) {
            mTailLine.onScaleStart();
        }
        return ready;
    }

    /**
     * Ignored unless handles are shown; the content offset is set before the index so the
     * selection frame is placed at the current scroll.
     */
    public void setSelectIndex(int position) {
        if (mSelectDrawable.isShowHandles()) {
            mSelectDrawable.setContentOffset(getContentOffset());
            mSelectDrawable.setSelectedIndex(position);
            if (mTransitionLine != null) {
                mTransitionLine.setSelectedIndex(position);
            }
            mMuteLine.setSelectedIndex(position);
        }
    }

    /**
     * A negative index, such as the -1 left by a failed startScale, does nothing.
     */
    private void scrollToClipTime(int progressPosition, long progressUs) {
        if (progressPosition < 0) {
            return;
        }
        SeekBarLayout customLayout = new SeekBarLayout();
        customLayout.items = mAdapter.getCellItems();
        customLayout.indexRanges = mAdapter.getClipIndexMap();
        // Of the result, [0] is the cell position, [1] a pixel offset inside it, and [2] is
        // compared with the current scroll offset to get the distance reported to the panels.
        int[] params = mSeekBarSourceProvider.findCellIndexes(customLayout, progressPosition, progressUs);
        if (params != null && params.length >= 3) {
            // Puts the time's point at the centre line: the cell starts centre-offset minus
            // in-cell offset from the left edge.
            mLayoutManager.scrollToPositionWithOffset(params[0],
                    (int) (-params[1] + TimelineLayout.getCenterOffset()));
            int selectPosition = mSnapHelper.getCurrentPosition();
            // A jump through scrollToPositionWithOffset gives no usable dx, so the panels get the
            // difference computed here to stay aligned.
            notifyScrolled((int) (params[2] - getItemScrollOffset(selectPosition)), 0);
        }
    }

    private boolean allowSelectDrawableInterceptEvent() {
        return mSelectDrawable.isEditing();
    }

    private float getItemScrollOffset(int position) {
        return mAdapter.getItemOffset(position) + mSnapHelper.getOffsetInItem();
    }

    /**
     * Pinches only apply while overlays are shown and no trim is running. Two pointers, a gesture
     * in progress, or a flinging select drawable route events to the scale detector.
     */
    private boolean allowInterceptScaleEvents(MotionEvent event) {
        if (mSelectDrawable.isEditing() || !mSelectDrawable.isShowOverlay()) {
            return false;
        }
        final int pcnt = event.getPointerCount();
        boolean result = pcnt == 2 || mTouchDetector.isGestureInProgress() || mSelectDrawable.isFlinging();
        if (!result) {
            return false;
        }
        // Extra pointers going down or up in a gesture of three or more are consumed but not
        // passed to the detector.
        if (pcnt > 2 && (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN ||
                event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
            return true;
        }
        mTouchDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Programmatic scrolling is refused while touches are intercepted, while a trim is in
     * progress, or before the select drawable has settled.
     */
    private boolean isUnscrollable() {
        if (allowInterceptCurrentEvents()) {
            AppLogger.logDebug(TAG, "unscrollable, set progress");
            return true;
        }
        return mSelectDrawable.isEditing() || !mSelectDrawable.isSettled();
    }

    private boolean allowInterceptCurrentEvents() {
        boolean clipTransitionsIdle = true;
        for (TrackScrollCallback callback : mSeekListeners) {
            if (!callback.isPlaying()) {
                clipTransitionsIdle = false;
                break;
            }
        }
        // True when any panel returns false from isPlaying, or when animation is disallowed; with
        // no panels only the animation flag counts.
        return (mSeekListeners != null && !clipTransitionsIdle) || !mAnimationAllowed;
    }

    /**
     * Also covers the post-zoom wait, so no touch starts a scroll while the cells are being
     * rebuilt.
     */
    private boolean shouldBlockTouch() {
        return isComputingLayout() || (mSelectDrawable.isEditing() && !mSelectDrawable.isSettled())
                || mSelectDrawable.isScaleEnding() || mIsShowBitmapWaitingUpdate;
    }

    private void notifyScaleEnd(int top, float distance) {
        for (TrackScrollCallback callback : mSeekListeners) {
            callback.onScrollStop();
        }

        mAudioLine.onScaleEnd();
        if (mMuteLine != null) {
            mMuteLine.onScaleEnd();
        }
        if (mTransitionLine != null) {
            mTransitionLine.onScaleEnd();
        }
        if (mTailLine != null) {
            mTailLine.onScaleEnd();
        }
    }

    /**
     * A drag starts only when a selection exists and the touch hits a handle; onDragBegin is
     * called only if picking that handle put the drawable into editing.
     */
    private void startSelectDrag(MotionEvent event) {
        if (mSelectDrawable.hasSelection()) {
            float x = event.getX();
            float y = event.getY();
            if (mSelectDrawable.isOnHandle(x, y)) {
                mSelectDrawable.selectHandleAt(x, y);
                if (mSelectDrawable.isEditing()) {
                    mSelectDrawable.onDragBegin();
                }
            }
        }
    }

    private float mLastTouchX;

    /**
     * Passes both the absolute x and the change since the last event; y is read but not passed on.
     */
    private void dragSelect(MotionEvent event) {
        final float curTouchX = event.getX();
        final float curTouchY = event.getY();
        final float dx = curTouchX - mLastTouchX;
        mSelectDrawable.onDragMove(event.getX(), dx);
        mLastTouchX = curTouchX;
    }

    private boolean allowDragSelect(MotionEvent event) {
        return mSelectDrawable.isEditing();
    }

    /**
     * Panels are told the scroll ended first, then a synthetic cancel is sent and any fling or
     * smooth scroll is stopped.
     */
    public void stopTouchScroll() {
        for (TrackScrollCallback callback : mSeekListeners) {
            callback.onScrollEnd();
        }
        long now = SystemClock.uptimeMillis();
        // Both coordinates are below the threshold tested in allowIgnoreCurrentEvent, so
        // onTouchEvent recognises this cancel and returns before RecyclerView handles it.
        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL,
                -2.1474836E09F, -2.1474836E09F, 0);
        onTouchEvent(cancelEvent);
        stopScroll();
    }

    /**
     * Each touch down first clears the drag flag and stops any motion, and tells the panels a
     * scroll starts. A down that interrupts a fling or settle also reports a seek stop at the
     * current clip time.
     */
    private void onTouchDown(MotionEvent event) {
        mTouchIdle = false;
        int scrollState = getScrollState();
        stopScrollObserverSetInternal();
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        long[] tickTimeAndUs = getCurrentClipTimestamp();
        if (tickTimeAndUs != null) {
            mSeekBarDispatcher.onSeekStopped(this, (int) tickTimeAndUs[0], tickTimeAndUs[1]);
        }
    }

    /**
     * Matches only the far-negative cancel made by stopTouchScroll; real cancels have on-screen
     * coordinates and pass.
     */
    private boolean allowIgnoreCurrentEvent(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_CANCEL &&
                event.getX() <= -1.0737418E09F &&
                event.getY() <= -1.0737418E09F;
    }

    /**
     * A handle counts only while the drawable is active and a clip is selected; index -1 means no
     * selection.
     */
    private boolean isOnSelectHandle(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        boolean onPointHandler = mSelectDrawable.isActive() && mSelectDrawable.isOnHandle(x, y);
        return onPointHandler && mSelectDrawable.getSelectedIndex() > -1;
    }

    /**
     * The rectangle spans the content from time zero to its end in screen coordinates. With half
     * screen 540, content offset 200 and width 3000, x runs from 340 to 3340 and y from the 50 dp
     * to the 75 dp band.
     */
    private boolean isInTrackArea(MotionEvent event) {
        RectF rangeRect = new RectF();
        rangeRect.top = mRangeTop;
        rangeRect.bottom = mRangeBottom;
        float tcl = getContentOffset();
        rangeRect.left = mHalfScreen - tcl;
        rangeRect.right = rangeRect.left + getContentWidth();
        return rangeRect.contains(event.getX(), event.getY());
    }

    private int mRangeTop;
    private int mRangeBottom;

    /**
     * 当前开始渲染的基线位置
     */
    public float getContentOffset() {
        // Subtracting the leading padding turns the scroll offset into a content position. With
        // half screen 540 and scroll offset 1000 it gives 460; before any layout the saved offset
        // is used, and the result never goes below 0.
        float position = getScrollOffset() - mHalfScreen;
        if (position < 0 && mSavedState != null && mSavedState.scrollOffset > 0) {
            position = mSavedState.scrollOffset - mHalfScreen;
        }
        float movePosition = Math.max(0, position);
        return movePosition;
    }

    /**
     * Total width minus both half-screen paddings; total 4080 with half screen 540 gives 3000.
     */
    public long getContentWidth() {
        return mWidthHelper.getTotalWidth() - mHalfScreen * 2;
    }

    /**
     * Returns null when the snap helper has no valid cell or no target cell is found; otherwise
     * the offset is the pixel distance from the current scroll to the target.
     */
    private ItemSpan calculateItemSpan(int position, long timeUs) {
        int progressPosition = mSnapHelper.getCurrentPosition();
        if (progressPosition <= -1 || progressPosition >= mAdapter.getItemCount()) {
            return null;
        }

        int[] params = calculateScrollParams(position, timeUs);
        if (params == null) {
            return null;
        }

        final ItemSpan itemSpan = new ItemSpan();
        itemSpan.params = params;
        // With the target at absolute 1200 px and the current scroll at 900 px, the offset is 300
        // px forward.
        itemSpan.offset = params[2] - getItemScrollOffset(progressPosition);
        return itemSpan;
    }

    private int[] calculateScrollParams(int position, long timeUs) {
        SeekBarLayout customLayout = new SeekBarLayout();
        customLayout.items = mAdapter.getCellItems();
        customLayout.indexRanges = mAdapter.getClipIndexMap();
        int[] params = mSeekBarSourceProvider.findCellIndexes(customLayout, position, timeUs);
        if (params == null || params.length < 3) {
            return null;
        }
        return params;
    }

    /**
     * A match means the timeline is already at that target.
     */
    private boolean isPendingPosition(int position, long timeUs) {
        return mPendingPosition != null && mPendingPosition.matches(position, timeUs);
    }

    /**
     * Does nothing until the position info says it is ready; the offset passed is relative to the
     * half-screen padding.
     */
    private void applyPosition(PositionInfo holder) {
        if (holder == null || !holder.isReady()) {
            return;
        }
        mLayoutManager.scrollToPositionWithOffset(holder.position, (int) holder.relativeStartOffset(mHalfScreen));
    }

    /**
     * Created once, on the first setProgress call.
     */
    private void ensureEmptyTrackHolder() {
        if (mEmptyTrackHolder == null) {
            mEmptyTrackHolder = new EmptyTrackHolder() {

            };
        }
    }

    /**
     * Transition line and select drawable share one cell style; the mute line gets its own. Each
     * line uses this view as callback so its changes trigger redraws.
     */
    private void initDrawables() {
        SeekBarItem seekBar = mSeekBarSourceProvider.createCellStyle(mContext);

        mTransitionLine = new TransitionLineDrawer(mContext, this, mSeekBarSourceProvider, seekBar);
        mTransitionLine.setCallback(this);
        mTransitionLine.notifyListenerChanged();

        mSelectDrawable = new TimelineSelectDrawable(mContext, this, seekBar,
                mSeekBarSourceProvider, mItemHelper, mSnapHelper);
        mSelectDrawable.setCallback(this);

        mMuteLine = new AudioMuteDenseLine(mContext, this, mSnapHelper,
                mSeekBarSourceProvider.createCellStyle(mContext));
        mMuteLine.setCallback(this);

        mAudioLine = new AudioLine(mContext, this);
        mAudioLine.setCallback(this);
    }

    /**
     * Must run on a HandlerThread that has not started; the handler binds to that thread's looper,
     * which exists only after start.
     */
    private void initWorkHandler() {
        mWorkHandlerThread.start();
        mWorkHandler = new Handler(mWorkHandlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                if (msg.what == GENERATE_BITMAPS) {
                    mIsShowBitmapWaitingUpdate = false;
                    mMainHandler.post(() -> completeScale());
                }
            }
        };
    }

    /**
     * Current cell's offset plus the offset inside it; before the first layout the saved offset is
     * used, and -1 means unknown.
     */
    public float getScrollOffset() {
        int position = mSnapHelper.getCurrentPosition();
        if (position > -1 && position < mAdapter.getItemCount()) {
            return getItemScrollOffset(position);
        } else if (mSavedState != null && mSavedState.scrollOffset != -1) {
            return mSavedState.scrollOffset;
        }
        return -1f;
    }

    /**
     * The clip index of the cell under the centre line, or -1 when there is none.
     */
    public int getCurrentClipIndex() {
        int position = mSnapHelper.getCurrentPosition();
        CellItemInfo cellItemInfo = mAdapter.findItem(position);
        return cellItemInfo != null ? cellItemInfo.type : -1;
    }

    public List<ItemLayout> getTimelineItems() {
        if (mTransitionLine != null) {
            return mTransitionLine.getDrawItems();
        }
        return null;
    }

    public void refreshAudioLine() {
        mAudioLine.updateLayout();
        mAudioLine.notifyListenerChanged();
    }

    public TransitionLineDrawer getTransitionLine() {
        return mTransitionLine;
    }

    /**
     * True at either end: the first cell fully visible or the last cell fully visible.
     */
    public boolean isScrolledToEdge() {
        final int firstPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        final int lastPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
        return firstPosition == 0 || lastPosition == mAdapter.getItemCount() - 1;
    }

    /**
     * Cancels at once when animation is off or the target is not found. Otherwise scrolling is
     * blocked for the 100 ms animation and re-enabled when it ends.
     */
    public void animateToTime(int tickTime, long tickTimeUs, @Nullable Animator.AnimatorListener animatorListener) {
        if (!mAnimationAllowed) {
            AppLogger.logDebug(TAG, "The animation is already running, ignore this operation");
            if (animatorListener != null) {
                animatorListener.onAnimationCancel(null);
            }
            return;
        }
        clearPendingPosition();
        ItemSpan itemSpan = calculateItemSpan(tickTime, tickTimeUs);
        if (itemSpan == null) {
            if (animatorListener != null) {
                animatorListener.onAnimationCancel(null);
            }
            return;
        }
        updateAnimationAllowed(false);
        // Animates from 0 to the total offset; ScrollProperty turns each value into a delta, so
        // values 0, 120 and 300 scroll by 0, 120 and 180 px.
        ObjectAnimator animator = ObjectAnimator.ofInt(this,
                new ScrollProperty("scroll", itemSpan),
                0, Math.round(itemSpan.offset)).setDuration(100);
        animator.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateAnimationAllowed(true);
            }
        });
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
        animator.start();
    }

    @Override
    public void onItemMoved(MediaClip item, int fromPosition, int toPosition) {
        AppLogger.logDebug(TAG, "onItemMoved");
        updateCellItems();
    }

    @Override
    public void onItemChanged(int position, MediaClip item) {
        AppLogger.logDebug(TAG, "onItemChanged");
        updateCellItems();
    }

    @Override
    public void onItemRemoved(int position, MediaClip deletedItem) {
        AppLogger.logDebug(TAG, "onItemRemoved");
        updateCellItems();
        // Removals and full inserts clear the selection, which may no longer match a clip; moves,
        // changes and single inserts keep it.
        cancelSelection(true);
    }

    @Override
    public void onItemAllInserted(List<MediaClip> mediaClipList) {
        AppLogger.logDebug(TAG, "onItemAllInserted");
        updateCellItems();
        cancelSelection(true);
    }

    @Override
    public void onItemInserted(int position, MediaClip item) {
        AppLogger.logDebug(TAG, "onItemInserted");
        updateCellItems();
    }

    @Override
    public void onTrimStart(int clickIndex, boolean isResetSeekBar) {
        if (mTransitionLine != null) {
            mTransitionLine.onFlagChanged(clickIndex, isResetSeekBar);
            mTransitionLine.setClipInfoMap(mSelectDrawable.getClipInfoMap());
        }
        this.mHasPrimaryTrack = isResetSeekBar;
        dispatchTrimStart(clickIndex, isResetSeekBar);
    }

    @Override
    public void onTrimming(int index, long timestampUs, long tick) {
        if (mTransitionLine != null) {
            mTransitionLine.onRangeStep(index, timestampUs, tick);
            mTransitionLine.setClipInfoMap(mSelectDrawable.getClipInfoMap());
        }
        dispatchTrimming(index, timestampUs, tick);
        // While editing, the mute line draws from the drawable's cached items; onTrimEnd clears
        // them again.
        if (mMuteLine != null) {
            if (mSelectDrawable != null && mSelectDrawable.isEditing()) {
                mMuteLine.setClipInfos(mSelectDrawable.getCachedItems());
            }
        }
    }

    /**
     * Rebuilds cells for the new cut, then scrolls near the trimmed clip's end before telling
     * listeners.
     */
    @Override
    public void onTrimEnd(int position, long timestampUs, long tick) {
        updateCellItems();

        if (mTransitionLine != null) {
            mTransitionLine.onRangeChanged(position, timestampUs, tick);
            mTransitionLine.setClipInfoMap(mSelectDrawable.getClipInfoMap());
        }

        SeekBarLayout customLayout = new SeekBarLayout();
        customLayout.items = mAdapter.getCellItems();
        customLayout.indexRanges = mAdapter.getClipIndexMap();
        long tailOffset = 0;
        int progressPosition;
        // For a primary track, the target is the previous clip at its cut duration minus
        // transition duration: 5,000,000 − 500,000 = 4,500,000 µs. Without that clip, the trimmed
        // position is used at time 0.
        if (mHasPrimaryTrack) {
            MediaClipManager clipManager = MediaClipManager.getInstance(mContext);
            progressPosition = position - 1;
            VideoClip2 primaryClip = clipManager.getClip(progressPosition);
            if (primaryClip != null) {
                tailOffset = primaryClip.getCutDuration() - primaryClip.getTransitionInfo().getDuration();
            } else {
                progressPosition = position;
            }
        } else {
            VideoClip2 clip = MediaClipManager.getInstance(mContext).getClip(position);
            if (clip != null) {
                // One microsecond before the end keeps the target inside this clip.
                tailOffset = clip.getCutDuration() - 1;
            }
            progressPosition = position;
        }

        scrollToClipTime(progressPosition, tailOffset);
        dispatchTrimEnd(position, timestampUs, tick);

        if (mMuteLine != null) {
            // Clearing the cached items returns the mute line to normal data and realigns it with
            // the new content offset.
            mMuteLine.setClipInfos(null);
            mMuteLine.setContentOffset(getContentOffset());
        }
    }

    @Override
    public void onSelectRectChanged(int position, RectF rect) {
        int selectPosition = getActiveClipIndex();
        mSeekBarDispatcher.onSelectRectChanged(this, rect, selectPosition);
    }

    /**
     * If the target equals the pending position from setProgress, only the selection drawable is
     * refreshed; otherwise the pending target is dropped and the view scrolls by the computed
     * offset.
     */
    public void scrollToTime(int transitionPosition, long transitionUs) {
        if (isUnscrollable()) {
            return;
        }
        if (isPendingPosition(transitionPosition, transitionUs)) {
            updateSelectDrawable();
            return;
        }
        clearPendingPosition();
        ItemSpan itemSpan = calculateItemSpan(transitionPosition, transitionUs);
        if (itemSpan == null) {
            return;
        }
        scrollByOffset(itemSpan.params, (int) itemSpan.offset);
    }

    /**
     * Stores and applies the seek target at once, without animation; scrollToTime later uses it to
     * skip duplicates.
     */
    public void setProgress(int tickTime, long tickTimeUs) {
        if (isUnscrollable()) {
            return;
        }
        List<CellItemInfo> cellItemInfos = mAdapter.getCellItems();
        mPendingPosition = mSeekBarSourceProvider.buildSeekState(mContext, cellItemInfos, tickTime, tickTimeUs);
        ensureEmptyTrackHolder();
        applyPosition(mPendingPosition);
        updateSelectDrawable();
    }

    public void clearPendingPosition() {
        mPendingPosition = null;
    }

    /**
     * Builds the layout on the calling thread but always applies it on the main thread, since it
     * changes adapter data.
     */
    public void updateCellItems() {
        SeekBarLayout layout = mSeekBarSourceProvider.buildLayoutResult(mContext, -1);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyLayout(layout);
        } else {
            mMainHandler.post(() -> applyLayout(layout));
        }
    }

    /**
     * The transition line's clip info is cleared when a clip is selected or the drawable is
     * inactive; tail and audio lines get the new content offset.
     */
    private void updateLinesOffset() {
        if (mSelectDrawable.hasSelection() || !mSelectDrawable.isActive()) {
            mTransitionLine.setClipInfoMap(null);
        }
        if (mTailLine != null) {
            mTailLine.setContentOffset(getContentOffset());
            mTailLine.notifyListenerChanged();
        }

        mAudioLine.setContentOffset(getContentOffset());
        mAudioLine.notifyListenerChanged();
    }

    private void updateSelectDrawable() {
        mSelectDrawable.onTouchCancel();
        mSelectDrawable.onTouchUp();
    }

    /**
     * Items and the index map are set together so lookups by clip index match the new cells before
     * frames are loaded.
     */
    private void applyLayout(SeekBarLayout seekBarLayout) {
        mAdapter.setCellItems(seekBarLayout.items);
        mAdapter.setClipIndexMap(seekBarLayout.indexRanges);
        mSelectDrawable.loadFrames();
    }

    /**
     * Stopping first ends any fling before the panels are told a new scroll begins.
     */
    private void stopScrollObserverSetInternal() {
        AppLogger.logDebug(TAG, "stopScrollObserverSetInternal: ");
        stopScroll();
        for (TrackScrollCallback seekListener : mSeekListeners) {
            seekListener.onScrollStart();
        }
    }

    /**
     * The new scale becomes the base for later time lookups; listeners get onScaleEnd only when
     * the drawable reports isFlinging, and long press is re-enabled.
     */
    private void completeScale() {
        clearPendingPosition();
        mBasePixelsPerSecond = CellItemHelper.getPixelsPerSecond();
        if (mSelectDrawable.isFlinging()) {
            mSeekBarDispatcher.onScaleEnd(this, mPendingItemIndex, CellItemHelper.getPixelsPerSecond());
        }
        mGestureDetector.setIsLongpressEnabled(true);
    }

    /**
     * Runs only once per ending zoom, because the ending flag is cleared here; mPendingItemIndex
     * goes back to -1 afterwards.
     */
    private void completeScaleIfPending() {
        if (mSelectDrawable.isScaleEnding()) {
            completeScale();
            mSelectDrawable.onScaleEnd();
            mSelectDrawable.setScaleEnding(false);
            notifyScaleEnd(mPendingItemIndex, mScaleRatio);
            mPendingItemIndex = -1;
        }
    }

    /** True when the last scroll moved the timeline backward. */
    public boolean isSeekBackward() {
        return mLastScrollDx < 0;
    }

    /**
     * The last dx is kept so isSeekBackward can report direction.
     */
    private void notifyScrolled(int dx, int dy) {
        mLastScrollDx = dx;
        for (TrackScrollCallback seekListener : mSeekListeners) {
            seekListener.onTimelineScrolled(dx, dy);
        }
    }

    /**
     * Only reported while a selection exists; the pending position is cleared because the cells
     * changed.
     */
    private void dispatchTrimEnd(int index, long timeUs, long time) {
        if (!mSelectDrawable.hasSelection()) {
            return;
        }
        clearPendingPosition();
        mSeekBarDispatcher.onTrimEnd(this, index, timeUs, time);
    }

    /**
     * Returns [clip index, time in µs] for the cell under the centre line, or null when there is
     * no cell, the cell has negative type, or the snap helper has no offset.
     */
    public long[] getCurrentClipTimestamp() {
        int currentPos = mSnapHelper.getCurrentPosition();
        CellItemInfo item = mAdapter.findItem(currentPos);
        if (item == null) {
            return null;
        }

        // Uses the scale from the start of the pinch, not the live one, so a mid-pinch lookup uses
        // the same conversion as startScale.
        float currentPixelsPerSecond = mBasePixelsPerSecond;
        final int layoutPosition = mSnapHelper.getCurrentOffset();
        if (item.type < 0 || layoutPosition == Integer.MIN_VALUE) {
            return null;
        }
        long timestampUs = mSeekBarSourceProvider.getCellTimestamp(item, currentPixelsPerSecond, layoutPosition);
        return new long[]{item.type, timestampUs};
    }

    private void dispatchTrimming(int index, long timestampUs, long tick) {
        if (!mSelectDrawable.isEditing()) {
            return;
        }
        mSeekBarDispatcher.onTrimming(this, index, timestampUs, tick);
    }

    void cancelSelection(boolean isTailMove) {
        // Captured before clearing so listeners learn which selection was cancelled.
        int prevScrollPosition = getSelectedIndex();
        int prevIndex = getActiveClipIndex();
        mSelectDrawable.setSelectedIndex(-1);
        if (mTransitionLine != null) {
            mTransitionLine.setSelectedIndex(-1);
        }
        mMuteLine.setSelectedIndex(-1);
        mSeekBarDispatcher.onSelectionCancelled(this, prevScrollPosition, prevIndex, isTailMove);
    }

    private float mLastScale;

    /**
     * Gives haptic feedback when the scale reaches its minimum, maximum or default. Nothing
     * happens until the change since mLastScale exceeds 3 pixels per second below the default, or
     * 10 at or above it.
     */
    private void checkScaleFeedback() {
        float curPixelsPerSecond = CellItemHelper.getPixelsPerSecond();
        float showScaleToast = curPixelsPerSecond < CellItemHelper.getDefaultPixelsPerSecond() ? 3 : 10;
        if (Math.abs(mLastScale - curPixelsPerSecond) < showScaleToast) {
            return;
        }
        // A value far from any real scale, so the next change passes the threshold unless a haptic
        // branch below records the current scale.
        mLastScale = -100;
        // With a default of 50, a scale of 50.4 has floor 50, so feedback fires and 50.4 is
        // stored; a move to 52 differs by 1.6, below 10, so no second tap follows.
        if (curPixelsPerSecond == CellItemHelper.getMinPixelsPerSecond()
                || curPixelsPerSecond == CellItemHelper.getMaxPixelsPerSecond()) {
            AppUtils.performHapticTap(this);
            mLastScale = curPixelsPerSecond;
        } else if (Math.ceil(curPixelsPerSecond) == CellItemHelper.getDefaultPixelsPerSecond() ||
                Math.floor(curPixelsPerSecond) == CellItemHelper.getDefaultPixelsPerSecond()) {
            AppUtils.performHapticTap(this);
            mLastScale = curPixelsPerSecond;
        }
    }

    /**
     * Panels get the zoom ratio; listeners are told only while the drawable reports isFlinging;
     * every line gets the same ratio.
     */
    private void notifyScaling(int selectedPosition, float scale) {
        for (TrackScrollCallback callback : mSeekListeners) {
            callback.onZoomChanged(scale);
        }

        if (mSelectDrawable.isFlinging()) {
            mSeekBarDispatcher.onScaling(this, mPendingItemIndex, CellItemHelper.getPixelsPerSecond());
        }

        mSelectDrawable.setScale(scale);
        mAudioLine.setScale(scale);
        if (mMuteLine != null) {
            mMuteLine.setScale(scale);
        }
        if (mTransitionLine != null) {
            mTransitionLine.setClipInfoMap(mSelectDrawable.getClipInfoMap());
            mTransitionLine.setScale(scale);
        }
        if (mTailLine != null) {
            mTailLine.setScale(scale);
        }
    }

    /**
     * When the drawable does not report isFlinging, the scale is not applied and startScale runs
     * again.
     */
    public void applyScale(float scale) {
        if (!mSelectDrawable.isFlinging()) {
            startScale();
            return;
        }

        CellItemHelper.applyZoom(scale);
        TimelineLayout.zoomBy(scale);
        CellItemHelper.resetFrameDuration();
        // Ratio of the live scale to the scale at the start of the pinch; 150 against 100 gives
        // 1.5.
        mScaleRatio = TimelineLayout.getPixelsPerSecond() * 1.0f / mBasePixelsPerSecond;
        notifyScaling(getCurrentClipIndex(), mScaleRatio);
        checkScaleFeedback();
    }

    /**
     * A size provider, when set, overrides the centre clip index in selection and long-press
     * events.
     */
    private int getActiveClipIndex() {
        return mBitmapSizeProvider != null ? mBitmapSizeProvider.getSize() : getCurrentClipIndex();
    }

    /**
     * Replaces the tail line, becomes its callback and aligns it to the current offset; null
     * removes it from drawing and offsetting.
     */
    public void setTailLine(AbstractDenseLine tailLine) {
        mTailLine = tailLine;
        if (tailLine != null) {
            tailLine.setCallback(this);
            mTailLine.setContentOffset(getContentOffset());
        }
    }

    /**
     * Milliseconds since the state was last entered, or 0 if it was never recorded.
     */
    private Long getScrollStateDuration(int scrollState) {
        if (!mScrollingTimes.containsKey(scrollState)) {
            return 0L;
        }
        return System.currentTimeMillis() - mScrollingTimes.get(scrollState);
    }

    /**
     * A path cell reports its clip with the clip under the centre line; an empty cell or unknown
     * position counts as a blank click.
     */
    private void dispatchClipSelected(int index) {
        CellItemInfo item = mAdapter.findItem(index);
        if (item != null && !item.hasNoPath()) {
            if (mTransitionLine != null) {
                mTransitionLine.setClipInfoMap(null);
            }
            int position = mSnapHelper.getCurrentPosition();
            CellItemInfo curItem = mAdapter.findItem(position);
            if (curItem != null) {
                mSeekBarDispatcher.onClipSelected(this, item.type, curItem.type);
            }
            return;
        }
        mSeekBarDispatcher.onBlankClick(this);
    }

    private void dispatchTransitionClick(int selectedIndex) {
        if (mSeekBarDispatcher != null) {
            mSeekBarDispatcher.onTransitionClick(this, selectedIndex);
        }
    }

    private void selectClip(int position, int clipIndex) {
        setSelectIndex(clipIndex);
        dispatchClipSelected(position);
    }

    private void dispatchTrimStart(int position, boolean isTailMove) {
        if (mSelectDrawable.isEditing()) {
            mSeekBarDispatcher.onTrimStart(this, position, isTailMove);
        }
    }

    /**
     * Checked in order: mute icon, track strip, transition mark, then clip. The first hit handles
     * the tap and the rest are skipped.
     */
    private void onItemClick(MotionEvent event, ViewHolder holder, int index) {
        AppLogger.logDebug(TAG, "onItemClick: remove listener");
        stopScrollObserverSetInternal();

        int audioClipIndex = mMuteLine.handleTouch(event);
        if (audioClipIndex != -1) {
            mSeekBarDispatcher.onMuteClick(audioClipIndex == 0);
            postInvalidate();
            return;
        }
        if (isInTrackArea(event)) {
            mSeekBarDispatcher.onTrackAreaClick();
            return;
        }

        // Zero or more is a transition index, -1 means no transition so the tap goes to the clip;
        // other negatives do nothing.
        int selectedIndex = mTransitionLine.findTransitionAt(event.getX(), event.getY());
        if (selectedIndex >= 0) {
            dispatchTransitionClick(selectedIndex);
        } else if (selectedIndex == -1) {
            onClipClick(event, holder, index);
        }
    }

    /**
     * Only acts with handles shown: tapping the selected clip cancels the selection, tapping blank
     * with nothing selected is a blank click, and tapping another clip selects it.
     */
    private void onClipClick(MotionEvent event, ViewHolder holder, int index) {
        int selectedIndex = findClipIndex(event.getX(), event.getY());
        if (mSelectDrawable.isShowHandles()) {
            if (selectedIndex == mSelectDrawable.getSelectedIndex()) {
                if (selectedIndex == -1) {
                    mSeekBarDispatcher.onBlankClick(this);
                } else {
                    cancelSelection(true);
                }
            } else {
                selectClip(index, selectedIndex);
            }
        }
    }

    private void onItemDoubleClick(ViewHolder holder, int index) {
        AppLogger.logDebug(TAG, "onItemDoubleClick: remove listener");
        removeOnScrollListener(mScrollListener);
    }

    /**
     * A tap inside the current selection frame returns the selected index first; otherwise the
     * cell under the point gives its clip, and empty cells or misses give -1.
     */
    private int findClipIndex(float x, float y) {
        if (mSelectDrawable.hasSelection()) {
            if (mSelectDrawable.containsPoint(x, y)) {
                return mSelectDrawable.getSelectedIndex();
            }
        }

        // Try to get the clip
        int itemClip = mSnapHelper.findItemPosition(x, y);
        if (itemClip != -1) {
            CellItemInfo item = mAdapter.getItem(itemClip);
            if (item != null && !item.hasNoPath()) {
                return item.type;
            }
        }
        return -1;
    }

    /**
     * Four times the centre offset; with a centre offset of 540 px, any move of 2160 px or more
     * jumps instead of scrolling.
     */
    private boolean isLargeScroll(float offset) {
        return Math.abs(offset) >= TimelineLayout.getCenterOffset() * 4.0f;
    }

    /**
     * A jump re-lays out rather than scrolling, so both listeners are called directly with the
     * full distance to keep lines and panels aligned.
     */
    private void jumpTo(int[] params, int scrollOffset) {
        float offset = TimelineLayout.getCenterOffset() - params[1];
        mLayoutManager.scrollToPositionWithOffset(params[0], (int) offset);
        mHoldScrollListener.onScrolled(this, scrollOffset, 0);
        mScrollListener.onScrolled(this, scrollOffset, 0);
    }

    /**
     * A zero offset only refreshes the selection drawable; small offsets scroll, notify panels and
     * refresh; large ones jump.
     */
    private void scrollByOffset(int[] params, int scrollOffset) {
        if (scrollOffset != 0) {
            if (isLargeScroll(scrollOffset)) {
                jumpTo(params, scrollOffset);
            } else {
                scrollBy(scrollOffset, 0);
                notifyScrolled(scrollOffset, 0);
                updateSelectDrawable();
            }
        } else {
            updateSelectDrawable();
        }
    }

    /**
     * Animation property whose value is the distance already covered; each set scrolls only the
     * increase.
     */
    private class ScrollProperty extends IntProperty<View> {

        private int mCurrentOffset = 0;
        private ItemSpan mSpan;

        ScrollProperty(String name, ItemSpan itemSpan) {
            super(name);
            mSpan = itemSpan;
        }

        @Override
        public void setValue(View v, int value) {
            // The first value 0 gives a zero delta, which only refreshes the selection drawable.
            scrollByOffset(mSpan.params, value - mCurrentOffset);
            mCurrentOffset = value;
        }

        @Override
        public Integer get(View v) {
            return mCurrentOffset;
        }
    }

    /**
     * Receives every event the dispatcher forwards; position arguments are clip or cell indexes as
     * passed by each dispatch call, and times are in microseconds.
     */
    public interface TimelineListener {

        void onTrackAreaClick();

        void onBlankClick(View view);

        void onClipSelected(View view, int position, int offset);

        void onClipLongPress(View view, int position, int offset);

        void onScrolled(View view, int dx, int dy);

        void onSelectionCancelled(View view, int position, int index, boolean isTailMove);

        void onDragReachedLeft(View view, int position);

        void onDragReachedRight(View view, int position);

        void onDragReachedLimit(View view, int position);

        void onMuteClick(boolean isWarning);

        void onSelectRectChanged(View view, RectF rect, int position);

        void onScaling(View view, int position, float scale);

        void onScaleStart(View view, int position, float scale);

        void onScaleEnd(View view, int position, float scale);

        void onSeekStart(View view, int position, long time);

        void onSeekStopped(View view, int position, long time);

        void onSeekEnd(View view, int position, long time);

        void onSeekProgress(View view, int position, long time, int offset, boolean allowUpdate);

        void onTrimming(View view, int position, long timestamp, long offset);

        void onTrimEnd(View view, int position, long timestamp, long offset);

        void onTransitionClick(View view, int position);

        void onTrimStart(View view, int position, boolean resetSeekBar);
    }

    /**
     * Stores only the scroll offset besides RecyclerView's state; -1 means none was saved.
     */
    static class SavedState extends AbsSavedState {

        float scrollOffset = -1;

        public static final Creator<SavedState> CREATOR =
                new ClassLoaderCreator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }

                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in, null);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            // Read right after the super state, in the same order writeToParcel writes it.
            scrollOffset = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(scrollOffset);
        }
    }
}
