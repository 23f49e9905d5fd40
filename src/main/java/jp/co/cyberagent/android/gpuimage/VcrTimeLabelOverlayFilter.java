package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;
import android.graphics.Typeface;

import com.jalralin.baseutils.utils.FontCache;

import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.model.Mat4Holder;
import jp.co.cyberagent.android.gpuimage.util.OverlayTextUtils;
import jp.co.cyberagent.android.gpuimage.v2.FilmCassetteFilter;

/**
 * Overlay built from sprites, plus a running time label drawn in the VCR_OSD_MONO.ttf typeface.
 */
public class VcrTimeLabelOverlayFilter extends OverlayFilterGroup {
    private Mat4Holder topRightIcon;
    private Mat4Holder topLeftIcon;
    private final Typeface osdTypeface;

    private Mat4Holder leftIcon;
    private Mat4Holder rightIcon;
    private Mat4Holder bottomRightIcon;
    private Mat4Holder timeLayer;

    public VcrTimeLabelOverlayFilter() {
        this.osdTypeface = FontCache.getTypeface(this.context, "VCR_OSD_MONO.ttf");
    }

    @Override
    protected void initPrograms() {
        addFilter(new FilmCassetteFilter());
    }

    @Override
    protected void initHandles() {
        this.topLeftIcon = loadResourceTexture(VcrResourceIds.timeTopLeft);
        this.topRightIcon = loadResourceTexture(VcrResourceIds.timeTopRight);
        this.leftIcon = loadResourceTexture(VcrResourceIds.timeLeft);
        this.rightIcon = loadResourceTexture(VcrResourceIds.timeRight);
        this.bottomRightIcon = loadResourceTexture(VcrResourceIds.timeBottomRight);
    }

    // Toggles the sprite on the fractional part of each second
    private void updateBlink(float time) {
        // leftIcon is only assigned in initHandles(), so nothing is toggled before then.
        if (this.leftIcon == null) {
            return;
        }
        // Dividing by 1.0 changes nothing, so this tests the fractional second. At 3.8 s the
        // fraction is 0.8, so leftIcon goes to removeCachedTexture(...) for the last quarter of
        // each second, and cacheTexture(leftIcon) is called otherwise.
        if (((time % 1.0f) / 1.0f) > 0.75f) {
            removeCachedTexture(this.leftIcon.getMode());
        } else {
            cacheTexture(this.leftIcon);
        }
    }

    private void drawTime(String text) {
        // The old label goes to removeCachedTexture(...) before it is replaced, so timeLayer holds
        // only the latest label.
        if (this.timeLayer != null) {
            removeCachedTexture(this.timeLayer.getMode());
        }
        this.timeLayer = loadBitmap(OverlayTextUtils.createTextBitmap(30, text, this.osdTypeface, Color.parseColor("#ffffff")));
        OverlayTextUtils.placeLayer(this.timeLayer, 125.0f, 31.0f, -85.0f, 107.3f);
    }

    @Override
    public void setTime(final float time) {
        super.setTime(time);
        runOnDraw(new Runnable() {

            public void run() {
                // Seconds are converted to microseconds before formatting, e.g. 2.5 becomes
                // 2,500,000.
                VcrTimeLabelOverlayFilter.this.drawTime(OverlayTextUtils.formatTime((long) (time * TimeUnit.SECONDS.toMicros(1L))));
                VcrTimeLabelOverlayFilter.this.updateBlink(time);
            }
        });
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Sprite placement is re-applied on every size change.
        runOnDraw(new Runnable() {

            public void run() {
                OverlayTextUtils.placeLayer(VcrTimeLabelOverlayFilter.this.topLeftIcon, 51.8f, 15.8f, -51.0f, 79.6f);
                OverlayTextUtils.placeLayer(VcrTimeLabelOverlayFilter.this.topRightIcon, 96.2f, 16.2f, -73.0f, 55.5f);
                OverlayTextUtils.placeLayer(VcrTimeLabelOverlayFilter.this.leftIcon, 10.0f, 14.0f, -93.0f, 80.0f);
                OverlayTextUtils.placeLayer(VcrTimeLabelOverlayFilter.this.rightIcon, 80.0f, 40.0f, 72.5f, 63.5f);
                OverlayTextUtils.placeLayer(VcrTimeLabelOverlayFilter.this.bottomRightIcon, 192.8f, 46.5f, -120.56f, -73.43f);
            }
        });
    }
}
