/*
 * Holds one public TrackView reference supplied at construction.
 */
package com.jalralin.event;

import com.jalralin.track.TrackView;

public class TrackViewHolder {
    public TrackView trackView;

    public TrackViewHolder(TrackView trackView) {
        this.trackView = trackView;
    }
}
