package com.jalralin.extractVideo;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.jalralin.instashot.common.MediaClip;

/**
 * Stand-in for the GL frame reader ExtractMpegFrames decodes into: the decoder's output surface
 * (a SurfaceTexture) whose frames the GL renderer turns into bitmaps. Without a GL context this
 * stand-in hands the decoder a surface, waits for each frame to arrive, and renders nothing.
 */
class TextureFrameExtractor implements SurfaceTexture.OnFrameAvailableListener {
    private final Object frameLock = new Object();
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private boolean frameAvailable;

    TextureFrameExtractor(int width, int height, int levels, int quality) {
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setDefaultBufferSize(Math.max(1, width >> levels), Math.max(1, height >> levels));
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    Surface getInputSurface() {
        return surface;
    }

    /** Waits up to 2.5 s for the decoder to post the next frame. */
    void awaitFrame() {
        synchronized (frameLock) {
            long end = System.currentTimeMillis() + 2500;
            while (!frameAvailable && System.currentTimeMillis() < end) {
                try {
                    frameLock.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            frameAvailable = false;
        }
    }

    void renderFrame(MediaClip clip, long presentationTimeUs, int kind) {
        // No GL context: the frame is not drawn into a bitmap.
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    void release() {
        surface.release();
        surfaceTexture.release();
    }
}
