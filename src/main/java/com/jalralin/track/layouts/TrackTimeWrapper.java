/*
 * Draws a time ruler for a horizontally scrolling track: one dot per tick and a time label on
 * every even tick. Each draw first snaps the helper's current scale ratio to a fixed zoom step,
 * which sets how many ticks make up one second. Tick i sits at i pixels-per-tick plus half the
 * screen, minus scrollOffset, so offset 0 puts tick 0 at the screen's centre. Callers move the
 * ruler with scrollBy or setScrollOffset and redraw.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.widget.TrackWidget;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.utils.AppUtils;

import java.util.Locale;

public class TrackTimeWrapper implements TrackWidget {

    private float zoomScale;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Taken from the screen's short side and used as the visible width.
     */
    private final int screenWidth;
    private final int halfScreenWidth;
    private final int textBaseline;
    private final int textGap;
    private final int dotRadius;

    private int scrollOffset;

    public TrackTimeWrapper(Context context) {
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xff757575);
        textPaint.setTextSize(DimensionUtils.spToPx(context, 9));
        textPaint.setTextAlign(Paint.Align.CENTER);

        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xff757575);

        screenWidth = AppUtils.getScreenShortSide(context);
        halfScreenWidth = screenWidth / 2;

        textBaseline = DimensionUtils.dpToPx(context, 12f);
        textGap = DimensionUtils.dpToPx(context, 2f);
        dotRadius = DimensionUtils.dpToPx(context, 1f);

        zoomScale = 1;
    }

    /**
     * Rounds the ratio down to the nearest step: 5.0 becomes 4, 0.5 becomes 0.4, and anything
     * under 0.4 becomes 0.2 (one tick per five seconds).
     */
    private void updateZoomScale() {
        double ratio = CellItemHelper.getScaleRatio();
        if (ratio >= 30) {
            zoomScale = 30f;
        } else if (ratio >= 20) {
            zoomScale = 20f;
        } else if (ratio >= 12) {
            zoomScale = 12f;
        } else if (ratio >= 6) {
            zoomScale = 6f;
        } else if (ratio >= 4) {
            zoomScale = 4f;
        } else if (ratio >= 2) {
            zoomScale = 2f;
        } else if (ratio >= 1) {
            zoomScale = 1f;
        } else if (ratio >= 1 / 1.5f) {
            zoomScale = 1 / 1.5f;
        } else if (ratio >= 1 / 2.5f) {
            zoomScale = 1 / 2.5f;
        } else {
            zoomScale = 1 / 5f;
        }
    }

    /**
     * sec is a tick index, not a count of seconds.
     */
    private String formatLabel(int sec) {
        // Only zoom steps 4, 6, 12, 20 and 30 get frame labels.
        if (Float.compare(zoomScale, 2.f) > 0) {
            // Parsed as (sec % zoom) / 2. At zoom 4, tick 6 gives 2 / 2 = 1, times 15, so the
            // label is "15f". Tick 8 gives 0 and falls through to a time label.
            int frame = sec % ((int) zoomScale) / 2;
            if (frame != 0) {
                if (zoomScale == 4) {
                    frame *= 15;
                } else if (zoomScale == 6) {
                    frame *= 10;
                } else if (zoomScale == 12) {
                    frame *= 5;
                } else if (zoomScale == 20) {
                    frame *= 3;
                } else if (zoomScale == 30) {
                    frame *= 2;
                }
                return String.format(Locale.ENGLISH, "%sf", frame);
            }
        }
        // At zoom 4, tick 8 gives 2 s, "0:02". At zoom 0.2, tick 10 gives 50 s.
        int totalSeconds = (int) (sec / zoomScale);
        int min = totalSeconds / 60;
        int hour = min / 60;
        min %= 60;
        int seconds = totalSeconds % 60;
        // Widths grow with the value: "0:SS", "M:SS", "MM:SS", "H:MM:SS", then "HH:MM:SS".
        if (totalSeconds < 60) {
            return String.format(Locale.ENGLISH, "0:%02d", seconds);
        } else if (totalSeconds < 600) {
            return String.format(Locale.ENGLISH, "%d:%02d", min, seconds);
        } else if (totalSeconds < 3600) {
            return String.format(Locale.ENGLISH, "%02d:%02d", min, seconds);
        } else if (totalSeconds < 36000) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hour, min, seconds);
        } else {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, seconds);
        }
    }
    
    public int getScrollOffset() {
        return scrollOffset;
    }

    @Override
    public void draw(Canvas canvas) {

        updateZoomScale();

        // Pixels between ticks.
        float perSecond = CellItemHelper.getPixelsPerSecond() / zoomScale;
        // First tick at or left of the screen's left edge, never below 0. Example: 50 px per tick,
        // half-width 540 and offset 1540 give from = 20.
        int from = (int) Math.max(0, (scrollOffset - halfScreenWidth) / perSecond) ;
        // Covers one screen of ticks plus two spare, so partly visible ticks at the right are
        // drawn. In the example, to = 20 + 21.6 + 2, truncated to 43.
        int to = (int) (from + screenWidth / perSecond + 2);
        for (int i = from; i <= to; i++) {
            float x = i * perSecond + halfScreenWidth - scrollOffset;
            if (i % 2 == 0) {
                canvas.drawText(formatLabel(i), x, textBaseline, textPaint);
            }
            // The dot is centred just below the label baseline, separated by textGap.
            canvas.drawCircle(x, textBaseline + textGap + dotRadius, dotRadius, dotPaint);
        }
    }

    public void scrollBy(int dx) {
        scrollOffset += dx;
    }

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
    }
}
