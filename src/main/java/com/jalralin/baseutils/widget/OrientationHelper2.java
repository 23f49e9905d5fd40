/*
 * Maps a RecyclerView layout manager's geometry onto one scroll axis, so callers can ask for
 * start, end and usable space without branching on orientation. The vertical factory's subclass
 * reads top, bottom, height and vertical padding; the horizontal one reads left, right, width and
 * horizontal padding. Because the constructor is private, instances come from the two factories.
 */
package com.jalralin.baseutils.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Helper class to calculate sizes for horizontal and vertical orientations.
 */
public abstract class OrientationHelper2 {

    /**
     * Shared by both anonymous subclasses; every method queries it at call time, so results follow
     * the current size and padding with nothing cached.
     */
    protected final RecyclerView.LayoutManager layoutManager;

    public static OrientationHelper2 createVerticalHelper(RecyclerView.LayoutManager lm) {
        return new OrientationHelper2(lm) {
            @Override
            public int getDecoratedEnd(View view) {
                // The cast throws ClassCastException if a child's params are not
                // RecyclerView.LayoutParams, so every view passed in must come from a
                // RecyclerView.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The decorated bottom already includes decoration insets, and the margin extends
                // it to the child's full footprint: decorated bottom 300 with bottom margin 8
                // gives 308.
                return layoutManager.getDecoratedBottom(view) + params.bottomMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Subtracting the margin mirrors getDecoratedEnd, so end minus start spans the
                // decorations plus both margins.
                return layoutManager.getDecoratedTop(view) - params.topMargin;
            }

            @Override
            public int getEnd() {
                // Full height with padding included; it exceeds getTotalSpace by both paddings.
                return layoutManager.getHeight();
            }

            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public int getTotalSpace() {
                // Space between the paddings: height 1000 with top padding 20 and bottom padding
                // 30 gives 950.
                return layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
            }
        };
    }

    public static OrientationHelper2 createHorizontalHelper(RecyclerView.LayoutManager lm) {
        return new OrientationHelper2(lm) {
            @Override
            public int getDecoratedEnd(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Same edge-plus-margin rule as the vertical helper, applied to the right edge.
                return layoutManager.getDecoratedRight(view) + params.rightMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedLeft(view) - params.leftMargin;
            }

            @Override
            public int getEnd() {
                return layoutManager.getWidth();
            }

            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingLeft();
            }

            @Override
            public int getTotalSpace() {
                return layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
            }
        };
    }

    private final Rect mTmpRect = new Rect();

    private OrientationHelper2(RecyclerView.LayoutManager lm) {
        this.layoutManager = lm;
    }

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedStart(View view);

    public abstract int getEnd();

    public abstract int getStartAfterPadding();

    public abstract int getTotalSpace();

}
