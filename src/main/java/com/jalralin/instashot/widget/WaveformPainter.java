/*
 * Paints an audio waveform as vertical bars over an optional translucent backdrop, each bar as
 * tall as the loudest sample in its slice of the data. The setters only store size, range, colour
 * and data; draw reads them on every call.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalralin.baseutils.utils.DimensionUtils;

/**
 * Draws waveform samples as vertical bars centred on the middle line, spread evenly from the start
 * position to the end position. Each byte is a sample magnitude (0 to 127, the sign is ignored).
 */
public class WaveformPainter implements TrackWidget {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One dp in pixels; it is both the horizontal step between bars and their stroke width, so
     * neighbouring bars touch.
     */
    private final float barWidth;
    private byte[] waveData;
    private boolean drawBackground = true;
    private int width;
    private int height;
    private int startPosition;
    private int endPosition;

    public WaveformPainter(Context context, byte[] waveData, int color) {
        this.waveData = waveData;
        this.barWidth = DimensionUtils.dpToPxFloat(context, 1.0f);
        wavePaint.setColor(color);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStrokeWidth(barWidth);
        backgroundPaint.setColor(color);
        // Set after setColor, which takes its alpha from the colour, so the backdrop always ends
        // at alpha 0x33.
        backgroundPaint.setAlpha(0x33);
    }

    public void setWaveData(byte[] waveData) {
        this.waveData = waveData;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public void setColor(int color) {
        wavePaint.setColor(color);
        backgroundPaint.setColor(color);
        backgroundPaint.setAlpha(0x33);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawBackground) {
            // The backdrop spans width from startPosition, independent of endPosition, and is
            // drawn even when the early returns below skip the bars.
            canvas.drawRect(startPosition, 0, startPosition + width, height, backgroundPaint);
        }
        if (waveData == null || waveData.length == 0 || height <= 0) {
            return;
        }
        int span = endPosition - startPosition;
        if (span <= 0) {
            return;
        }
        float centerY = height / 2.0f;
        // One bar per barWidth pixels, each showing the largest sample in its slice of the data.
        int bars = Math.max(1, (int) (span / barWidth));
        for (int i = 0; i < bars; i++) {
            // The long product avoids int overflow; e.g. 1000 samples over 100 bars gives bar 7
            // the samples 70 to 79.
            int from = (int) ((long) waveData.length * i / bars);
            // With fewer samples than bars each bar still gets one sample, e.g. 50 samples over
            // 100 bars show each sample twice.
            int to = Math.max(from + 1, (int) ((long) waveData.length * (i + 1) / bars));
            int peak = 0;
            for (int j = from; j < to && j < waveData.length; j++) {
                peak = Math.max(peak, Math.abs((int) waveData[j]));
            }
            float half = centerY * Math.min(127, peak) / 127.0f;
            // x is the bar's centre; the stroke spreads half of barWidth to each side.
            float x = startPosition + i * barWidth + barWidth / 2.0f;
            canvas.drawLine(x, centerY - half, x, centerY + half, wavePaint);
        }
    }
}
