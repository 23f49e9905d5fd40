/*
 * Stand-in for the engine's native frame grabber: takes its frames from the FFmpeg thumbnailer's
 * stand-in (FfmpegThumbnailUtil), full size.
 */
package com.jalralin.instashot.renderer;

import android.graphics.Bitmap;

import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;

public class FrameGrabber {
    private final FfmpegThumbnailUtil thumbnailer = new FfmpegThumbnailUtil();

    public FrameGrabber(String path) {
        thumbnailer.setDataSource(path, 0, 0, false);
    }

    /** The frame at timeUs, or null when the file could not be read. */
    public Bitmap getFrame(long timeUs) {
        return thumbnailer.getFrameAtTime(timeUs, false).bitmap;
    }

    public void release() {
        thumbnailer.release();
    }
}
