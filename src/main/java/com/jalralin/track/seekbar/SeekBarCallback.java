package com.jalralin.track.seekbar;

import com.jalralin.track.layouts.ViewDrawableCallback;

/**
 * Redraws the seek bar when one of its handle drawables changes.
 */
public class SeekBarCallback extends ViewDrawableCallback {

    public SeekBarCallback(TimelineSeekBar seekBar) {
        super(seekBar);
    }
}
