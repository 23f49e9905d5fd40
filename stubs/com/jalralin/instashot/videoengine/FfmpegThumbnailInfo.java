package com.jalralin.instashot.videoengine;

import android.graphics.Bitmap;

/**
 * Stand-in for the FFmpeg thumbnailer's result: the frame and the time (microseconds) it was
 * taken at.
 */
public class FfmpegThumbnailInfo {
    public Bitmap bitmap;
    public long realTimeStamp;

    public FfmpegThumbnailInfo(Bitmap bitmap, long realTimeStamp) {
        this.bitmap = bitmap;
        this.realTimeStamp = realTimeStamp;
    }
}
