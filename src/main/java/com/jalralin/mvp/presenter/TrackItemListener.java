/*
 * Implements TimelineMarker and only stores the VideoEditPresenter passed to its constructor.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.track.TimelineMarker;

public final class TrackItemListener implements TimelineMarker {

    private final VideoEditPresenter presenter;

    public TrackItemListener(VideoEditPresenter presenter) {
        this.presenter = presenter;
    }

}
