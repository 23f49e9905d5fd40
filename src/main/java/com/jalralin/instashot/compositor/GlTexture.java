/*
 * Pairs one GL texture with a framebuffer attached to it, so a renderer can draw into the texture
 * by binding getFrameBufferId and later sample the result through getTextureId. init must run
 * before use; until then, and after destroy, both ids are -1. release sends the object back to its
 * cache when owner is set and frees it otherwise.
 */
package com.jalralin.instashot.compositor;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A 2D RGBA texture with a framebuffer drawing into it. One taken from a FrameBufferCache goes
 * back to it on release(); destroy() frees the GL objects. GL calls need the GL thread.
 */
public class GlTexture {
    /**
     * -1 means no GL object exists. destroy checks for it, so a second destroy deletes nothing.
     */
    private int textureId = -1;
    private int frameBufferId = -1;
    private int width;
    private int height;
    /**
     * FrameBufferCache.obtain sets this only on textures it creates. While it is null, release
     * destroys the texture instead of recycling it.
     */
    FrameBufferCache owner;

    /**
     * Creates the texture, filled from bitmap when given (else empty, width x height), and its
     * framebuffer.
     */
    public void init(Bitmap bitmap, int width, int height) {
        // A bitmap's own size overrides the passed size, so getWidth and getHeight report what was
        // uploaded. FrameBufferCache matches free textures on these values.
        this.width = bitmap != null ? bitmap.getWidth() : width;
        this.height = bitmap != null ? bitmap.getHeight() : height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Linear filtering without mipmaps, together with clamp-to-edge wrapping, keeps a texture
        // of any size, including non-power-of-two sizes, complete under GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            // A null pixel pointer only allocates width x height RGBA storage. The contents stay
            // undefined until something draws into them.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // Both bindings are reset to 0, so later GL calls cannot change this texture or
        // framebuffer by accident.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public int getTextureId() {
        return textureId;
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Once the texture is recycled, obtain may hand it out again, so the caller must not keep
     * using it.
     */
    public void release() {
        if (owner != null) {
            owner.recycle(this);
        } else {
            destroy();
        }
    }

    public void destroy() {
        if (frameBufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            frameBufferId = -1;
        }
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }
}
