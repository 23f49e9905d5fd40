/*
 * Smoothly scrolls a RecyclerView so that a view or item lands at a target position computed from
 * the screen's short side.
 */
package com.jalralin.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewScrollUtils {

    public static void smoothScrollToCenterX(RecyclerView recyclerView, View targetView) {
        smoothScrollToCenterXWithOffset(recyclerView, targetView, 0);
    }

    public static void smoothScrollToCenterY(RecyclerView recyclerView, View targetView, int margin_top) {
        // The target top is half of margin_top in pixels minus half the view height. For example,
        // 100 dp at density 3 and a 100 px view give 150 - 50 = 100 px.
        int offset = AppUtils.dpToPxInt(recyclerView.getContext(), (float) margin_top) / 2 - targetView.getHeight() / 2;
        recyclerView.smoothScrollBy(0, targetView.getTop() - offset);
    }

    public static void smoothScrollToCenterXWithOffset(RecyclerView recyclerView, View targetView, int offset) {
        if (null != targetView) {
            // The target left edge puts the view's centre at half the short side, shifted left by
            // offset. Example: short side 1080, width 200, left 700 and offset 0 give a target of
            // 440 and a scroll of 260.
            int screenW = AppUtils.getScreenShortSide(recyclerView.getContext()) / 2 - targetView.getWidth() / 2 - offset;
            recyclerView.smoothScrollBy(targetView.getLeft() - screenW, 0);
        }
    }

    public static void smoothScrollCenterByOffsetX(RecyclerView recyclerView, int offsetX, int itemWidth) {
        // Same centring as above, with offsetX taking the place of the item's left edge and
        // itemWidth its width.
        final int screenW = AppUtils.getScreenShortSide(recyclerView.getContext()) / 2 - itemWidth / 2;
        recyclerView.smoothScrollBy(offsetX - screenW, 0);
    }
}
