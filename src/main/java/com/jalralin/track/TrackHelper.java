package com.jalralin.track;

/**
 * Entry point to the timeline metrics for the track views.
 */
public class TrackHelper {

    /**
     * The time-to-pixel service, config.TimelineLayout.
     */
    public static class TimelineLayout extends com.jalralin.track.config.TimelineLayout {
    }
}
