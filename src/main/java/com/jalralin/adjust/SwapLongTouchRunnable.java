/*
 * Animates a lifted translucent image item growing from its display scale to 1.3 times that scale
 * around its own center, one frame per run. Each run rescales the item and its mask rect,
 * invalidates both views, and reposts itself until the interpolated progress reaches 1.
 */
package com.jalralin.adjust;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.graphicproc.gestures.GestureAnimator;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.graphicproc.graphicsitems.TranslucentImageItem;

public class SwapLongTouchRunnable extends ViewAnimation {

    private Matrix matrix = new Matrix();
    private boolean initialized = false;
    private GridImageItem selectedItem;
    private TranslucentImageItem imageItem;
    private View containerView;
    private RectF previousRect = new RectF();

    public SwapLongTouchRunnable(View targetView, View containerView,
                                 GridImageItem selectedItem, TranslucentImageItem imageItem) {
        super(targetView, imageItem.getDisplayScaleY(), 1.3f * imageItem.getDisplayScaleY(),
            imageItem.getMaskRect().centerX(), imageItem.getMaskRect().centerY());
        this.containerView = containerView;
        this.selectedItem = selectedItem;
        this.imageItem = imageItem;
        this.previousRect.set(imageItem.getMaskRect());
    }

    @Override
    protected int getDuration() {
        return 200;
    }

    @Override
    public void run() {
        // If either item is not of the expected type or a view is missing, the run returns without
        // reposting, which ends the animation.
        if (!ItemTypeUtils.isTranslucentItem(imageItem) || view == null || containerView == null ||
                !ItemTypeUtils.isGridImageItem(selectedItem)) {
            return;
        }

        matrix.reset();

        float progress = getInterpolatedProgress();
        // The target scale runs linearly from endX at progress 0 to endY at progress 1; dividing
        // by the item's current display scale turns it into a relative factor for scaleBy, e.g. a
        // target of 1.15 over a current 1.0 gives 1.15.
        float scale = (endX + (endY - endX) * progress) / imageItem.getDisplayScaleY();
        // Done once on the first frame: half the size difference of the two views (a view 1080
        // wide over a container 1000 wide gives 40) shifts the saved rect and the item's matrix
        // into the view's coordinates; repeating it every frame would keep moving the item.
        if (!initialized) {
            initialized = true;
            float offsetX = (view.getWidth() - containerView.getWidth()) / 2.0f;
            float offsetY = (view.getHeight() - containerView.getHeight()) / 2.0f;
            AppLogger.logError("SwapLongTouchAnimationRunnable", "offsetX=" + offsetX + ", offsetY=" + offsetY);
            previousRect.offset(offsetX, offsetY);
            imageItem.getMatrix().postTranslate(offsetX, offsetY);
            AppLogger.logError("SwapLongTouchAnimationRunnable", "mPreviousDisplayRectF=" + previousRect + ", mSelectedRect=" + selectedItem.getMaskRect());
        }

        //scale
        float cx = previousRect.centerX();
        float cy = previousRect.centerY();

        imageItem.scaleBy(scale, cx, cy);

        // The matrix was reset at the top, so it holds only this frame's scale about the same
        // center, and mapping the saved rect through it yields the rect that matches the item
        // after scaleBy.
        matrix.postScale(scale, scale, cx, cy);

        RectF targetRect = new RectF();
        matrix.mapRect(targetRect, previousRect);
        // Writing the result into both the saved rect and the mask rect makes the next frame scale
        // from this frame's outcome.
        previousRect.set(targetRect);
        imageItem.getMaskRect().set(targetRect);

        view.invalidate();
        containerView.invalidate();

        //set next frame animation
        if (progress < 1.0f) {
            GestureAnimator.postOnAnimation(view, this);
        }
    }
}
