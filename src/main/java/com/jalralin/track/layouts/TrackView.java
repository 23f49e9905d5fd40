/*
 * Horizontal RecyclerView for one track that keeps its own list of external scroll listeners and
 * routes touches to a single ScrollRegistrationDelegate. An internal scroll listener tracks
 * whether the user is dragging, and it is re-added whenever listeners are cleared. Flings are
 * swallowed while no external scroll listener is registered. An ACTION_UP that ends no drag is
 * turned into a synthetic cancel. Exceptions thrown while laying out children are caught and
 * reported instead of propagating.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.exception.LayoutChildrenException;
import com.jalralin.track.utils.ScrollRegistrationDelegate;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class TrackView extends RecyclerView {

    private ScrollRegistrationDelegate scrollDelegate;

    // 是否处于拖动状态
    private boolean isDragging = false;
    /**
     * Mirrors the external scroll listeners only; internalScrollListener is never stored here, so
     * size() counts outside registrations.
     */
    private List<OnScrollListener> scrollListeners = new ArrayList<>();

    private OnFlingListener flingListener = new OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // Returning true consumes the fling, so RecyclerView starts none; with at least one
            // external listener the default fling proceeds.
            if (scrollListeners.size() > 0) {
                return false;
            }

            return true;
        }
    };

    private OnScrollListener internalScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only DRAGGING and IDLE change the flag; SETTLING leaves it as it was.
            switch (newState) {
                case SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;

                case SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public TrackView(Context context) {
        super(context);
        initView(context);
    }

    public TrackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TrackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private String getLogTag() {
        return "TrackView-" + getTag();
    }

    /**
     * Feeds a cancel event at far negative coordinates through this view's own onTouchEvent, which
     * passes it to the delegate and to RecyclerView so any pending gesture is dropped.
     */
    private void cancelTouch() {
        long now = SystemClock.uptimeMillis();
        onTouchEvent(MotionEvent.obtain(
                now, now, MotionEvent.ACTION_CANCEL, -Integer.MAX_VALUE, -Integer.MAX_VALUE, 0));
    }

    private boolean isMultiTouch(MotionEvent e) {
        return e.getPointerCount() > 1;
    }

    @Override
    public void addOnItemTouchListener(@NonNull OnItemTouchListener listener) {
        // The delegate is kept aside rather than registered, and is driven by hand from
        // onInterceptTouchEvent and onTouchEvent; a later delegate replaces the earlier one.
        if (listener instanceof ScrollRegistrationDelegate) {
            scrollDelegate = (ScrollRegistrationDelegate) listener;
            return;
        }

        super.addOnItemTouchListener(listener);
    }

    @Override
    public void addOnScrollListener(@NonNull OnScrollListener listener) {
        // Duplicate registrations are logged and ignored, so each external listener is added to
        // RecyclerView at most once.
        if (scrollListeners.contains(listener)) {
            AppLogger.logError(getLogTag(),"Cannot register the listener repeatedly");
            return;
        }

        super.addOnScrollListener(listener);

        if (listener != internalScrollListener) {
            scrollListeners.add(listener);
            AppLogger.logError(getLogTag(),"addOnScrollListener, " + scrollListeners.size());
        }
    }

    @Override
    public void clearOnScrollListeners() {
        super.clearOnScrollListeners();
        scrollListeners.clear();
        // Re-adding the internal listener after a clear keeps drag tracking working.
        addOnScrollListener(internalScrollListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ScrollRegistrationDelegate delegate = scrollDelegate;
        if (delegate != null) {
            // The delegate observes every intercepted event, but its result is ignored;
            // interception is still decided by RecyclerView.
            delegate.onInterceptTouchEvent(this, ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Multi-pointer events are consumed here and reach neither the delegate nor RecyclerView.
        if (isMultiTouch(e)) {
            return true;
        }

        ScrollRegistrationDelegate delegate = scrollDelegate;
        if (delegate != null) {
            delegate.onTouchEvent(this, e);
        }

        // An UP after a drag is passed on so RecyclerView can finish the gesture, which may fling.
        // An UP without a drag is replaced by a cancel and consumed.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (isDragging) {
                isDragging = false;
                return super.onTouchEvent(e);
            }
            cancelTouch();
            return true;
        }

        return super.onTouchEvent(e);
    }

    @Override
    public void removeOnScrollListener(@NonNull OnScrollListener listener) {
        super.removeOnScrollListener(listener);

        if (listener != internalScrollListener) {
            scrollListeners.remove(listener);
            AppLogger.logError(getLogTag(),"removeOnScrollListener, " + scrollListeners.size());
        }
    }

    private void initView(Context context) {
        setOnFlingListener(flingListener);
        addOnScrollListener(internalScrollListener);
        // Disabling splitting keeps a second finger from starting a separate gesture on another
        // child; LTR keeps timeline positions from being mirrored in right-to-left locales.
        setMotionEventSplittingEnabled(false);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);

        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);

        // Any exception from laying out children is printed, recorded to Crashlytics wrapped in
        // LayoutChildrenException, and logged, but not rethrown.
        setLayoutManager(new FixedLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {

            @Override
            public void onLayoutChildren(
                    RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new LayoutChildrenException(e));
                    AppLogger.logErrorWithError(getLogTag(),
                            "layout children exception", e);
                }
            }
        });
    }
}
