/*
 * An ImageView for one grid cell. Its touch handling feeds a gesture detector for every event, and
 * also a scale detector while scroll bounds exist. A tap goes to the listener kept by
 * setOnClickListener rather than to View's own click handling. Setting an adjuster, or a later
 * resize, resets the image to center-crop and recalculates. While an adjuster is set, needsUpdate
 * stays true until the view has a nonzero width and height. onSizeChanged posts a retry so this
 * can complete once the new size is known.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.bitmap.ScreenDensity;

public class GridItemView extends ImageView {

    /**
     * Supplies the scroll-fraction and scale callbacks; recalculate stops early when it is null.
     */
    private ScrollAdjuster adjuster;
    /**
     * When non-null, onDraw limits the canvas to this rectangle before the image is drawn.
     */
    private Rect clipRect;
    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Starts true, so the first setAdjuster call recalculates even when it passes the same (null)
     * adjuster already held.
     */
    private boolean needsUpdate = true;
    /**
     * Largest allowed scroll offsets; while null, scrollTo falls back to the normal View scroll
     * and scale gestures are ignored.
     */
    private ScrollBounds scrollBounds;
    /**
     * Kept here instead of being passed to super; it is called only from onSingleTapUp.
     */
    private OnClickListener clickListener;

    public GridItemView(Context context) {
        super(context);
        initGestures(context);
    }

    public GridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    public GridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestures(context);
    }

    /**
     * Does not call super, so View's own click handling is not set up by this call; taps arrive
     * through the gesture detector instead.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * A different adjuster always triggers a recalculation; passing the same one recalculates only
     * if an earlier attempt left needsUpdate set.
     */
    public void setAdjuster(ScrollAdjuster adjuster) {
        if (this.adjuster != adjuster) {
            needsUpdate = true;
            this.adjuster = adjuster;
            recalculate();
            return;
        }
        if (needsUpdate) {
            recalculate();
        }
    }

    private void recalculate() {
        // Clears any previous scroll state and matrix first, so a failed or skipped recalculation
        // still leaves a plain center-cropped image.
        scrollBounds = null;
        setImageMatrix(null);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (adjuster == null) {
            needsUpdate = false;
            return;
        }
        // Caps each side at three times the density value; for example, a density of 480 and a
        // width of 1080 give min(1080, 1440) = 1080.
        int imageWidth = Math.min(getWidth(), ScreenDensity.getScreenDensity(getContext()) * 3);
        int imageHeight = Math.min(getHeight(), ScreenDensity.getScreenDensity(getContext()) * 3);
        // A zero size means the view is not laid out yet; needsUpdate stays true, so the callback
        // posted by onSizeChanged tries again.
        if (imageWidth == 0 || imageHeight == 0)
            return;
        needsUpdate = false;
        AppLogger.logError("GridItemView", "[width, height] = [" + imageWidth + ", " + imageHeight + "]");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipRect != null) {
            canvas.clipRect(clipRect);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The first layout from a zero size does not set the flag; only a resize of an already
        // sized view forces a recalculation.
        if (oldW != 0 && oldH != 0) {
            needsUpdate = true;
        }
        // Posted to run after the current layout pass, so recalculate reads the new getWidth and
        // getHeight.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (needsUpdate) {
                    // Passing the current adjuster takes the same-adjuster branch of setAdjuster,
                    // which recalculates because needsUpdate is set.
                    setAdjuster(adjuster);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (scrollBounds != null)
            result = scaleDetector.onTouchEvent(event);
        // The non-short-circuit |= makes the gesture detector see every event, even when the scale
        // detector has already consumed it.
        result |= gestureDetector.onTouchEvent(event);
        return result;
    }

    @Override
    public void scrollTo(int x, int y) {
        // x is clamped to 0..maxX and y is capped at maxY. The fraction is x / maxX, for example
        // 50 / 200 = 0.25, and it is 0 when maxX is 0 so that no division by zero occurs.
        if (scrollBounds != null) {
            if (x > scrollBounds.maxX)
                x = scrollBounds.maxX;
            if (x < 0)
                x = 0;
            if (y > scrollBounds.maxY)
                y = scrollBounds.maxY;
            adjuster.setScrollFraction((scrollBounds.maxX == 0) ? 0 : 1f * x / scrollBounds
                    .maxX);
            throw null;
        } else
            super.scrollTo(x, y);
    }

    private void initGestures(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false here keeps onScale from running while there are no scroll
                // bounds.
                return scrollBounds != null;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                adjuster.onScaleGesture();
                throw null;
            }
        });
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // we have to define this so that events continue to be delivered
                return clickListener != null || scrollBounds != null;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so
                // adding them to the current scroll moves the content with the finger.
                if (scrollBounds != null) {
                    float currentX = getScrollX();
                    float currentY = getScrollY();
                    scrollTo((int) (currentX + distanceX), (int) (currentY + distanceY));
                }
                // The scroll is reported as consumed even when there are no bounds to move within.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null)
                    clickListener.onClick(GridItemView.this);
                return true;
            }
        });
    }

    /**
     * Holds the upper scroll limits used by scrollTo; the lower limit for x is 0.
     */
    private static class ScrollBounds {
        static final ScrollBounds EMPTY = new ScrollBounds();
        int maxX;
        int maxY;
    }
}
