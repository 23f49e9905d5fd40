/*
 * Callback contract for a scrollable, zoomable timeline: scroll enabling and visible range, scroll
 * and zoom events, and playback state.
 */
package com.jalralin.track;

public interface TrackScrollCallback {
    boolean canScroll();
    int[] getVisibleRange();
    void setScrollEnabled(boolean enabled);

    void onTimelineScrolled(int distance, int totalDistance);
    void onScrollStart();
    void onScrollEnd();

    void onZoomChanged(float zoomLevel);
    boolean isZooming();
    boolean isPlaying();
    void onScrollStop();
}
