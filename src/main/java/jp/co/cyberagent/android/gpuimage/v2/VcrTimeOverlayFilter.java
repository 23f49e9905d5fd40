/*
 * Draws a time overlay over a FilmCassetteFilter: five resource icons from initHandles, placed
 * again on each output size change, plus a time text layer rebuilt on every setTime. The left icon
 * doubles as the blinking element, added to or removed from the texture cache according to the
 * fractional second. Both setTime and onOutputSizeChanged queue their work with runOnDraw.
 */
package jp.co.cyberagent.android.gpuimage.v2;

import android.graphics.Bitmap;

import com.jalralin.baseutils.utils.FontCache;

import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.model.Mat4Holder;
import jp.co.cyberagent.android.gpuimage.util.OverlayTextUtils;
import jp.co.cyberagent.android.gpuimage.VcrResourceIds;
import jp.co.cyberagent.android.gpuimage.OverlayFilterGroup;

public class VcrTimeOverlayFilter extends OverlayFilterGroup {
    private Mat4Holder timeLayer;
    private Mat4Holder topLeftIcon, topRightIcon, leftIcon, rightIcon, bottomRightIcon;

    /**
     * The returned Typeface is not kept; only the FontCache lookup happens here.
     */
    public VcrTimeOverlayFilter() {
        // Preload the OSD font
        FontCache.getTypeface(context, "VCR_OSD_MONO.ttf");
    }

    @Override
    protected void initPrograms() {
        addFilter(new FilmCassetteFilter());
    }

    @Override
    protected void initHandles() {
        topLeftIcon = loadResourceTexture(VcrResourceIds.timeTopLeft);
        topRightIcon = loadResourceTexture(VcrResourceIds.timeTopRight);
        leftIcon = loadResourceTexture(VcrResourceIds.timeLeft);
        rightIcon = loadResourceTexture(VcrResourceIds.timeRight);
        bottomRightIcon = loadResourceTexture(VcrResourceIds.timeBottomRight);
    }

    private void updateBlink(final float time) {
        // leftIcon is assigned only in initHandles(); until then there is nothing to toggle.
        if (leftIcon == null) {
            return;
        }
        // 7.25 gives 0.25, so the icon stays cached; 7.9 gives 0.9, so it is removed until the
        // next second begins.
        float percent = time % 1f / 1f;
        // Hidden during the last quarter of every second
        if (percent > 0.75f) {
            // Removing leftIcon hides one of the fixed layout icons rather than a separate dot
            // layer.
            removeCachedTexture(leftIcon.getMode());
        } else {
            cacheTexture(leftIcon);
        }
    }

    private void drawTime(final String time) {
        // The previous layer's getMode() goes to removeCachedTexture before the field is
        // overwritten, because the old reference is lost once timeLayer is reassigned.
        if (timeLayer != null) {
            removeCachedTexture(timeLayer.getMode());
        }
        OverlayTextUtils.setFrameSize(mOutputWidth, mOutputHeight);
        Bitmap bitmap = drawText(time);
        timeLayer = loadBitmap(bitmap);
        float layerWidth = OverlayTextUtils.widthForHeight(bitmap.getWidth(), bitmap.getHeight(), 48f);
        OverlayTextUtils.placeLayer(timeLayer, layerWidth, 48f, -62f, 173f);
    }

    @Override
    public void setTime(final float time) {
        super.setTime(time);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
        // There is no repeat check, so each call rebuilds the time texture even when the formatted
        // text is unchanged.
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
        // Each icon gets fixed size and offset values, reapplied on every size change.
        OverlayTextUtils.placeLayer(topLeftIcon, 118f, 42f, -66f, 117f);
        OverlayTextUtils.placeLayer(topRightIcon, 205f, 42f, -66f, 66f);
        OverlayTextUtils.placeLayer(leftIcon, 21f, 38f, -205f, 123f);
        OverlayTextUtils.placeLayer(rightIcon, 170f, 89f, 66f, 64f);
        OverlayTextUtils.placeLayer(bottomRightIcon, 410f, 106f, -64f, -82f);
            }

        });
    }
}
