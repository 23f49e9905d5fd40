package com.jalralin.instashot.compositor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps released framebuffer textures for reuse by size, so composing a frame does not create
 * new GL objects each time. Used on the GL thread.
 */
public class FrameBufferCache {
    private final List<GlTexture> free = new ArrayList<>();

    public FrameBufferCache(Context context) {
    }

    /**
     * A free texture of that size, or a new one.
     */
    public synchronized GlTexture obtain(int width, int height) {
        for (int i = 0; i < free.size(); i++) {
            GlTexture texture = free.get(i);
            if (texture.getWidth() == width && texture.getHeight() == height) {
                free.remove(i);
                return texture;
            }
        }
        GlTexture texture = new GlTexture();
        texture.init(null, width, height);
        texture.owner = this;
        return texture;
    }

    synchronized void recycle(GlTexture texture) {
        if (!free.contains(texture)) {
            free.add(texture);
        }
    }

    /**
     * Frees every kept texture.
     */
    public synchronized void clear() {
        for (GlTexture texture : free) {
            texture.destroy();
        }
        free.clear();
    }
}
