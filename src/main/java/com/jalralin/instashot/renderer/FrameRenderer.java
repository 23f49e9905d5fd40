package com.jalralin.instashot.renderer;

import com.jalralin.instashot.compositor.TextureRenderer;

/**
 * Draws the player's composed frame (a 2D texture) over the whole current surface.
 */
public class FrameRenderer {
    private TextureRenderer renderer;

    public void init() {
        renderer = new TextureRenderer(false);
        renderer.init();
    }

    public void setOutputSize(int width, int height) {
        renderer.setOutputSize(width, height);
    }

    public void draw(int textureId) {
        renderer.drawFrame(textureId, 0);
    }
}
