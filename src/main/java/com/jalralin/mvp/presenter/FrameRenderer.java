/*
 * Renders the current frame of a surface-backed video clip into an offscreen GL framebuffer and
 * reads it back as an ARGB_8888 bitmap. renderFrame builds a one-shot renderer and framebuffer
 * sized to the clip's video width and height. It applies the surface texture's transform plus a
 * flip-and-rotate MVP matrix, draws once, then frees both. The bitmap is captured inside the
 * renderer's onFrameDrawn callback and handed back through the mBitmap field.
 */
package com.jalralin.mvp.presenter;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.instashot.compositor.TextureRenderer;
import com.jalralin.instashot.compositor.GlTexture;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

class FrameRenderer {
    /**
     * Written only by onFrameDrawn and returned by renderFrame. It keeps the last captured bitmap
     * and can be null when BitmapUtils.createBitmap returned null.
     */
    private Bitmap mBitmap;

    private TextureRenderer createRenderer(final int width, final int height) {
        TextureRenderer renderer = new TextureRenderer() {
            @Override
            public void onFrameDrawn(int outputWidth, int outputHeight) {
                super.onFrameDrawn(outputWidth, outputHeight);
                // The capture uses the width and height passed to createRenderer, not the
                // outputWidth and outputHeight reported by the callback.
                mBitmap = createBitmap(width, height);
            }
        };
        renderer.init();
        renderer.setOutputSize(width, height);
        return renderer;
    }

    private GlTexture createFrameBuffer(int width, int height) {
        GlTexture frameBuffer = new GlTexture();
        frameBuffer.init(null, width, height);
        return frameBuffer;
    }

    private Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            // The bitmap is filled right after the renderer draws, because this runs from
            // onFrameDrawn.
            GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);
        }
        return bitmap;
    }

    Bitmap renderFrame(SurfaceHolder surfaceHolder) {
        VideoClipProperty property = (VideoClipProperty) surfaceHolder.getTag();
        VideoClip2 clip2 = (VideoClip2) property.mData;

        float[] oesTextureMatrix = new float[16];
        float[] textureMatrix = buildTransformMatrix(clip2);

        int width = clip2.getVideoFileInfo().getVideoWidth();
        int height = clip2.getVideoFileInfo().getVideoHeight();
        TextureRenderer renderer = createRenderer(width, height);
        GlTexture frameBuffer = createFrameBuffer(width, height);

        // The surface texture supplies the per-frame texture-coordinate transform. The
        // clip-specific orientation goes separately into the MVP matrix.
        surfaceHolder.getSurfaceTexture().getTransformMatrix(oesTextureMatrix);
        renderer.setTextureTransformMatrix(oesTextureMatrix);
        renderer.setMvpMatrix(textureMatrix);
        renderer.drawFrame(surfaceHolder.getTextureId(), frameBuffer.getFrameBufferId());

        // Both GL objects live for this one draw only. The bitmap captured during drawFrame
        // outlives them.
        frameBuffer.destroy();
        renderer.release();
        return mBitmap;
    }

    private float[] buildTransformMatrix(VideoClip2 clip2) {
        float[] textureMatrix = new float[16];
        MatrixUtils.setIdentity(textureMatrix);
        MatrixUtils.rotate(textureMatrix, 180.0F, 0.0F, 0.0F, 1.0F);
        // flip x
        MatrixUtils.scale(textureMatrix, -1.0F, 1.0F, 1.0F);
        // Matrix.rotateM post-multiplies a rotation about the negative z axis, so a rotation of 90
        // turns the image opposite to a +90 turn about +z. A rotation of 0 keeps only the
        // rotate-and-flip.
        if (clip2.getVideoFileInfo().getVideoRotation() != 0) {
            Matrix.rotateM(textureMatrix, 0, clip2.getVideoFileInfo().getVideoRotation(), 0.0F, 0.0F, -1.0F);
        }

        return textureMatrix;
    }
}
