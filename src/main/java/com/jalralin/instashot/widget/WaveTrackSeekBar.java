/*
 * Maps the view's width onto one timeline span, from startUs to endUs, and converts between x and
 * microseconds in both directions. setClip fixes the span, touches set the playhead from the
 * finger's x and report it, and onDraw places the beat marks and the playhead by the same mapping.
 * The waveform is drawn across the full width whether or not a clip is set.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.jalralin.instashot.common.AudioClip;

/**
 * One audio clip laid across the width: its waveform, its beat marks and the playhead. Positions
 * are timeline times in microseconds, between the clip's start and its end (or the project end
 * when that comes first). Dragging moves the playhead and reports to the OnTrackSeekListener.
 */
public class WaveTrackSeekBar extends View {

    public interface OnTrackSeekListener {
        void onStartTrackingTouch(View view, long stamp);

        void onProgressChanged(View view, long stamp);

        void onStopTrackingTouch(View view, long stamp);
    }

    private final Paint playPaint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final WaveformPainter waveformPainter;
    private OnTrackSeekListener listener;
    private AudioClip clip;
    private long startUs;
    private long endUs;
    private long positionUs;

    public WaveTrackSeekBar(Context context) {
        this(context, null);
    }

    public WaveTrackSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        playPaint.setColor(Color.WHITE);
        playPaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.YELLOW);
        waveformPainter = new WaveformPainter(context, null, 0xFF2AB8FF);
    }

    public void setOnTrackSeekListener(OnTrackSeekListener listener) {
        this.listener = listener;
    }

    /**
     * The clip shown, cut off at the project's total duration.
     */
    public void setClip(AudioClip clip, long totalDurationUs) {
        this.clip = clip;
        startUs = clip.getStartTime();
        // The end is cut to the project length but kept at least 1 µs past the start, so toX never
        // divides by zero. A clip from 2,000,000 to 8,000,000 in a 5,000,000 project ends at
        // 5,000,000, and a clip starting after the project end gets a 1 µs span.
        endUs = Math.max(startUs + 1, Math.min(clip.getEndTime(), totalDurationUs));
        invalidate();
    }

    public void setWaveform(byte[] waveform) {
        waveformPainter.setWaveData(waveform);
        invalidate();
    }

    public void setPosition(long stampUs) {
        positionUs = stampUs;
        invalidate();
    }

    public long getPosition() {
        return positionUs;
    }

    private long toStamp(float x) {
        // The finger's x is clamped into the view, so a stamp never leaves the span. At width 500,
        // x 250 on a 3,000,000 µs span lands 1,500,000 µs after the start.
        float fraction = Math.max(0f, Math.min(1f, x / Math.max(1, getWidth())));
        return startUs + (long) ((endUs - startUs) * fraction);
    }

    private float toX(long stampUs) {
        // This is not clamped, so a time outside the span gives an x outside the view.
        return getWidth() * (stampUs - startUs) / (float) Math.max(1, endUs - startUs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refusing the down stops the rest of the gesture from arriving, so the listener hears
        // nothing of it.
        if (clip == null || !isEnabled()) {
            return false;
        }
        // Every event, a cancel included, moves the playhead to the finger before the listener is
        // called, so the stop call carries the last finger position.
        positionUs = toStamp(event.getX());
        invalidate();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this, positionUs);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onProgressChanged(this, positionUs);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, positionUs);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        waveformPainter.setWidth(width);
        waveformPainter.setHeight(height);
        waveformPainter.setStartPosition(0);
        waveformPainter.setEndPosition(width);
        waveformPainter.draw(canvas);
        if (clip == null) {
            return;
        }
        // Beat marks are source times; on the track they sit at startTime + (mark - cutStartTime).
        for (Long mark : clip.markers) {
            float x = toX(clip.getStartTime() + mark - clip.cutStartTime);
            // The radius of 6 is in pixels, not dp. markPaint keeps the default stroke width of 0,
            // so the bottom of each dot touches the bottom edge of the view.
            canvas.drawCircle(x, height - markPaint.getStrokeWidth() - 6, 6, markPaint);
        }
        float x = toX(positionUs);
        canvas.drawLine(x, 0, x, height, playPaint);
    }
}
