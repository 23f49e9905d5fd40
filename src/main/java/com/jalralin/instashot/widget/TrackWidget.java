package com.jalralin.instashot.widget;

import android.graphics.Canvas;

/**
 * Something a track view draws on top of its background (waveform, markers, time ruler...).
 */
public interface TrackWidget {

    void draw(Canvas canvas);
}
