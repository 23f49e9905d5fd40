/*
 * Creates an offscreen render target for OpenGL ES 2.0: a framebuffer whose color attachment is a
 * new, empty RGBA texture. Calls need a current GL context on the calling thread.
 */
package com.jalralin.instashot.util;

import android.opengl.GLES20;

public class FramebufferUtils {
    public static int[] createFramebuffer(int textureWidth, int textureHeight, boolean mipmap) {
        // One array slot serves both generated ids, so the framebuffer id is read out before the
        // texture is generated.
        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        int frameBuffer = fbo[0];
        GLES20.glGenTextures(1, fbo, 0);
        int result = fbo[0];
        attachTexture(frameBuffer, result, textureWidth, textureHeight, mipmap);
        // Index 0 holds the framebuffer id and index 1 the texture id.
        return new int[] {frameBuffer, result};
    }

    public static void attachTexture(int frameBuffer, int texture, int textureWidth, int textureHeight, boolean mipmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Null data allocates storage of the given size without uploading pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, textureWidth, textureHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        if (mipmap) {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        } else {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        }
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        // Both bindings are reset to 0, so the framebuffer must be bound again before drawing into
        // it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
