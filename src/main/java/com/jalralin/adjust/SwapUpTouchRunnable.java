/*
 * Animates a lifted translucent image item back onto the selected grid cell: each frame moves its
 * center toward the cell's center and scales it from its own display scale toward the cell's,
 * keeping the item's mask rect in step. Frames repost themselves until progress reaches 1. Then
 * the item is removed from the shared item manager and the container's selection is cleared.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.graphicproc.gestures.GestureAnimator;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.graphicproc.graphicsitems.TranslucentImageItem;

public class SwapUpTouchRunnable extends ViewAnimation {

    private GridContainerItem container;
    private GraphicItemManager itemManager;
    private Matrix matrix = new Matrix();
    private float centerX;
    private float centerY;
    private GridImageItem selectedItem;
    private TranslucentImageItem imageItem;
    private View containerView;
    private boolean initialized = false;
    private RectF startRect = new RectF();
    private RectF targetRect = new RectF();

    public SwapUpTouchRunnable(Context context, View targetView,
                               View containerView,
                               GridImageItem selectedItem, TranslucentImageItem imageItem) {
        super(targetView, imageItem.getDisplayScaleY(), selectedItem.getDisplayScaleY(),
                selectedItem.getMaskRect().centerX(), selectedItem.getMaskRect().centerY());
        // The item's starting center, kept fixed as the origin for the per-frame translation.
        this.centerX = imageItem.getMaskRect().centerX();
        this.centerY = imageItem.getMaskRect().centerY();
        this.containerView = containerView;
        this.selectedItem = selectedItem;
        this.imageItem = imageItem;
        this.targetRect.set(selectedItem.getMaskRect());
        this.startRect.set(imageItem.getMaskRect());

        // The item manager is looked up through the application context; the grid container may be
        // null and is checked before use at the end.
        Context appContext = context.getApplicationContext();
        itemManager = GraphicItemManager.getInstance(appContext);
        container = itemManager.getGridContainerItem();
    }

    @Override
    protected int getDuration() {
        return 300;
    }

    @Override
    public void run() {
        if (!ItemTypeUtils.isTranslucentItem(imageItem) || view == null || containerView == null ||
                !ItemTypeUtils.isGridImageItem(selectedItem)) {
            return;
        }

        matrix.reset();

        float progress = getInterpolatedProgress();
        float scale = (endX + (endY - endX) * progress) / imageItem.getDisplayScaleY();
        if (!initialized) {
            initialized = true;

            // Done once: the cell's rect is shifted by half the size difference between the two
            // views into the view's coordinates, so the target center lines up with the item.
            float offsetX = (view.getWidth() - containerView.getWidth()) / 2.0f;
            float offsetY = (view.getHeight() - containerView.getHeight()) / 2.0f;
            targetRect.offset(offsetX, offsetY);
        }

        RectF imageRect = imageItem.getMaskRect();

        // translate
        float deltaX = (targetRect.centerX() - centerX) * progress - (imageRect.centerX() - centerX);
        float deltaY = (targetRect.centerY() - centerY) * progress - (imageRect.centerY() - centerY);
        imageItem.translateBy(deltaX, deltaY);
        // scale
        imageItem.scaleBy(scale, imageRect.centerX(), imageRect.centerY());

        // translate startRect
        startRect.offset(deltaX, deltaY);
        matrix.postScale(scale, scale, imageRect.centerX(), imageRect.centerY());

        RectF targetRect = new RectF();
        matrix.mapRect(targetRect, startRect);
        startRect.set(targetRect);
        imageItem.getMaskRect().set(targetRect);

        //set next frame animation
        if (progress < 1.0f) {
            GestureAnimator.postOnAnimation(view, this);
        }

        // On the final frame nothing is reposted, the translucent item is removed, the cell
        // selection is cleared and the container view is asked to redraw.
        if (progress >= 1.0f) {
            itemManager.removeItem(imageItem);
            if (container != null) {
                container.setSelectedItem((GridImageItem) null);
            }
            ViewCompat.postInvalidateOnAnimation(containerView);
            AppLogger.logError("SwapUpTouchAnimationRunnable",
                    "Finished delete TranslucentImageItem-swap up touch animation");
        }
        // The target view redraws on every frame, the last included.
        ViewCompat.postInvalidateOnAnimation(view);
    }
}
