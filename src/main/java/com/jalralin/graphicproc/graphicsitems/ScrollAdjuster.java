package com.jalralin.graphicproc.graphicsitems;

/**
 * Told by GridItemView where its image has been scrolled and when it is pinched.
 */
public interface ScrollAdjuster {

    /** Horizontal scroll position as a fraction of the scroll range, 0 to 1. */
    void setScrollFraction(float fraction);

    void onScaleGesture();
}
