/*
 * Turns a stream of MotionEvents into pinch-style begin, update and end callbacks on a
 * MultiTouchListener, exposing a focus point and a span. Besides ordinary multi-finger pinches it
 * has two single-pointer modes: after a double tap (mode 1) or while the stylus primary button is
 * held (mode 2). In those modes the focus is pinned where the mode started, and the span comes
 * from the vertical distance to it, so dragging up or down scales. onTouchEvent must receive every
 * event of a gesture in order, because the span fields that getScaleFactor and the focus getters
 * read are updated there before each callback.
 */
package com.jalralin.graphicproc.gestures;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects a multi-touch event. It tracks touches, provides multi-touch position
 * and post update notification
 *
 * @see MultiTouchListener
 */
public class MultiTouchDetector {
    private static final int DEFAULT_MIN_SPAN = 25;
    /**
     * Span at the last update the listener accepted; it is the denominator of getScaleFactor.
     */
    private float mInitialDistance;
    /**
     * Span at the last pointer change; an ordinary gesture begins only once the span has moved
     * more than the touch slop away from it.
     */
    private float mStartDistance;
    private final Context mContext;
    private final MultiTouchListener mListener;

    private float mCurrentDistance;
    private boolean mInProgress;
    private float mSpanX;
    private float mSpanY;
    private float mFocusX;
    private float mFocusY;

    private float mStartFocusX;
    private float mStartFocusY;
    private GestureDetector mGestureDetector;
    private boolean mDoubleTapEnabled;
    private boolean mButtonDragEnabled;

    private long mEventTime;
    private int mMinSpan;
    private int mTouchSlop;
    private final Handler mHandler;
    private int mMode; // 0,1,2;,0:not tracking,1:double_touch mode,2:drag_mode
    private boolean mScrollingUp; // whether the pointer is above the start focus

    public MultiTouchDetector(Context context, MultiTouchListener listener) {
        this(context, listener, null);
    }

    /**
     * Tracking means either single-pointer mode is active.
     */
    private boolean isTracking() {
        return (mMode != 0);
    }

    /**
     * In a tracking mode the result is 1 plus or minus half the relative change, with scrollingIn
     * choosing the sign. Example: initial 100, current 80, pointer above the focus gives 0.5 * 0.2
     * = 0.1 and returns 1.1; the same spans with the pointer below return 0.9. Otherwise it is the
     * plain ratio, such as 120 / 100 = 1.2, or 1 when the initial span is not positive.
     */
    public float getScaleFactor() {
        if (isTracking()) {
            boolean scrollingIn = ((mScrollingUp && mCurrentDistance < mInitialDistance) || (!mScrollingUp && mCurrentDistance > mInitialDistance));
            float spanDiffFactor = 0.5f * (Math.abs(1 - mCurrentDistance / mInitialDistance));
            if (mInitialDistance <= 0) {
                return 1.0f;
            }

            return scrollingIn ? 1 + spanDiffFactor : 1 - spanDiffFactor;
        }
        return mInitialDistance > 0 ? mCurrentDistance / mInitialDistance : 1;
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    public MultiTouchDetector(Context context, MultiTouchListener listener,
                              Handler handler) {

        mContext = context;
        mListener = listener;
        // Twice the platform slop is the start threshold for ordinary gestures and also the
        // minimum span in tracking modes.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        context.getResources();
        mMinSpan = DEFAULT_MIN_SPAN;
        mHandler = handler;
        final int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // Double tap is enabled only for targets above JELLY_BEAN_MR2, and button drag only for
        // targets above LOLLIPOP_MR1.
        if (targetSdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setDoubleTapEnabled(true);
        }
        if (targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            setButtonDragEnabled(true);
        }
    }

    public void setTouchSlop(int touchSlop) {
        mTouchSlop = touchSlop;
    }

    public void setMinSpan(int minSpan) {
        mMinSpan = minSpan;
    }

    public void setButtonDragEnabled(boolean buttonDragEnabled) {
        mButtonDragEnabled = buttonDragEnabled;
    }

    /**
     * Always returns true, so the event is reported as consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        mEventTime = event.getEventTime();
        final int action = event.getActionMasked();

        // The GestureDetector sees the event first, so a double tap finishing here switches to
        // mode 1 before mMode is read below.
        if (mDoubleTapEnabled) {
            mGestureDetector.onTouchEvent(event);
        }

        final int count = event.getPointerCount();
        // True while the stylus primary button is pressed; in drag mode, releasing it ends the
        // gesture just as ACTION_UP does.
        boolean isPointerDown = (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
        final boolean isMouseButtonUp = mMode == 2 && !isPointerDown;
        final boolean endTracking = action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || isMouseButtonUp;

        // DOWN clears state left by an earlier gesture, and an end event notifies the listener if
        // needed, clears the mode and returns early.
        if (action == MotionEvent.ACTION_DOWN || endTracking) {
            if (mInProgress) {
                mListener.onMultiTouchEnd(this);
                mInProgress = false;
                mStartDistance = 0;

                mMode = 0;
            } else if (isTracking() && endTracking) {
                // End tracking when the gesture ends while no multi-touch is in progress.
                mInProgress = false;
                mStartDistance = 0;

                mMode = 0;

            }
            if (endTracking) {
                return true;
            }
        }

        // Drag mode starts at the current pointer position only when the button is pressed and no
        // other gesture or mode is active.
        if (!mInProgress && mButtonDragEnabled && !isTracking() && !endTracking && isPointerDown) {
            mStartFocusX = event.getX();
            mStartFocusY = event.getY();
            mMode = 2;
            mStartDistance = 0;
        }
        // These events change the set of pointers, so the spans are re-baselined below and the
        // scale does not jump.
        final boolean configChange = action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_POINTER_UP ||
                action == MotionEvent.ACTION_POINTER_DOWN || isMouseButtonUp;
        final boolean pointerUp = (action == MotionEvent.ACTION_POINTER_UP);
        // On POINTER_UP the lifting pointer is left out of the focus and span, and the divisor
        // drops by one.
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        float sumX, sumY;
        sumX = sumY = 0;
        final int div = pointerUp ? count - 1 : count;
        float focusX;
        float focusY;
        // In tracking modes the focus stays at the start point, and mScrollingUp compares the
        // first pointer's y with it.
        if (isTracking()) {
            focusX = mStartFocusX;
            focusY = mStartFocusY;
            mScrollingUp = event.getY() < focusY;
        } else {
            for (int i = 0; i < count; i++) {
                if (skipIndex == i) {
                    continue;
                }
                sumX += event.getX(i);
                sumY += event.getY(i);
            }

            focusX = sumX / div;
            focusY = sumY / div;

        }

        float devSumX = 0;
        float devSumY = 0;
        // Each axis span is twice the mean absolute distance from the focus. Example: fingers at
        // x=100 and x=300 with the focus at 200 give devSumX 200, div 2 and spanX 200, the gap
        // between the fingers.
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) {
                continue;
            }
            devSumX += Math.abs(event.getX(i) - focusX);
            devSumY += Math.abs(event.getY(i) - focusY);
        }

        final float spanX = devSumX / div * 2;
        final float spanY = devSumY / div * 2;
        float span;
        // Tracking uses only the vertical span: one pointer 150 px above the focus gives spanY
        // 300.
        if (isTracking()) {
            span = spanY;
        } else {
            span = (float) Math.hypot(spanX, spanY);
        }


        final boolean wasInProgress = mInProgress;
        mFocusX = focusX;
        mFocusY = focusY;
        // An ordinary gesture ends when the span falls below the minimum or the pointers change;
        // it may restart in this same event.
        if (!isTracking() && mInProgress && (span < mMinSpan || configChange)) {
            mListener.onMultiTouchEnd(this);
            mInProgress = false;
            mStartDistance = span;
        }
        if (configChange) {
            mSpanX = spanX;
            mSpanY = spanY;
            mCurrentDistance = span;
            mInitialDistance = span;
            mStartDistance = span;

        }
        // Begin needs a span of at least the minimum, and either a gesture that just ended here or
        // a move of more than the slop since mStartDistance. The listener's return value decides
        // whether the gesture counts as in progress.
        final int minSpan = isTracking() ? mTouchSlop : mMinSpan;
        if (!mInProgress && span >= minSpan &&
                (wasInProgress || Math.abs(span - mStartDistance) > mTouchSlop)) {

            mSpanX = spanX;
            mSpanY = spanY;
            mCurrentDistance = span;
            mInitialDistance = span;
            mInProgress = mListener.onMultiTouchBegin(this);
        }


        // If the listener returns true, or no gesture is in progress, the baseline moves forward
        // so the next factor is incremental; false keeps measuring against the older baseline.
        if (action == MotionEvent.ACTION_MOVE) {
            mSpanX = spanX;
            mSpanY = spanY;
            mCurrentDistance = span;

            boolean updatePrev = true;

            if (mInProgress) {
                updatePrev = mListener.onMultiTouchUpdate(this);
            }

            if (updatePrev) {
                mInitialDistance = mCurrentDistance;
            }
        }

        return true;
    }

    public float getFocusY() {
        return mFocusY;
    }

    /**
     * The GestureDetector is built once, lazily. Disabling double tap keeps the detector but stops
     * feeding it events. A double tap records its position and enters mode 1.
     */
    public void setDoubleTapEnabled(boolean doubleTapEnabled) {
        mDoubleTapEnabled = doubleTapEnabled;
        if (doubleTapEnabled && mGestureDetector == null) {
            final GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    mStartFocusX = event.getX();
                    mStartFocusY = event.getY();
                    mMode = 1;
                    return true;
                }
            };
            mGestureDetector = new GestureDetector(mContext, listener, mHandler);
        }
    }

    public float getFocusX() {
        return mFocusX;
    }

    /**
     * onMultiTouchBegin decides whether the gesture starts, onMultiTouchUpdate returns whether the
     * change was consumed, and onMultiTouchEnd is called once per gesture that began.
     */
    public interface MultiTouchListener {
        boolean onMultiTouchBegin(MultiTouchDetector aDetector);

        boolean onMultiTouchUpdate(MultiTouchDetector aDetector);

        public void onMultiTouchEnd(MultiTouchDetector aDetector);
    }


}
