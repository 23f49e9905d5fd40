package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.common.AudioClip;

/**
 * The waveform of one audio clip inside its track cell: bars of barWidth dp with gaps of barGap dp,
 * bottom-aligned, waveHeight dp at most, shifted right by the offset in pixels. The colour follows
 * the audio type (music, effect, record).
 */
public class WaveformWidget implements TrackWidget {
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final byte[] waveData;
    private final float barWidth;
    private final float barGap;
    private float waveHeight;
    private int offset;

    public WaveformWidget(Context context, byte[] waveData, int type, int barWidthDp, int barGapDp) {
        this.context = context;
        this.waveData = waveData;
        this.barWidth = DimensionUtils.dpToPxFloat(context, barWidthDp);
        this.barGap = DimensionUtils.dpToPxFloat(context, barGapDp);
        this.waveHeight = DimensionUtils.dpToPxFloat(context, 20);
        paint.setStyle(Paint.Style.FILL);
        if (type == AudioClip.TYPE_EFFECT) {
            paint.setColor(0x80FFD54F);
        } else if (type == AudioClip.TYPE_RECORD) {
            paint.setColor(0x80FF8A80);
        } else {
            paint.setColor(0x80FFFFFF);
        }
    }

    public void setWaveHeight(int heightDp) {
        this.waveHeight = DimensionUtils.dpToPxFloat(context, heightDp);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void draw(Canvas canvas) {
        if (waveData == null || waveData.length == 0) {
            return;
        }
        float bottom = canvas.getHeight();
        float step = barWidth + barGap;
        int bars = (int) (canvas.getWidth() / step) + 1;
        for (int i = 0; i < bars; i++) {
            // The samples are spread over the cell's width.
            int index = (int) ((long) waveData.length * i / bars);
            float height = waveHeight * Math.min(127, Math.abs((int) waveData[index])) / 127.0f;
            float left = offset + i * step;
            canvas.drawRect(left, bottom - height, left + barWidth, bottom, paint);
        }
    }
}
