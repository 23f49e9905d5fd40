package jp.co.cyberagent.android.gpuimage.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.Matrix;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.model.Mat4Holder;

/**
 * Text bitmaps and layer placement of the overlay filters.
 * <p>
 * Placement works in design units: the shorter side of the frame is REFERENCE_SIZE units. A
 * positive x offset counts from the left edge, a negative one from the right edge and 0 centres;
 * a positive y offset counts from the top, a negative one from the bottom and 0 centres.
 */
public class OverlayTextUtils {
    public static final float REFERENCE_SIZE = 720.0f;
    private static int frameWidth;
    private static int frameHeight;

    private OverlayTextUtils() {
    }

    public static void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /** Pixels per design unit; 1 until a frame size is known. */
    private static float unit() {
        int shorter = Math.min(frameWidth, frameHeight);
        return shorter > 0 ? shorter / REFERENCE_SIZE : 1.0f;
    }

    /** Draws the text into a size[0] x size[1] bitmap, baseline below the ascent. */
    public static Bitmap createTextBitmap(Paint paint, int[] size, String text) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, size[0]), Math.max(1, size[1]), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, -paint.getFontMetricsInt().ascent + 1, paint);
        return bitmap;
    }

    /** A bitmap of the text in the given typeface and colour, textSize in design units. */
    public static Bitmap createTextBitmap(int textSize, String text, Typeface typeface, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize * unit());
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return createTextBitmap(paint, new int[]{(int) Math.ceil(paint.measureText(text)), metrics.descent - metrics.ascent + 2}, text);
    }

    /** HH:MM:SS of a time in microseconds. */
    public static String formatTime(long timeUs) {
        long seconds = TimeUnit.MICROSECONDS.toSeconds(timeUs);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Width in design units of a bitmap shown at the given height. */
    public static float widthForHeight(int bitmapWidth, int bitmapHeight, float height) {
        return bitmapHeight == 0 ? 0.0f : bitmapWidth * height / bitmapHeight;
    }

    /** Fraction of the frame height that value design units cover. */
    public static float toHeightFraction(float value) {
        return frameHeight == 0 ? 0.0f : value * unit() / frameHeight;
    }

    /** Fraction of the frame width that value design units cover. */
    public static float toWidthFraction(float value) {
        return frameWidth == 0 ? 0.0f : value * unit() / frameWidth;
    }

    /** Distance, in clip space, from the frame centre to the centre of an item size wide placed offset from a side edge. */
    public static float horizontalShift(float offset, float size) {
        return 1.0f - 2.0f * toWidthFraction(Math.abs(offset) + size / 2.0f);
    }

    /** Same as horizontalShift, from the top or bottom edge. */
    public static float verticalShift(float offset, float size) {
        return 1.0f - 2.0f * toHeightFraction(Math.abs(offset) + size / 2.0f);
    }

    /** Sets the layer's matrix so its quad covers width x height design units at (x, y). */
    public static void placeLayer(Mat4Holder layer, float width, float height, float x, float y) {
        if (layer == null) {
            return;
        }
        float centerX = x == 0 ? 0.0f : Math.signum(-x) * horizontalShift(x, width);
        float centerY = y == 0 ? 0.0f : Math.signum(y) * verticalShift(y, height);
        float[] matrix = layer.getMatrix();
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, centerX, centerY, 0.0f);
        Matrix.scaleM(matrix, 0, toWidthFraction(width), toHeightFraction(height), 1.0f);
    }
}
