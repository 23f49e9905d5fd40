package com.jalralin.extractVideo;

import android.opengl.GLES30;

/**
 * Stand-in for the native "nativewindow" library that ExtractMpegFrames loads: its readPixel reads
 * the current framebuffer into the bound pixel pack buffer, at the given byte offset.
 */
final class NativeWindow {
    private NativeWindow() {
    }

    static void readPixel(int x, int y, int width, int height, int format, int type, int offset) {
        GLES30.glReadPixels(x, y, width, height, format, type, offset);
    }
}
