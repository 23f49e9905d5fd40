/*
 * Finds the RecyclerView child under the list's center and reports its position, its offset from
 * that center, or the child under a touch point. Each query reads the current layout manager,
 * picks the child with findSnapView and measures it through a LayoutAxisHelper. Two helpers are
 * cached, and each is rebuilt on its next use after the layout manager instance changes. Every
 * lookup sees only the children attached at the last layout pass.
 */
package com.jalralin.track.seekbar;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.AppLogger;

public class CellSnapHelper {

    /**
     * Set once in the constructor and read by every query.
     */
    private RecyclerView recyclerView;

    /**
     * Returned by getVerticalHelper, built with LayoutAxisHelper.horizontal and replaced when the
     * layout manager differs.
     */
    private @Nullable
    LayoutAxisHelper verticalHelper;
    /**
     * Returned by getHorizontalHelper, built with LayoutAxisHelper.vertical and replaced when the
     * layout manager differs.
     */
    private @Nullable
    LayoutAxisHelper horizontalHelper;

    public CellSnapHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Returns NO_POSITION when there is no layout manager or adapter, when the layout manager is
     * not a ScrollVectorProvider, when it has no items, or when no child lies under the center.
     */
    public int getCurrentPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return RecyclerView.NO_POSITION;
        }

        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return RecyclerView.NO_POSITION;
        }
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }
        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        View snapView = findSnapView(layoutManager);
        if (null == snapView) {
            return RecyclerView.NO_POSITION;
        }
        return layoutManager.getPosition(snapView);
    }

    /**
     * Hit-tests the attached children at a point in RecyclerView coordinates and returns null when
     * no child is there.
     */
    public RecyclerView.ViewHolder getViewHolderAt(float x, float y) {
        View view = recyclerView.findChildViewUnder(x, y);
        return view != null ? recyclerView.getChildViewHolder(view) : null;
    }

    /**
     * Returns the distance from the start edge of the view under the center to the center
     * of the RecyclerView, or 0 when the layout manager is not linear or no view is centered.
     */
    public int getOffsetInItem() {
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        // Subclasses of LinearLayoutManager, such as GridLayoutManager, pass this check.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return 0;
        }
        View snapView = findSnapView(layoutManager);
        if (null == snapView) {
            return 0;
        }

        LayoutAxisHelper verticalHelper = getVerticalHelper(layoutManager);

        // With a size of 1080 and a decorated start of 500 the result is 40. A child that starts
        // past the center gives a negative value. getVerticalHelper is used whatever the scroll
        // direction.
        int dx = (verticalHelper.getSize() / 2) - verticalHelper.getDecoratedStart(snapView);
        return dx;
    }

    /**
     * Returns the distance between the center of the view under the center and the center
     * of the RecyclerView, or Integer.MIN_VALUE when there is no such view.
     */
    public int getCurrentOffset() {
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        // Integer.MIN_VALUE is the sentinel callers must test for, because a real offset can be
        // negative.
        if (layoutManager == null) {
            return Integer.MIN_VALUE;
        }
        View snapView = findSnapView(layoutManager);
        if (null == snapView) {
            return Integer.MIN_VALUE;
        }

        LayoutAxisHelper verticalHelper = getVerticalHelper(layoutManager);
        return distanceToCenter(snapView, verticalHelper);
    }

    private @NonNull
    LayoutAxisHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // Compares by identity, so any new layout manager instance forces a new helper.
        if (verticalHelper == null || verticalHelper.layoutManager != layoutManager) {
            verticalHelper = LayoutAxisHelper.horizontal(layoutManager);
        }
        return verticalHelper;
    }

    private @NonNull
    LayoutAxisHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.layoutManager != layoutManager) {
            horizontalHelper = LayoutAxisHelper.vertical(layoutManager);
        }
        return horizontalHelper;
    }

    /**
     * Layout position can differ from adapter position while adapter updates are pending.
     */
    public int findItemPosition(float x, float y) {
        RecyclerView.ViewHolder viewHolder = getViewHolderAt(x, y);
        if (viewHolder != null) {
            return viewHolder.getLayoutPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Returns the child view lying under the center of the RecyclerView, or null.
     */
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Vertical scrolling is tested first, so a layout manager that scrolls both ways is
        // measured with getHorizontalHelper. One that scrolls neither way yields null.
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        }
        return null;
    }

    private int distanceToCenter(@NonNull View targetView, LayoutAxisHelper helper) {
        // Integer division: a child at 400 with a decorated size of 201 has its center at 500. A
        // container of 1080 has its center at 540, so the result is -40.
        final int childCenter =
                helper.getDecoratedStart(targetView) + (helper.getDecoratedSize(targetView) / 2);
        final int containerCenter;
        int size = helper.getSize();
        containerCenter = size / 2;
        return childCenter - containerCenter;
    }

    private @Nullable
    View findCenterView(RecyclerView.LayoutManager layoutManager, LayoutAxisHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        int containerCenter;

        // With clipToPadding the center is that of the padded content area; otherwise it is half
        // the full size.
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartPadding() + helper.getContentSize() / 2;
        } else {
            containerCenter = helper.getSize() / 2;
        }

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            // Scans in child order, and the first child whose left-to-right span holds the center
            // wins. Both ends are inclusive, so a child whose right edge equals the center beats
            // the next one starting there. Left and right edges are used whichever helper is
            // passed.
            if (child.getLeft() <= containerCenter && child.getRight() >= containerCenter) {
                closestChild = child;
                break;
            }
        }

        if (null == closestChild) {
            AppLogger.logError("CellSnapHelper", "Can not find the center view");
        }

        return closestChild;
    }
}
