/*
 * Draws a status overlay over a FilmFrameWaterFilter. Five icon textures come from initHandles.
 * The blink dot and four marker layers are created on the draw pass once a non-zero output size
 * arrives, and they are placed there along with the icons. setTime queues a time-text redraw and a
 * blink update; the redraw is skipped when the formatted string has not changed. Markers are
 * rendered from a drawable at full output size, scaled down, uploaded as textures and kept in
 * markerLayers, so each size change can drop the old set before building a new one.
 */
package jp.co.cyberagent.android.gpuimage.v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.MatrixUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.model.Mat4Holder;
import jp.co.cyberagent.android.gpuimage.util.OverlayTextUtils;
import jp.co.cyberagent.android.gpuimage.VcrResourceIds;
import jp.co.cyberagent.android.gpuimage.OverlayFilterGroup;

public class VcrStatusOverlayFilter extends OverlayFilterGroup {
    private Mat4Holder timeLayer, blinkLayer;
    private Mat4Holder topIcon, sideIcon, centerIcon, lowerIcon, bottomIcon;
    /**
     * Holds the last drawn time string; drawTime compares against it so that an unchanged string
     * keeps the existing texture.
     */
    private String lastText = "";
    private final List<Mat4Holder> markerLayers = new ArrayList<>();

    /**
     * 4 * 12 = 48. markerSize is passed to addMarker as x and markerOffset as y, each with either
     * sign.
     */
    private float markerSize = 4 * 12;
    private float markerOffset = 136f;

    private void addMarkers() {
        for (Mat4Holder markerLayer : markerLayers) {
            removeCachedTexture(markerLayer.getMode());
        }
        markerLayers.clear();
        // Two horizontal markers are added at x -48 and 48 with y 136, and two vertical ones at y
        // 136 and -136 with x 48. A marker whose drawable or bitmap fails is skipped, so the list
        // can hold fewer than four.
        addMarker(true, -markerSize, markerOffset);
        addMarker(false, markerSize, markerOffset);
        addMarker(true, markerSize, markerOffset);
        addMarker(false, markerSize, -markerOffset);
    }

    @Override
    protected void initPrograms() {
        addFilter(new FilmFrameWaterFilter());
    }

    @Override
    protected void initHandles() {
        topIcon = loadResourceTexture(VcrResourceIds.statusTop);
        sideIcon = loadResourceTexture(VcrResourceIds.statusSide);
        centerIcon = loadResourceTexture(VcrResourceIds.statusCenter);
        lowerIcon = loadResourceTexture(VcrResourceIds.statusLower);
        bottomIcon = loadResourceTexture(VcrResourceIds.statusBottom);
    }

    private void updateBlink(final float time) {
        if (blinkLayer == null) {
            return;
        }
        // The same one-second cycle applies here: 5.9 gives 0.9, so the dot takes the first
        // branch.
        float percent = time % 1f / 1f;
        // Hidden during the last quarter of every second
        if (percent > 0.75f) {
            removeCachedTexture(blinkLayer.getMode());
        } else {
            cacheTexture(blinkLayer);
        }
    }

    private void drawTime(final String time) {
        // Null or repeated text returns early, so repeated setTime calls that format to an equal
        // string build no new texture.
        if (time == null || lastText.equals(time)) {
            return;
        }
        lastText = time;
        if (timeLayer != null) {
            removeCachedTexture(timeLayer.getMode());
        }
        OverlayTextUtils.setFrameSize(mOutputWidth, mOutputHeight);
        Bitmap bitmap = drawText(time);
        timeLayer = loadBitmap(bitmap);
        float layerWidth = OverlayTextUtils.widthForHeight(bitmap.getWidth(), bitmap.getHeight(), 45f);
        OverlayTextUtils.placeLayer(timeLayer, layerWidth, 42f, 54f, 53f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setTime(final float time) {
        super.setTime(time);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
            // Uses the same seconds-to-microseconds conversion as the other overlays: 1.25 becomes
            // 1,250,000.
            drawTime(OverlayTextUtils.formatTime((long) (time * TimeUnit.SECONDS.toMicros(1))));
            updateBlink(time);
            }
        });
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // A zero dimension skips layout, but super.onOutputSizeChanged still receives the size
        // first.
        if(width == 0 || height == 0){
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
            // blinkLayer is created once, on the first non-zero size, so updateBlink does nothing
            // before that.
            if (blinkLayer == null) {
                blinkLayer = loadResourceTexture(VcrResourceIds.blinkDot);
            }
            OverlayTextUtils.placeLayer(blinkLayer, 24f, 24f, -46f, 72f);
            OverlayTextUtils.placeLayer(topIcon, 83f, 34f, -83f, 69f);
            OverlayTextUtils.placeLayer(sideIcon, 180f, 37f, 50f, -58f);
            OverlayTextUtils.placeLayer(centerIcon, 85f, 85f, 0f, 0f);
            OverlayTextUtils.placeLayer(lowerIcon, 152f, 37f, -48f, -59f);
            OverlayTextUtils.placeLayer(bottomIcon, 102f, 37f, -219f, -59f);
            // Markers come last, after the layers are placed. addMarkers drops the previous set
            // before creating new ones, so repeated size changes do not pile up marker textures.
            VcrStatusOverlayFilter.this.addMarkers();
            }
        });
    }

    /**
     * Renders the marker drawable to an output-sized bitmap, scales it by 0.25, uploads it and
     * records it in markerLayers before setting its matrix. Horizontal markers scale the x axis by
     * a 3-unit width fraction and the y axis by 1 minus twice the y fraction; vertical markers
     * swap the roles of width and height.
     */
    private void addMarker(boolean horizontal, float x, float y) {
        Drawable resDrawable = ContextCompat.getDrawable(context, VcrResourceIds.marker);
        if (resDrawable == null)
            return;
        Bitmap bitmap = drawableToBitmap(resDrawable);
        if (!BitmapUtils.isValid(bitmap))
            return;
        Mat4Holder markerLayer = loadBitmap(BitmapUtils.scaleBitmap(bitmap, 0.25f));
        markerLayers.add(markerLayer);
        // The matrix is reset first, so the scale and translate below start from a clean matrix.
        MatrixUtils.setIdentity(markerLayer.getMatrix());
        if (horizontal) {
            float layerX = OverlayTextUtils.toWidthFraction(3f);
            float layerY = 1f - OverlayTextUtils.toHeightFraction(y) * 2f;
            float shiftY = -OverlayTextUtils.horizontalShift(x, 3f);
            // Both shifts start at the negated horizontal shift; for x > 0 the sign flips back.
            // Only shiftX is used in the translation, so x <= 0 gets the negated value and x > 0
            // the plain one.
            float shiftX = shiftY;
            if (x > 0) {
                shiftX = -shiftY;
            }
            MatrixUtils.scale(markerLayer.getMatrix(), layerX, layerY, 0f);
            MatrixUtils.translate(markerLayer.getMatrix(), shiftX, 0f, 0f);
        } else {
            float layerY = 1f - OverlayTextUtils.toWidthFraction(x) * 2f;
            float layerX = OverlayTextUtils.toHeightFraction(3f);
            // In landscape the 3-unit thickness grows by 1.36; for example, a fraction of 0.010
            // becomes 0.0136.
            if (mOutputWidth > mOutputHeight) {
                layerX = layerX * 1.36f;
            }
            float shiftX = OverlayTextUtils.verticalShift(y, 0f);
            float shiftY = -OverlayTextUtils.verticalShift(y, 0f);
            // For y = 136 the plain verticalShift is used, and for y = -136 its negation; only the
            // y axis is translated.
            if (y > 0) {
                shiftY = shiftX;
            }
            // The order matters here: layerY scales the x axis and layerX scales the y axis.
            MatrixUtils.scale(markerLayer.getMatrix(), layerY, layerX, 0f);
            MatrixUtils.translate(markerLayer.getMatrix(), 0f, shiftY, 0f);
        }
    }

    /**
     * The bitmap matches the current mOutputWidth by mOutputHeight size. If either is zero or
     * negative, createBitmap throws; the exception is caught and null is returned.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        try {
            // RGB_565 keeps no alpha channel, and the drawable is stretched to the full output
            // bounds.
            Bitmap bitmap = Bitmap.createBitmap(mOutputWidth, mOutputHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, mOutputWidth, mOutputHeight);
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
