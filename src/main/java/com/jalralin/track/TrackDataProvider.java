package com.jalralin.track;

/**
 * The host that feeds TrackLayoutRv's adapter: the same calls as TimelineHost.
 */
public interface TrackDataProvider extends TimelineHost {
}
