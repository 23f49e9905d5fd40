/*
 * A horizontal RecyclerView that keeps its own list of external scroll listeners and steers touch
 * handling around them. A ScrollRegistrationDelegate passed to addOnItemTouchListener is kept
 * aside and fed events directly from this view's touch methods. Flings are consumed unused while
 * no external listener is registered. Multi-touch events are swallowed, and an ACTION_UP that does
 * not end a drag is replaced by a synthetic ACTION_CANCEL. An internal scroll listener keeps the
 * scrolling flag in step with the scroll state, the layout direction is forced to LTR, and layout
 * exceptions are caught and logged.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.widget.FixedLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class TrackRegistrationView extends RecyclerView {

    /**
     * True from the start of a drag until the scroll goes idle or the next ACTION_UP.
     */
    private boolean scrolling = false;
    private GestureDetectorCompat gestureDetector;
    /**
     * Only the most recently added delegate is kept.
     */
    private ScrollRegistrationDelegate scrollDelegate;

    /**
     * External listeners only; the internal listener is never stored here.
     */
    private List<OnScrollListener> scrollListeners = new ArrayList<>();

    public TrackRegistrationView(Context context) {
        super(context);
        init(context);
    }

    public TrackRegistrationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrackRegistrationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private String getLogTag() {
        return "TrackRegistrationView-" + getTag();
    }

    private void init(Context context) {
        // Field initializers run before any constructor body, so both listeners already exist when
        // init uses them.
        setOnFlingListener(flingListener);
        addOnScrollListener(internalScrollListener);

        // Disabling splitting means a single view receives every pointer, which the multi-touch
        // check in onTouchEvent relies on.
        setMotionEventSplittingEnabled(false);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        SimpleItemAnimator itemAnimator =
                (SimpleItemAnimator) getItemAnimator();
        // The cast expects the default item animator; with change animations off, updated items
        // are rebound without a crossfade.
        itemAnimator.setSupportsChangeAnimations(false);

        setLayoutManager(new FixedLinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(Recycler recycler, State state) {
                try {
                    // An exception thrown during layout is logged instead of crashing the app.
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.logErrorWithError(getLogTag(), "layout children exception", e);
                }
            }
        });
    }

    private RecyclerView.OnFlingListener flingListener = new OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // Returning true marks the fling as handled, so RecyclerView starts no fling while no
            // external listener is registered.
            return scrollListeners.size() <= 0;
        }
    };

    private RecyclerView.OnScrollListener internalScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Other states, such as settling, leave the flag unchanged.
            if (newState == SCROLL_STATE_DRAGGING) {
                scrolling = true;
            } else if (newState == SCROLL_STATE_IDLE) {
                scrolling = false;
            }
        }
    };

    private void sendCancelEvent() {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, -2.1474836E9F, -2.1474836E9F, 0);
        // Calling super directly sends the cancel to RecyclerView's handler without passing
        // through this class's override or the delegate.
        super.onTouchEvent(event);
    }

    @Override
    public void addOnItemTouchListener(@NonNull OnItemTouchListener listener) {
        // The delegate is not registered with RecyclerView, so RecyclerView's own item-touch
        // dispatch never calls it; this view calls it instead.
        if (listener instanceof ScrollRegistrationDelegate) {
            this.scrollDelegate = (ScrollRegistrationDelegate) listener;
        } else {
            super.addOnItemTouchListener(listener);
        }
    }

    @Override
    public void addOnScrollListener(@NonNull OnScrollListener listener) {
        // Duplicates are rejected and logged, which keeps repeated adds from
        // ScrollRegistrationDelegate from stacking callbacks.
        if (scrollListeners.contains(listener)) {
            AppLogger.logError(getLogTag(), "Cannot register the listener repeatedly");
            return;
        }

        super.addOnScrollListener(listener);
        if (listener != internalScrollListener) {
            scrollListeners.add(listener);
            // The running count is logged at error level on every add and remove.
            AppLogger.logError(getLogTag(), "addOnScrollListener, " + scrollListeners.size());
        }
    }

    @Override
    public void removeOnScrollListener(@NonNull OnScrollListener listener) {
        super.removeOnScrollListener(listener);
        if (listener != internalScrollListener) {
            scrollListeners.remove(listener);
            AppLogger.logError(getLogTag(), "removeOnScrollListener, " + scrollListeners.size());
        }
    }

    @Override
    public void clearOnScrollListeners() {
        // The superclass clear also drops the internal listener, so it is added back to keep
        // tracking the scroll state.
        super.clearOnScrollListeners();
        scrollListeners.clear();
        addOnScrollListener(internalScrollListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (scrollDelegate != null) {
            // The delegate's return value is ignored; RecyclerView alone decides interception.
            scrollDelegate.onInterceptTouchEvent(this, e);
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Events with more than one pointer are consumed without reaching RecyclerView, the
        // gesture detector or the delegate.
        if (isMultiTouch(e)) {
            return true;
        }

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(e);
        }

        if (scrollDelegate != null) {
            scrollDelegate.onTouchEvent(this, e);
        }

        // A finger lift after a drag goes to RecyclerView normally so it can finish the drag or
        // fling; any other lift is turned into a cancel.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (scrolling) {
                // Cleared here as well as on idle, so the next lift counts as a drag only if a new
                // drag starts.
                scrolling = false;
                return super.onTouchEvent(e);
            }

            // deliver a cancel event instead of the up event
            sendCancelEvent();
            return true;
        } else {
            return super.onTouchEvent(e);
        }
    }

    private boolean isMultiTouch(MotionEvent e) {
        return e.getPointerCount() > 1;
    }
}
