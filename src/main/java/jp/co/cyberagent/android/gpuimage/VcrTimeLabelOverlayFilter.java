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
    private Mat4Holder E;
    private Mat4Holder D;
    private final Typeface C;

    private Mat4Holder F;
    private Mat4Holder G;
    private Mat4Holder H;
    private Mat4Holder B;

    public VcrTimeLabelOverlayFilter() {
        this.C = FontCache.getTypeface(this.context, "VCR_OSD_MONO.ttf");
    }

    @Override
    protected void initPrograms() {
        addFilter(new FilmCassetteFilter());
    }

    @Override
    protected void initHandles() {
        this.D = loadResourceTexture(VcrResourceIds.timeTopLeft);
        this.E = loadResourceTexture(VcrResourceIds.timeTopRight);
        this.F = loadResourceTexture(VcrResourceIds.timeLeft);
        this.G = loadResourceTexture(VcrResourceIds.timeRight);
        this.H = loadResourceTexture(VcrResourceIds.timeBottomRight);
    }

    // Toggles the sprite on the fractional part of each second
    private void b(float time) {
        // F is only assigned in initHandles(), so nothing is toggled before then.
        if (this.F == null) {
            return;
        }
        // Dividing by 1.0 changes nothing, so this tests the fractional second. At 3.8 s the
        // fraction is 0.8, so F goes to removeCachedTexture(...) for the last quarter of each
        // second, and cacheTexture(F) is called otherwise.
        if (((time % 1.0f) / 1.0f) > 0.75f) {
            removeCachedTexture(this.F.getMode());
        } else {
            cacheTexture(this.F);
        }
    }

    private void c(String text) {
        // The old label goes to removeCachedTexture(...) before it is replaced, so B holds only
        // the latest label.
        if (this.B != null) {
            removeCachedTexture(this.B.getMode());
        }
        this.B = loadBitmap(OverlayTextUtils.createTextBitmap(30, text, this.C, Color.parseColor("#ffffff")));
        OverlayTextUtils.placeLayer(this.B, 125.0f, 31.0f, -85.0f, 107.3f);
    }

    @Override
    public void setTime(final float time) {
        super.setTime(time);
        runOnDraw(new Runnable() {

            public void run() {
                // Seconds are converted to microseconds before formatting, e.g. 2.5 becomes
                // 2,500,000.
                VcrTimeLabelOverlayFilter.this.c(OverlayTextUtils.formatTime((long) (time * TimeUnit.SECONDS.toMicros(1L))));
                VcrTimeLabelOverlayFilter.this.b(time);
            }
        });
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Sprite placement is re-applied on every size change.
        runOnDraw(new Runnable() {

            public void run() {
                OverlayTextUtils.placeLayer(VcrTimeLabelOverlayFilter.this.D, 51.8f, 15.8f, -51.0f, 79.6f);
                OverlayTextUtils.placeLayer(VcrTimeLabelOverlayFilter.this.E, 96.2f, 16.2f, -73.0f, 55.5f);
                OverlayTextUtils.placeLayer(VcrTimeLabelOverlayFilter.this.F, 10.0f, 14.0f, -93.0f, 80.0f);
                OverlayTextUtils.placeLayer(VcrTimeLabelOverlayFilter.this.G, 80.0f, 40.0f, 72.5f, 63.5f);
                OverlayTextUtils.placeLayer(VcrTimeLabelOverlayFilter.this.H, 192.8f, 46.5f, -120.56f, -73.43f);
            }
        });
    }
}
