/*
 * Maps a RecyclerView LayoutManager's geometry onto a single scroll axis, so calling code can
 * measure padding, size and child positions with the same calls whichever way the list runs. Two
 * factories return anonymous subclasses. The horizontal one reads left and right padding, width
 * and decorated left and width. The vertical one reads the top and bottom equivalents. Decorated
 * child sizes add the child's margins, and the decorated start is moved back by the leading
 * margin, so start plus size covers the whole slot a child takes. Every child passed in must carry
 * RecyclerView.LayoutParams, because both child methods cast to that type.
 */
package com.jalralin.track.seekbar;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The constructor is private, so the only subclasses are the anonymous ones built by the factories
 * below.
 */
public abstract class LayoutAxisHelper {
    /**
     * Shared by both axis variants, which read all their measurements from it each time they are
     * called rather than caching values.
     */
    final protected RecyclerView.LayoutManager layoutManager;

    @NonNull
    public static LayoutAxisHelper horizontal(@NonNull RecyclerView.LayoutManager layoutManager) {
        return new LayoutAxisHelper(layoutManager) {
            @Override
            public int getStartPadding() {
                return this.layoutManager.getPaddingLeft();
            }

            @Override
            public int getSize() {
                return this.layoutManager.getWidth();
            }

            @Override
            public int getContentSize() {
                // Space left for children after padding, for example a width of 1080 with left
                // padding 20 and right padding 40 gives 1020.
                return this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft()
                        - this.layoutManager.getPaddingRight();
            }

            @Override
            public int getDecoratedSize(@NonNull View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Measured width already includes item decoration insets, and the margins are
                // added on top, so a 100-wide child with 8 on each side reports 116.
                return this.layoutManager.getDecoratedMeasuredWidth(view) + lp.leftMargin
                        + lp.rightMargin;
            }

            @Override
            public int getDecoratedStart(@NonNull View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Subtracting the left margin puts the start at the outer edge of the margin,
                // which matches the margin-inclusive size from getDecoratedSize.
                return this.layoutManager.getDecoratedLeft(view) - lp.leftMargin;
            }

        };
    }

    @NonNull
    public static LayoutAxisHelper vertical(@NonNull RecyclerView.LayoutManager layoutManager) {
        return new LayoutAxisHelper(layoutManager) {
            @Override
            public int getStartPadding() {
                return this.layoutManager.getPaddingTop();
            }

            @Override
            public int getSize() {
                return this.layoutManager.getHeight();
            }

            @Override
            public int getContentSize() {
                return this.layoutManager.getHeight() - this.layoutManager.getPaddingTop()
                        - this.layoutManager.getPaddingBottom();
            }

            @Override
            public int getDecoratedSize(@NonNull View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Vertical counterpart of the width sum: decorated measured height plus top and
                // bottom margins.
                return this.layoutManager.getDecoratedMeasuredHeight(view) + lp.topMargin
                        + lp.bottomMargin;
            }

            @Override
            public int getDecoratedStart(@NonNull View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The decorated top moved up by the top margin, the vertical match for
                // getDecoratedStart in the horizontal variant.
                return this.layoutManager.getDecoratedTop(view) - lp.topMargin;
            }

        };
    }


    private LayoutAxisHelper(RecyclerView.LayoutManager layoutManager) {
        new Rect();
        this.layoutManager = layoutManager;
    }

    public abstract int getSize();

    public abstract int getDecoratedSize(@NonNull View child);

    public abstract int getStartPadding();

    public abstract int getDecoratedStart(@NonNull View child);

    public abstract int getContentSize();

}
