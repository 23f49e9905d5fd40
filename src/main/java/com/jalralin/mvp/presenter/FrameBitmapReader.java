package com.jalralin.mvp.presenter;

import android.graphics.Bitmap;

import com.jalralin.instashot.player.SurfaceHolder;

/**
 * Reads the current frame of a clip's surface into a Bitmap: FrameRenderer's renderFrame under
 * the name VideoPlayer calls. Runs on the GL thread.
 */
class FrameBitmapReader extends FrameRenderer {
    Bitmap read(SurfaceHolder surfaceHolder) {
        return renderFrame(surfaceHolder);
    }
}
