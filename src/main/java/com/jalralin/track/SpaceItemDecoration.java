/*
 * Gives every RecyclerView item the same inset on all four sides.
 */
package com.jalralin.track;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        // Neighbours each add their own inset, so two adjacent items end up 2 × space apart, for
        // example 16 px for a space of 8.
        outRect.top = this.space;
        outRect.left = this.space;
        outRect.right = this.space;
        outRect.bottom = this.space;
    }
}
