package com.jalralin.instashot.compositor;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;

/**
 * Turns the decoded frames of a clip (and of the next one during a transition) into a
 * CompositeRequest: each surface's OES texture is drawn into a 2D texture of the composite size,
 * taken from the FrameBufferCache. Runs on the GL thread.
 */
public class FrameCompositor {
    private final int width;
    private final int height;
    private final FrameBufferCache cache;
    private TextureRenderer renderer;
    private final float[] transform = new float[16];

    public FrameCompositor(int width, int height, FrameBufferCache cache) {
        this.width = width;
        this.height = height;
        this.cache = cache;
    }

    public CompositeRequest createRequest(SurfaceHolder first, SurfaceHolder second, long timestamp, float progress) {
        CompositeRequest request = new CompositeRequest();
        request.timestamp = timestamp;
        request.progress = progress;
        request.primaryLayer = createLayer(first);
        request.secondaryLayer = createLayer(second);
        return request;
    }

    private CompositeLayer createLayer(SurfaceHolder holder) {
        if (holder == null || holder.getSurfaceTexture() == null) {
            return null;
        }
        if (renderer == null) {
            renderer = new TextureRenderer();
            renderer.init();
        }
        CompositeLayer layer = new CompositeLayer();
        Object tag = holder.getTag();
        if (tag instanceof VideoClipProperty && ((VideoClipProperty) tag).mData instanceof MediaClip) {
            layer.clip = (MediaClip) ((VideoClipProperty) tag).mData;
        }
        layer.texture = cache.obtain(width, height);
        holder.getSurfaceTexture().getTransformMatrix(transform);
        renderer.setTextureTransformMatrix(transform);
        renderer.setOutputSize(width, height);
        renderer.drawFrame(holder.getTextureId(), layer.texture.getFrameBufferId());
        return layer;
    }

    public void release() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }
}
