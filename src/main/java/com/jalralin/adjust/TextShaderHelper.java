/*
 * Sets the text fill of a caller-owned Paint to either a linear gradient across the text bounds or
 * a solid color, based on a TextStyle. draw does not paint on the canvas: it updates the paint
 * only when the style's angle, text or colors differ from those cached at its last update, while
 * apply updates it every time. update swaps style and bounds without clearing that cache.
 */
package com.jalralin.adjust;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import com.jalralin.bitmap.text.TextStyle;
import com.jalralin.baseutils.utils.AppLogger;

import java.util.Arrays;

public class TextShaderHelper {
    private float padding;
    private TextStyle style;
    private float[] bounds;
    /**
     * Values from draw's last paint update, compared on the next call; they start as null, 0 and
     * null, so a first draw with angle 0, null text and null colors changes nothing.
     */
    private String lastText;
    private int lastAngle;
    private int[] lastColors;
    private final Paint paint;

    public TextShaderHelper(TextStyle style, Paint paint, float[] bounds, float padding) {
        this.paint = paint;
        this.bounds = bounds;
        this.padding = padding;
        this.style = style;
    }

    /**
     * bounds holds four x,y corner pairs at indices 0-1, 2-3, 4-5 and 6-7, so it needs at least 8
     * entries. The angle picks which two corners the gradient joins, each shifted by padding. Only
     * multiples of 45 from 0 to 315 are mapped; any other angle returns null. Angle 315 joins
     * the corners at indices 0-1 and 4-5.
     */
    private float[] getGradientCoords(int angle) {
        float[] cgs;
        switch (angle) {
            case 0:
                cgs = new float[4];
                cgs[0] = this.bounds[6] + this.padding;
                cgs[1] = this.bounds[7] + this.padding;
                cgs[2] = this.bounds[4] - this.padding;
                cgs[3] = this.bounds[5] + this.padding;
                return cgs;
            case 45:
                cgs = new float[4];
                cgs[0] = this.bounds[6] + this.padding;
                cgs[1] = this.bounds[7] + this.padding;
                cgs[2] = this.bounds[2] - this.padding;
                cgs[3] = this.bounds[3] + this.padding;
                return cgs;
            case 90:
                cgs = new float[4];
                cgs[0] = this.bounds[4] - this.padding;
                cgs[1] = this.bounds[5] + this.padding;
                cgs[2] = this.bounds[2] - this.padding;
                cgs[3] = this.bounds[3] + this.padding;
                return cgs;
            case 135:
                cgs = new float[4];
                cgs[0] = this.bounds[4] - this.padding;
                cgs[1] = this.bounds[5] + this.padding;
                cgs[2] = this.bounds[0] + this.padding;
                cgs[3] = this.bounds[1] + this.padding;
                return cgs;
            case 180:
                cgs = new float[4];
                cgs[0] = this.bounds[2] - this.padding;
                cgs[1] = this.bounds[3] + this.padding;
                cgs[2] = this.bounds[0] + this.padding;
                cgs[3] = this.bounds[1] + this.padding;
                return cgs;
            case 225:
                cgs = new float[4];
                cgs[0] = this.bounds[2] - this.padding;
                cgs[1] = this.bounds[3] + this.padding;
                cgs[2] = this.bounds[6] + this.padding;
                cgs[3] = this.bounds[7] + this.padding;
                return cgs;
            case 270:
                cgs = new float[4];
                cgs[0] = this.bounds[0] + this.padding;
                cgs[1] = this.bounds[1] + this.padding;
                cgs[2] = this.bounds[6] + this.padding;
                cgs[3] = this.bounds[7] + this.padding;
                return cgs;
            case 315:
                cgs = new float[4];
                cgs[0] = this.bounds[0] + this.padding;
                cgs[1] = this.bounds[1] + this.padding;
                cgs[2] = this.bounds[4] - this.padding;
                cgs[3] = this.bounds[5] + this.padding;
                return cgs;
            default:
                return null;
        }
    }

    /**
     * LinearGradient with a color array needs at least two colors, so a shorter array is replaced
     * by two copies of -1, opaque white in ARGB; a null array is left as it is.
     */
    private void fixColors() {
        int[] colors = style.getTextColor();
        if (colors != null && colors.length < 2) {
            AppLogger.logError("TextColor", "fixTextColor: " + Arrays.toString(colors));
            style.setTextColor(new int[]{-1, -1});
        }
    }

    private LinearGradient createGradient() {
        // An angle that is not a mapped multiple of 45 gives no coordinates, and the method
        // returns null, which clears the shader.
        float[] coords = getGradientCoords(style.getAngle());
        if (coords != null) {
            fixColors();
            // Null positions spread the colors evenly from the first point to the second, and
            // CLAMP repeats the end colors beyond them.
            return new LinearGradient(coords[0],
                    coords[1], coords[2], coords[3], style.getTextColor(), null, Shader.TileMode.CLAMP);
        }
        return null;
    }

    private boolean hasGradient(int[] colors) {
        // A gradient needs two or more colors whose first two differ; {red, red, blue} counts as
        // solid and paints only red.
        return colors != null && colors.length >= 2 && colors[0] != colors[1];
    }

    /**
     * Only style and bounds are replaced; since draw compares only angle, text and colors, new
     * bounds alone do not rebuild the gradient until apply runs or one of those changes.
     */
    public void update(TextStyle style, float[] bounds) {
        this.style = style;
        this.bounds = bounds;
    }

    public void draw(Canvas canvas) {
        // TextUtils.equals and Arrays.equals treat two nulls as equal, and Arrays.equals compares
        // the colors element by element.
        if (!(style.getAngle() == this.lastAngle &&
                TextUtils.equals(style.getText(), this.lastText) &&
                Arrays.equals(style.getTextColor(), this.lastColors))) {
            if (hasGradient(style.getTextColor())) {
                this.paint.setShader(createGradient());
            } else {
                // The solid path uses only the first color, and clearing the shader first lets
                // that color show.
                this.paint.setShader(null);
                this.paint.setColor(style.getTextColor()[0]);
            }
            this.lastText = style.getText();
            this.lastAngle = style.getAngle();
            this.lastColors = this.style.getTextColor();
        }
    }

    /**
     * Rebuilds the shader or solid color from the current style and bounds every time, without
     * updating draw's cache.
     */
    public void apply() {
        if (hasGradient(this.style.getTextColor())) {
            this.paint.setShader(createGradient());
        } else {
            this.paint.setShader(null);
            this.paint.setColor(this.style.getTextColor()[0]);
        }
    }
}
