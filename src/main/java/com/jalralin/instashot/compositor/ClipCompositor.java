package com.jalralin.instashot.compositor;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Composes a CompositeRequest into one texture of the output size: the primary layer, then the
 * secondary layer blended over it by the transition progress. Layers given as bitmaps are
 * uploaded first. Runs on the GL thread.
 */
public class ClipCompositor {
    private final FrameBufferCache cache;
    private TextureRenderer renderer;
    private int mode;
    private int outputWidth;
    private int outputHeight;

    public ClipCompositor(Context context, FrameBufferCache cache) {
        this.cache = cache;
    }

    /**
     * The composite mode the player is in (kept for the composition of later frames).
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public GlTexture render(CompositeRequest request) {
        if (request == null || request.primaryLayer == null || outputWidth <= 0 || outputHeight <= 0) {
            return null;
        }
        if (renderer == null) {
            renderer = new TextureRenderer(false);
            renderer.init();
        }
        GlTexture output = cache.obtain(outputWidth, outputHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output.getFrameBufferId());
        GLES20.glClearColor(0F, 0F, 0F, 1F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        renderer.setOutputSize(outputWidth, outputHeight);
        drawLayer(request.primaryLayer, output, 1.0F);
        if (request.secondaryLayer != null) {
            drawLayer(request.secondaryLayer, output, Math.max(0F, Math.min(1F, request.progress)));
        }
        return output;
    }

    private void drawLayer(CompositeLayer layer, GlTexture output, float alpha) {
        if (layer.texture == null && layer.bitmap != null) {
            layer.texture = new GlTexture();
            layer.texture.init(layer.bitmap, 0, 0);
        }
        if (layer.texture == null) {
            return;
        }
        renderer.setAlpha(alpha);
        renderer.drawFrame(layer.texture.getTextureId(), output.getFrameBufferId());
        renderer.setAlpha(1.0F);
    }

    public void release() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }
}
