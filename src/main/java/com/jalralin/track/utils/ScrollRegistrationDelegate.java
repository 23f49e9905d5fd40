/*
 * Watches touch events on a RecyclerView and adds a given scroll listener to it once a finger
 * moves past the touch slop along an axis the layout manager can scroll. One active pointer is
 * tracked, and another finger takes over when it goes down or when the active one lifts, so
 * distances are measured from a single finger. TrackRegistrationView keeps this delegate aside and
 * calls it directly from its own touch methods. Because a new drag can add the same listener
 * again, that view's duplicate check is what keeps the listener registered only once.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.AppLogger;

public class ScrollRegistrationDelegate extends RecyclerView.SimpleOnItemTouchListener {
    /**
     * Id of the finger whose movement is measured.
     */
    private int activePointerId;
    /**
     * Last position of the active pointer, rounded to whole pixels; touchSlop is the scaled
     * distance that counts as a drag.
     */
    private int lastX, lastY, touchSlop;

    private RecyclerView.OnScrollListener scrollListener;

    public ScrollRegistrationDelegate(Context context, RecyclerView.OnScrollListener listener) {
        scrollListener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Never intercepts; the delegate only observes events.
        return super.onInterceptTouchEvent(rv, e);
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        super.onTouchEvent(rv, e);

        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        // Without a layout manager the scrollable axes are unknown, so the event is ignored.
        if (lm == null) {
            return;
        }

        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        // decide register listener
        boolean canScrollHorizontally = lm.canScrollHorizontally();
        boolean canScrollVertically = lm.canScrollVertically();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = e.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                lastX = (int) (e.getX() + 0.5f);
                lastY = (int) (e.getY() + 0.5f);
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A newly pressed finger becomes the active one, so later moves are measured from
                // its position.
                activePointerId = e.getPointerId(actionIndex);
                lastX = (int) (e.getX(actionIndex) + 0.5f);
                lastY = (int) (e.getY(actionIndex) + 0.5f);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                int index = e.findPointerIndex(activePointerId);
                // A negative index means the active pointer is missing from this event; the move
                // is logged and ignored.
                if (index < 0) {
                    AppLogger.logError("FixedMotionRegistrationMisplacement", "Error processing scroll; pointer index for id " + activePointerId + " not found. Did any MotionEvents get skipped?");
                    return;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);

                // Positive dx means the finger moved left. Example: lastX 100 and x 80 give dx 20,
                // which starts a scroll on a horizontal list when touchSlop is 16.
                int dx = lastX - x;
                int dy = lastY - y;

                boolean startScroll = false;
                // Registration is attempted only while RecyclerView is not already dragging, so
                // one drag adds the listener at most once.
                if (rv.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (canScrollHorizontally && Math.abs(dx) > touchSlop) {
                        startScroll = true;
                    }
                    if (canScrollVertically && Math.abs(dy) > touchSlop) {
                        startScroll = true;
                    }
                    if (startScroll) {
                        rv.addOnScrollListener(scrollListener);
                    }
                }

                // Before the slop is exceeded the last position stays at the press point, so small
                // moves add up toward the slop instead of resetting it.
                if (startScroll || rv.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    lastX = x;
                    lastY = y;
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                if (e.getPointerId(actionIndex) == activePointerId) {
                    // The other finger takes over: index 1 if index 0 lifted, otherwise index 0;
                    // with three or more fingers down, only those two indices are considered.
                    final int newIndex = actionIndex == 0 ? 1 : 0;
                    activePointerId = e.getPointerId(newIndex);
                    lastX = (int) (e.getX(newIndex) + 0.5f);
                    lastY = (int) (e.getY(newIndex) + 0.5f);
                }
            }
            break;
        }
    }
}
