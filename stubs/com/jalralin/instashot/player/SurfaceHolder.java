package com.jalralin.instashot.player;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for the video engine's surface holder. The native engine decodes each clip into an
 * OES texture behind a SurfaceTexture owned by this holder. The stand-in decodes nothing, so it
 * has no texture: getSurfaceTexture() is null and no frame is ever available. It keeps the tag
 * (the clip's VideoClipProperty) the player attaches to it.
 */
public class SurfaceHolder {
    private final RenderExecutor executor;
    private Object tag;
    private int acquireCount;

    public SurfaceHolder(RenderExecutor executor) {
        this.executor = executor;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    public int getTextureId() {
        return -1;
    }

    public boolean isFrameAvailable() {
        return false;
    }

    public void updateTexImage() {
    }

    public synchronized void acquireFrame() {
        acquireCount++;
    }

    public synchronized void releaseFrame() {
        if (acquireCount > 0) {
            acquireCount--;
        }
    }
}
