/*
 * Gives grid items a gap on the leading side and below, except at positions that are multiples of
 * spanCount.
 */
package com.jalralin.gallery.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.DimensionUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount = 4;
    private int spacing;

    public SpaceItemDecoration(Context context) {
        spacing = DimensionUtils.dpToPx(context, 2);
    }

    public SpaceItemDecoration(Context context, int dpSpacing, int spanCount) {
        spacing = DimensionUtils.dpToPx(context, dpSpacing);
        this.spanCount = spanCount;
    }

    /**
     * With spanCount 4, positions 0, 4 and 8 get no leading gap. Position 5 (5 % 4 = 1) gets
     * spacing on the left, or on the right in right-to-left layouts. Every item gets spacing
     * below.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            outRect.right = outRect.bottom = spacing;
            if (parent.getChildAdapterPosition(view) % spanCount == 0) {
                outRect.right = 0;
            }
        } else {
            outRect.left = outRect.bottom = spacing;
            if (parent.getChildAdapterPosition(view) % spanCount == 0) {
                outRect.left = 0;
            }
        }
    }
}
