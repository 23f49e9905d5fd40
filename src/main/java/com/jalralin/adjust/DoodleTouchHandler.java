/*
 * Turns single-finger touches into doodle strokes and passes events with two or more fingers to a
 * scale gesture detector. handleTouch is the entry point. It acts only while the item manager's
 * current item is a doodle item. It sends down, move and up to the begin, continue and finish
 * helpers, which append points to that item's paths, and then redraws the view. The doodle item is
 * fetched from the manager on every event, so this class keeps no stroke state of its own.
 */
package com.jalralin.adjust;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.jalralin.graphicproc.gestures.GestureDetectorFactory;
import com.jalralin.graphicproc.gestures.MultiTouchDetector;
import com.jalralin.graphicproc.gestures.ScaleGesture;
import com.jalralin.graphicproc.gestures.ScaleGestureCallback;
import com.jalralin.graphicproc.gestures.ScaleGestureHandler;
import com.jalralin.graphicproc.graphicsitems.DoodleItem;
import com.jalralin.graphicproc.graphicsitems.DoodlePath;
import com.jalralin.graphicproc.graphicsitems.DoodleView;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;

public class DoodleTouchHandler implements ScaleGestureCallback {

    private DoodleView doodleView;
    private GraphicItemManager itemManager;
    private ScaleGestureHandler gestureDetector;

    public DoodleTouchHandler(DoodleView doodleView) {
        this.doodleView = doodleView;
        itemManager = GraphicItemManager.getInstance(doodleView.getContext().getApplicationContext());
        // The handler passes itself as the detector's callback, together with an inner listener
        // instance.
        gestureDetector = GestureDetectorFactory.createDetector(doodleView.getContext(), this,
                new DoodleGestureDetector());
    }

    /**
     * A stroke starts a new path at the down point and also records that point, so a tap with no
     * moves still leaves one point in the path.
     */
    private void beginStroke(DoodleItem doodleItem, float x, float y) {
        doodleItem.startPath(x, y);
        doodleItem.addPoint(new PointF(x, y));
    }

    private void continueStroke(DoodleItem doodleItem, float x, float y) {
        doodleItem.addPoint(new PointF(x, y));
    }

    /**
     * The up point is appended only when the last path exists and already holds points, so an up
     * with no matching down adds nothing.
     */
    private void finishStroke(DoodleItem doodleItem, float x, float y) {
        DoodlePath currentPath = doodleItem.getLastPath();
        if (currentPath != null && currentPath.getPointCount() > 0) {
            currentPath.addPoint(new PointF(x, y));
        }
    }

    public boolean handleTouch(MotionEvent event) {
        if (!ItemTypeUtils.isDoodleItem(itemManager.getCurrentItem())) {
            return false;
        }
        DoodleItem doodleItem = itemManager.getDoodleItem();
        if (doodleItem == null) {
            return false;
        }
        // getAction is compared unmasked. With a single pointer it carries no pointer index, so it
        // matches the plain DOWN, MOVE and UP constants. Other actions, such as cancel, skip the
        // switch but still trigger a redraw.
        if (event.getPointerCount() == 1) {
            float x = event.getX(), y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beginStroke(doodleItem, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(doodleItem, x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    finishStroke(doodleItem, x, y);
                    break;
            }
            doodleView.invalidate();
        } else {
            // Events with two or more pointers never reach the stroke helpers, so a second finger
            // adds no points to the current path.
            gestureDetector.onTouchEvent(event);
        }
        // Returns true for every event once a doodle item is present, so the caller sees the touch
        // as consumed.
        return true;
    }

    @Override
    public void onGestureStart(MultiTouchDetector detector) {

    }

    @Override
    public void onGestureEnd(MultiTouchDetector detector) {

    }

    @Override
    public void onDragMove(MotionEvent event, float dx, float dy) {

    }

    @Override
    public void onScale(MotionEvent event, float scale, float focusX, float focusY) {

    }

    @Override
    public void onPointerMove(MotionEvent event, float tx, float ty, float boxWidth, float boxHeight) {

    }

    private class DoodleGestureDetector extends ScaleGesture.ScaleGestureListener {


    }
}
