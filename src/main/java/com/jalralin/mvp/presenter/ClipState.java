/*
 * Plain holder pairing a media clip with its index and a position in microseconds.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.MediaClip;

public class ClipState {
    public MediaClip clip;
    public int clipIndex;
    public long positionUs;
}
