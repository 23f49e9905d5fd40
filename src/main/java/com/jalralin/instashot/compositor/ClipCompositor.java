/*
 * render runs a fixed order of steps. It filters the primary and secondary layers, frees the
 * chains of clips no longer shown, clears the output, draws the transition or the alpha blend, and
 * then releases the intermediate textures. Three things persist between frames: the per-clip
 * filter chains, keyed by clip identity; one transition filter cached by type; and one renderer
 * created on the first frame. release destroys all of them and must run on the GL thread.
 */
package com.jalralin.instashot.compositor;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.AudioSettings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.IdentityHashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.ClipFilterGroup;
import jp.co.cyberagent.android.gpuimage.model.EffectProperty;
import jp.co.cyberagent.android.gpuimage.transition.BlurZoomTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.ColorFadeTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.ColorFlashTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.CrossDissolveTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.GPUImageTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.GlitchNoiseTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.GlitchVhsTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.MosaicTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.MoveTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.ScanTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.SlideTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.SpinTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.WipeTransitionFilter;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Composes a CompositeRequest into one texture of the output size. Each layer is drawn through
 * its clip's filter chain (ClipFilterGroup), set from the clip's FilterProperty and the request's
 * effect; then the primary layer, and during a transition the secondary one, go through the
 * transition filter that the primary clip's transition type names, or the secondary layer is
 * blended over the primary by the transition progress when the type names none. Layers given as
 * bitmaps are uploaded first. Runs on the GL thread.
 */
public class ClipCompositor {
    /**
     * A full-screen quad in clip-space coordinates, in triangle-strip order.
     */
    private static final float[] CUBE = {-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
    private final Context context;
    private final FrameBufferCache cache;
    private final FloatBuffer cubeBuffer = floatBuffer(CUBE);
    /**
     * Texture coordinates for no rotation, flipped vertically by the last argument. They are
     * paired with CUBE when a layer is filtered.
     */
    private final FloatBuffer textureBuffer = floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    /** The filter chain of each clip on screen. */
    private Map<MediaClip, ClipFilterGroup> clipFilters = new IdentityHashMap<>();
    /**
     * Cached together with transitionType, and replaced only when the primary clip's transition
     * type changes.
     */
    private GPUImageTransitionFilter transitionFilter;
    private int transitionType;
    private TextureRenderer renderer;
    private int mode;
    private int outputWidth;
    private int outputHeight;

    public ClipCompositor(Context context, FrameBufferCache cache) {
        this.context = context;
        this.cache = cache;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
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
        // Without a primary layer, or before setOutputSize has given a positive size, the caller
        // gets null and nothing is drawn.
        if (request == null || request.primaryLayer == null || outputWidth <= 0 || outputHeight <= 0) {
            return null;
        }
        // The renderer is built on the first frame, which means it is built on the thread that
        // renders.
        if (renderer == null) {
            renderer = new TextureRenderer(false);
            renderer.init();
        }
        // A request without an EffectProperty is drawn with a default one, so every chain gets an
        // effect.
        EffectProperty effect = request.effectProperty instanceof EffectProperty
                ? (EffectProperty) request.effectProperty : new EffectProperty();
        // This frame's chains are collected into a fresh map. A chain is reused when the same clip
        // object shows again, matched by identity, not by equals.
        Map<MediaClip, ClipFilterGroup> shown = new IdentityHashMap<>();
        GlTexture first = filterLayer(request.primaryLayer, effect, shown);
        GlTexture second = request.secondaryLayer != null ? filterLayer(request.secondaryLayer, effect, shown) : null;
        // The chains of clips that left the screen are freed.
        for (Map.Entry<MediaClip, ClipFilterGroup> entry : clipFilters.entrySet()) {
            // A chain is destroyed when its clip is missing from shown or maps to another chain.
            // Reused chains are the same object, so they survive.
            if (shown.get(entry.getKey()) != entry.getValue()) {
                entry.getValue().destroy();
            }
        }
        // From here on clipFilters holds only this frame's chains.
        clipFilters = shown;
        // The output texture is taken from the cache and returned unreleased.
        GlTexture output = cache.obtain(outputWidth, outputHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output.getFrameBufferId());
        GLES20.glClearColor(0F, 0F, 0F, 1F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        renderer.setOutputSize(outputWidth, outputHeight);
        // Progress is clamped to 0..1; for example 1.3 draws as 1 and -0.2 draws as 0.
        float progress = Math.max(0F, Math.min(1F, request.progress));
        // A transition filter is used only when both layers produced a picture; a single layer is
        // drawn plainly.
        GPUImageTransitionFilter transition = first != null && second != null
                ? transitionFilter(request.primaryLayer.clip) : null;
        if (transition != null) {
            transition.onOutputSizeChanged(outputWidth, outputHeight);
            // The transition info duration is divided by 1e6, so 500000 becomes 0.5F.
            transition.setDuration(request.primaryLayer.clip.getTransitionInfo().getDuration() / 1E6F);
            transition.setTextures(first.getTextureId(), second.getTextureId());
            transition.setProgress(progress);
            transition.draw(output.getFrameBufferId(), false);
        } else {
            // Without a transition filter the primary is drawn opaque and the secondary over it
            // with alpha equal to progress. For example, at 0.25 a quarter of the incoming layer
            // shows.
            drawLayer(first, output, 1.0F);
            drawLayer(second, output, progress);
        }
        // The filtered intermediates are handed back after compositing; each layer's own texture
        // is kept.
        releaseFiltered(request.primaryLayer, first);
        releaseFiltered(request.secondaryLayer, second);
        return output;
    }

    /**
     * The layer's picture through its clip's filter chain, set from the clip's filter and the
     * effect; the picture itself when the layer has no clip.
     */
    private GlTexture filterLayer(CompositeLayer layer, EffectProperty effect, Map<MediaClip, ClipFilterGroup> shown) {
        // A bitmap is uploaded only once. The texture is stored on the layer, so a later render of
        // the same layer reuses it.
        if (layer.texture == null && layer.bitmap != null) {
            layer.texture = new GlTexture();
            layer.texture.init(layer.bitmap, 0, 0);
        }
        // Without a clip the picture is returned as it is, and releaseFiltered then recognises it
        // and does not release it.
        if (layer.texture == null || layer.clip == null) {
            return layer.texture;
        }
        ClipFilterGroup filter = clipFilters.get(layer.clip);
        // A clip seen for the first time gets a new chain.
        if (filter == null) {
            filter = new ClipFilterGroup();
            filter.init();
        }
        // Putting the chain into shown is what keeps it from being destroyed by render's cleanup.
        shown.put(layer.clip, filter);
        // Properties are set again on every frame, so a change to the clip's filter shows on the
        // next frame.
        filter.setFilterProperty(context, layer.clip.getFilterProperty());
        filter.setEffectProperty(context, effect);
        int width = layer.texture.getWidth();
        int height = layer.texture.getHeight();
        // The chain is resized only when the layer's texture size changes.
        if (filter.getOutputWidth() != width || filter.getOutputHeight() != height) {
            filter.onOutputSizeChanged(width, height);
        }
        // The layer is filtered at its own size, not the output size, into a cached texture that
        // render releases afterwards.
        GlTexture filtered = cache.obtain(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, filtered.getFrameBufferId());
        GLES20.glViewport(0, 0, width, height);
        filter.setFrameTexture(layer.texture.getTextureId());
        filter.onDraw(layer.texture.getTextureId(), cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return filtered;
    }

    private static void releaseFiltered(CompositeLayer layer, GlTexture filtered) {
        // Only a texture made by filterLayer is released; for a layer without a clip, filtered is
        // layer.texture itself and stays.
        if (filtered != null && filtered != layer.texture) {
            filtered.release();
        }
    }

    /**
     * The filter of the clip's transition type, kept while the type stays; null for none.
     */
    private GPUImageTransitionFilter transitionFilter(MediaClip clip) {
        // A clip without transition info counts as type 0.
        AudioSettings transition = clip != null ? clip.getTransitionInfo() : null;
        int type = transition != null ? transition.getType() : 0;
        // Changing type destroys the old filter first. Type 0 and unknown types leave
        // transitionFilter null, so render blends instead.
        if (type != transitionType) {
            if (transitionFilter != null) {
                transitionFilter.destroy();
            }
            transitionFilter = createTransitionFilter(type);
            transitionType = type;
        }
        return transitionFilter;
    }

    /**
     * The transition filter of each transition type of the transition list; 0 and unknown types
     * have none.
     */
    private static GPUImageTransitionFilter createTransitionFilter(int type) {
        switch (type) {
            case 1:
                return new CrossDissolveTransitionFilter();
            case 2:
                return new ColorFlashTransitionFilter();
            case 3:
                return new ColorFadeTransitionFilter(Color.BLACK);
            case 4:
                return new BlurZoomTransitionFilter(0);
            case 5:
                return new SlideTransitionFilter(0);
            case 6:
                return new MoveTransitionFilter(0);
            case 7:
                return new WipeTransitionFilter(0);
            case 8:
                return new SpinTransitionFilter(0);
            case 9:
                return new ScanTransitionFilter(0);
            case 10:
                return new MosaicTransitionFilter();
            case 11:
                return new GlitchVhsTransitionFilter();
            case 12:
                return new GlitchNoiseTransitionFilter();
            default:
                return null;
        }
    }

    private void drawLayer(GlTexture texture, GlTexture output, float alpha) {
        if (texture == null) {
            return;
        }
        // Alpha is reset to 1 after each draw, so the next draw starts opaque.
        renderer.setAlpha(alpha);
        renderer.drawFrame(texture.getTextureId(), output.getFrameBufferId());
        renderer.setAlpha(1.0F);
    }

    /**
     * Frees the renderer, every chain and the transition filter, all of which hold GL objects.
     * Resetting transitionType means the next render builds a filter again for any non-zero type.
     */
    public void release() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        for (ClipFilterGroup filter : clipFilters.values()) {
            filter.destroy();
        }
        clipFilters.clear();
        if (transitionFilter != null) {
            transitionFilter.destroy();
            transitionFilter = null;
            transitionType = 0;
        }
    }
}
