/*
 * Draws the outline and shadow pass of a text block with a FILL_AND_STROKE paint laid out by a
 * StaticLayout. Callers set size, typeface and style, then call setText to build the layout, and
 * only then draw, which reads that layout. draw compares the style with a cached copy, so stroke
 * width, alpha and shadow change only when those style values do.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.jalralin.bitmap.text.TextStyle;

import java.math.BigDecimal;

public class TextRenderer {
    private final float density;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextStyle lastStyle;
    private StaticLayout layout;
    private TextStyle style;

    public TextRenderer(Context context, TextStyle style) {
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAlpha(style.getOpacity());
        this.style = style;
        this.lastStyle = new TextStyle();
        // Holds 8dp in pixels, the unit that divides the border size in the shadow radius.
        this.density = TextMetrics.getEightDp(context);
        TextMetrics.getDefaultHeight(context);
    }

    /**
     * Auto-sized text takes the full width; otherwise the widest line plus the border size is
     * used, rounded and capped at textWidth: a widest line of 180.4 with border 4 gives 184, below
     * a limit of 300.
     */
    private int computeWidth(TextPaint paint, boolean autoSize, String text, int textWidth) {
        return autoSize ? textWidth :
            Math.min(Math.round(TextMetrics.getMaxLineWidth(paint, text) + this.style.getBorderSize()), textWidth);
    }

    private StaticLayout createLayout(String text, boolean autoSize, Layout.Alignment alignment, int textWidth) {
        return new StaticLayout(text, this.paint,
            computeWidth(this.paint, autoSize, text, textWidth), alignment,
            this.style.getLineMult(), 0.0f, true);
    }

    private void applyShadow() {
        float shadowRadius = computeShadowRadius();
        int shadowColor = this.style.getShadowColor();
        // A negative color has the top alpha bit set; XOR flips the alpha byte before 0x64 is ORed
        // in, so opaque black 0xFF000000 becomes 0x64000000. A non-negative color just gets 0x64
        // ORed into its alpha.
        if (shadowColor < 0) {
            shadowColor = (int) ((long) 0x64000000 | shadowColor ^ 0xff000000);
        } else {
            shadowColor |= 0x64000000;
        }
        paint.setShadowLayer(shadowRadius, style.getShadowDx(), style.getShadowDy(), shadowColor);
    }

    public void setTextSize(float textSize) {
        this.paint.setTextSize(textSize);
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }

    public void setTypeface(Typeface typeface) {
        this.paint.setTypeface(typeface);
    }

    public void setText(String text, boolean autoSize, Layout.Alignment alignment, int textWidth) {
        // Letter spacing, like text size and typeface, must be set before the layout is built,
        // because the layout measures with the paint as it is now; spacing is applied only on API
        // 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(style.getLetterSpacing());
        }
        layout = createLayout(text, autoSize, alignment, textWidth);
    }

    private float computeShadowRadius() {
        // The radius is (border / 8dp + 0.5) × 2/3 × shadow radius, rounded half-up to four
        // decimals: a border equal to 8dp with shadow radius 3 gives 1.5 × 0.6666667 × 3, about
        // 3.00000015, stored as 3.0.
        float borderSize = 
            (style.getBorderSize() / this.density + 0.5f) * 0.6666667f * style.getShadowRadius();
        return new BigDecimal(borderSize).setScale(4, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public void draw(Canvas canvas) {
        // With neither border nor shadow there is nothing to draw, and the paint is left as it
        // was.
        if (style.getBorderSize() <= 0.001f && style.getShadowRadius() <= 0.001f) {
            return;
        }
        // lastStyle starts as a default TextStyle and records the values last applied, so stroke
        // width, alpha and shadow are reset only when one of them changes.
        if (style.getOpacity() != lastStyle.getOpacity() ||
            Math.abs(style.getBorderSize() - lastStyle.getBorderSize()) > 0.001f ||
            Math.abs(style.getShadowDx() - lastStyle.getShadowDx()) > 0.001f ||
            Math.abs(style.getShadowDy() - lastStyle.getShadowDy()) > 0.001f ||
            Math.abs(style.getShadowRadius() - lastStyle.getShadowRadius()) > 0.001f ||
            style.getShadowColor() != lastStyle.getShadowColor()) {
            if (style.getOpacity() != lastStyle.getOpacity()) {
                this.paint.setAlpha(style.getOpacity());
            }
            if (Math.abs(style.getBorderSize() - lastStyle.getBorderSize()) > 0.001f) {
                this.paint.setStrokeWidth(style.getBorderSize());
            }
            applyShadow();
            lastStyle.setOpacity(style.getOpacity());
            lastStyle.setBorderSize(style.getBorderSize());
            lastStyle.setShadowDx(style.getShadowDx());
            lastStyle.setShadowDy(style.getShadowDy());
            lastStyle.setShadowRadius(style.getShadowRadius());
            lastStyle.setShadowColor(style.getShadowColor());
        }
        if (style.getBorderColor() != lastStyle.getBorderColor()) {
            this.paint.setColor(style.getBorderColor());
            // setColor replaces the alpha with the color's own alpha, so opacity is applied again
            // after it.
            this.paint.setAlpha(style.getOpacity());
            lastStyle.setBorderColor(style.getBorderColor());
        }
        // With no border the color is fully transparent, so only the shadow shows; otherwise the
        // border color and opacity are applied on every draw.
        if (style.getBorderSize() <= 0.0f) {
            this.paint.setColor(0);
        } else {
            this.paint.setColor(style.getBorderColor());
            this.paint.setAlpha(style.getOpacity());
        }
        layout.draw(canvas);
    }
}
