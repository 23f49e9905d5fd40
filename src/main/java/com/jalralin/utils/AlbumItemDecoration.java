/*
 * Insets the first item of each grid row on its leading side, right in RTL layouts and left
 * otherwise.
 */
package com.jalralin.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AlbumItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int offset;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int dir = parent.getLayoutDirection();
        final int position = parent.getChildAdapterPosition(view);
        // Zero spanCount means no inset and avoids modulo by zero; with spanCount 3, positions 0,
        // 3, 6 are inset.
        if (spanCount == 0) {
            return;
        }

        if (dir == View.LAYOUT_DIRECTION_RTL) {
            if ((position % spanCount) == 0) {
                outRect.right = offset;
            }
        } else {
            if ((position % spanCount) == 0) {
                outRect.left = offset;
            }
        }
    }
}
