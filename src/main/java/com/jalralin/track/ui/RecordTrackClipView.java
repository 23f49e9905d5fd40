/*
 * Draws a recording clip as one filled rounded rectangle with its label, and paints any width
 * beyond clipWidth as a second rounded band in overflowColor. It reuses the parent's bounds,
 * paints, corner radius and text fields but replaces the parent's drawing entirely, so no overlay,
 * badge or icon is drawn. The fill color is stored in a field and applied to the shared paint on
 * each draw.
 */
package com.jalralin.track.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class RecordTrackClipView extends TrackClipView {
    /**
     * Width in pixels past which the clip counts as overflow; while it is Integer.MAX_VALUE the
     * width test in onDraw cannot pass.
     */
    private int clipWidth = Integer.MAX_VALUE;
    private int overflowColor, fillColor;
    private RectF overflowRect = new RectF();

    public RecordTrackClipView(Context context) {
        super(context);
    }

    public RecordTrackClipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordTrackClipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unlike the parent, the rectangle spans the full view height and ignores padding.
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.clipRect(bounds);

        if (bounds.width() > clipWidth) {
            overflowRect.setEmpty();
            // Example: a 300px wide view with clipWidth 200 gives offset 100, so the fill covers
            // 0..200 and the overflow band covers 200..300.
            int offset = (int) (bounds.width() - clipWidth);
            overflowRect.top = bounds.top;
            overflowRect.bottom = bounds.bottom;
            overflowRect.right = bounds.right;
            // The assignment also shortens bounds, so the fill stops where the overflow band
            // begins.
            overflowRect.left = (bounds.right -= offset);
        }

        // The color saved by setBackgroundColor is applied here, because that override no longer
        // writes to bgPaint.
        bgPaint.setColor(fillColor);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bgPaint);
        if (!overflowRect.isEmpty()) {
            bgPaint.setColor(overflowColor);
            canvas.drawRoundRect(overflowRect, cornerRadius, cornerRadius, bgPaint);
        }

        // draw text
        if (!TextUtils.isEmpty(text)) {
            // The text starts at iconMarginStart with no icon offset, since this subclass never
            // draws the icon.
            int offsetX = iconMarginStart;
            canvas.drawText(text, offsetX, getHeight() - bottomMargin, textPaint);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Keeps the color for onDraw instead of changing bgPaint or the View background.
        this.fillColor = color;
    }
}
