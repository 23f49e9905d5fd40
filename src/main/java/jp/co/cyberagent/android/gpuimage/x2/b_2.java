package jp.co.cyberagent.android.gpuimage.x2;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import jp.co.cyberagent.android.gpuimage.model.Mat4Holder;
import jp.co.cyberagent.android.gpuimage.util.OverlayTextUtils;

/**
 * The one-letter names under which the VCR overlays reach OverlayTextUtils.
 */
public class b_2 {
    public static void a(int frameWidth, int frameHeight) {
        OverlayTextUtils.setFrameSize(frameWidth, frameHeight);
    }

    public static Bitmap a(int textSize, String text, Typeface typeface, int color) {
        return OverlayTextUtils.createTextBitmap(textSize, text, typeface, color);
    }

    public static String a(long timeUs) {
        return OverlayTextUtils.formatTime(timeUs);
    }

    public static void a(Mat4Holder layer, float width, float height, float x, float y) {
        OverlayTextUtils.placeLayer(layer, width, height, x, y);
    }

    public static float a(int bitmapWidth, int bitmapHeight, float height) {
        return OverlayTextUtils.widthForHeight(bitmapWidth, bitmapHeight, height);
    }

    public static float a(float value) {
        return OverlayTextUtils.toHeightFraction(value);
    }

    public static float b(float value) {
        return OverlayTextUtils.toWidthFraction(value);
    }

    public static float a(float offset, float size) {
        return OverlayTextUtils.horizontalShift(offset, size);
    }

    public static float b(float offset, float size) {
        return OverlayTextUtils.verticalShift(offset, size);
    }
}
