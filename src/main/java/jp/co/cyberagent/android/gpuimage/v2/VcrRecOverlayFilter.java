/*
 * Draws a recording overlay over a FilmFishEyeFilter: a red REC text layer and three resource
 * textures built in initHandles, plus a time text layer. setTime and onOutputSizeChanged queue
 * their work with runOnDraw, so textures are created and placed on a later draw pass rather than
 * on the calling thread. Every setTime rebuilds the time layer and moves the blink dot into or out
 * of the texture cache, depending on where the time falls within its second.
 */
package jp.co.cyberagent.android.gpuimage.v2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import com.jalralin.baseutils.utils.FontCache;

import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.model.Mat4Holder;
import jp.co.cyberagent.android.gpuimage.util.OverlayTextUtils;
import jp.co.cyberagent.android.gpuimage.VcrResourceIds;
import jp.co.cyberagent.android.gpuimage.OverlayFilterGroup;

public class VcrRecOverlayFilter extends OverlayFilterGroup {

    /**
     * Each holder is null until initHandles runs; timeLayer is replaced on every setTime.
     */
    private Mat4Holder recLayer;
    private Mat4Holder blinkLayer;
    private Mat4Holder timeLayer;
    private Mat4Holder topIcon, sideIcon;

    /**
     * Field initializers run after the superclass constructor, so context is already set by then.
     */
    private final Typeface osdTypeface = FontCache.getTypeface(context, "VCR_OSD_MONO.ttf");

    @Override
    protected void initPrograms() {
        addFilter(new FilmFishEyeFilter());
    }

    @Override
    protected void initHandles() {
        // The red REC text at size 30 is built once in initHandles(), not on every frame.
        recLayer = loadBitmap(OverlayTextUtils.createTextBitmap(30, "REC", osdTypeface, Color.parseColor("#FF0000")));
        topIcon = loadResourceTexture(VcrResourceIds.recTop);
        sideIcon = loadResourceTexture(VcrResourceIds.recSide);
        blinkLayer = loadResourceTexture(VcrResourceIds.blinkDot);
    }

    private void updateBlink(final float time) {
        // blinkLayer comes only from initHandles(). Unlike the status filter, it is never created
        // lazily.
        if (blinkLayer == null) {
            return;
        }
        // Only the fractional second matters: 3.8 gives 0.8, above 0.75, so the dot is removed;
        // 3.5 gives 0.5, so it is cached again.
        float percent = time % 1f / 1f;
        // Hidden during the last quarter of every second
        if (percent > 0.75f) {
            removeCachedTexture(blinkLayer.getMode());
        } else {
            cacheTexture(blinkLayer);
        }
    }

    /**
     * There is no check against the previous string, so a new bitmap and texture are built on
     * every call; the old texture is dropped from the cache first.
     */
    private void drawTime(final String time) {
        if (timeLayer != null) {
            removeCachedTexture(timeLayer.getMode());
        }
        // The frame size goes into OverlayTextUtils' static state, which the other overlay filters
        // also set, so it is refreshed here before the text is measured and placed.
        OverlayTextUtils.setFrameSize(mOutputWidth, mOutputHeight);
        Bitmap bitmap = drawText(time);
        timeLayer = loadBitmap(bitmap);
        float layerWidth = OverlayTextUtils.widthForHeight(bitmap.getWidth(), bitmap.getHeight(), 48f);
        OverlayTextUtils.placeLayer(timeLayer, layerWidth, 48f, 67f, 60f);
    }

    @Override
    public void setTime(final float time) {
        super.setTime(time);
        runOnDraw(new Runnable() {
            @Override
        public void run() {
        // Seconds become whole microseconds: 2.5 becomes 2,500,000, and the long cast drops any
        // fraction of a microsecond.
        drawTime(OverlayTextUtils.formatTime((long) (time * TimeUnit.SECONDS.toMicros(1))));
        updateBlink(time);
            }
        });
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        runOnDraw(new Runnable() {
            @Override
        public void run() {
        // The four layers from initHandles get fixed size and offset values, reapplied on every
        // size change.
        OverlayTextUtils.placeLayer(recLayer, 94f, 45f, 61f, 124f);
        OverlayTextUtils.placeLayer(topIcon, 109f, 47f, -61f, 72f);
        OverlayTextUtils.placeLayer(sideIcon, 226f, 148f, -51f, -91f);
        OverlayTextUtils.placeLayer(blinkLayer, 24f, 24f, 162f, 135f);
            }

        });
    }
}
