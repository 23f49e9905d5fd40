/*
 * Keeps a cut range and a playhead as fractions of the view's width, and turns touches into handle
 * drags or a seek. A touch-down picks what the gesture acts on and stores it in dragging until the
 * finger lifts. Each move then passes the new handle position through onMoveHandle, and the result
 * is stored clamped to 0..1. Subclasses override the four empty hooks to react, and onDraw paints
 * the waveform over the whole width with the parts outside the handles shaded.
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

/**
 * The bar that cuts a range out of an audio file: the file's waveform across the width, a left
 * and a right handle (fractions 0 to 1 of the file's length) and the playhead. Dragging a handle
 * asks onMoveHandle where it may go; a tap between the handles seeks there.
 */
public class BaseAudioCutSeekBar extends View {
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint playPaint = new Paint();
    private final WaveformPainter waveformPainter;
    /**
     * How far, in pixels, a touch may land from a handle and still grab it: 16 dp, which is 32 px
     * on a density-2 screen.
     */
    private final float touchSlop;
    /**
     * These are protected so subclasses can read the range directly; the setters keep all three
     * within 0..1.
     */
    protected float leftProgress = 0f;
    protected float rightProgress = 1f;
    protected float playProgress;
    /**
     * 0 nothing, 1 the left handle, 2 the right handle, 3 a tap on the range.
     */
    private int dragging;

    public BaseAudioCutSeekBar(Context context) {
        this(context, null);
    }

    public BaseAudioCutSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 16 * density;
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(3 * density);
        // Semi-transparent black, laid over the parts of the file outside the range.
        shadePaint.setColor(0x99000000);
        playPaint.setColor(Color.YELLOW);
        playPaint.setStrokeWidth(2 * density);
        waveformPainter = new WaveformPainter(context, null, 0xFFFF9C2A);
        waveformPainter.setDrawBackground(false);
    }

    public void setWaveform(byte[] waveform) {
        waveformPainter.setWaveData(waveform);
        invalidate();
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setLeftProgress(float progress) {
        leftProgress = clamp(progress);
        invalidate();
    }

    public void setRightProgress(float progress) {
        rightProgress = clamp(progress);
        invalidate();
    }

    public void setPlayProgress(float progress) {
        playProgress = clamp(progress);
        invalidate();
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * A handle was pressed (left true for the left one).
     */
    protected void onPressHandle(boolean left) {
    }

    /**
     * A handle is dragged to fraction; returns where it goes.
     */
    protected float onMoveHandle(boolean left, float fraction) {
        return fraction;
    }

    protected void onReleaseHandle(boolean left) {
    }

    protected void onSeek(float fraction) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the width is 0. Refusing the touch then avoids dividing by it, and
        // returning false on the down means the view gets no more of that gesture.
        int width = getWidth();
        if (width <= 0) {
            return false;
        }
        float fraction = clamp(event.getX() / width);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The left handle is tested first, so when both handles lie within touchSlop of
                // the finger, the left one is grabbed. With width 1000, left 0.2 and slop 32, a
                // down at x 225 is 25 px off and takes the left handle.
                if (Math.abs(event.getX() - leftProgress * width) <= touchSlop) {
                    dragging = 1;
                } else if (Math.abs(event.getX() - rightProgress * width) <= touchSlop) {
                    dragging = 2;
                } else if (fraction > leftProgress && fraction < rightProgress) {
                    dragging = 3;
                    // A tap inside the range returns early, so no press hook fires; the seek waits
                    // for the lift.
                    return true;
                } else {
                    return false;
                }
                onPressHandle(dragging == 1);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    // The finger is first held on its own side of the other handle: dragging the
                    // left handle to 0.9 while the right one is at 0.7 offers 0.7 to onMoveHandle.
                    setLeftProgress(onMoveHandle(true, Math.min(fraction, rightProgress)));
                } else if (dragging == 2) {
                    setRightProgress(onMoveHandle(false, Math.max(fraction, leftProgress)));
                }
                return dragging != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == 1 || dragging == 2) {
                    onReleaseHandle(dragging == 1);
                } else if (dragging == 3 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setPlayProgress(fraction);
                    onSeek(fraction);
                }
                dragging = 0;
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
        float left = leftProgress * width;
        float right = rightProgress * width;
        // Shading from each edge to its handle leaves the kept range clear; the handle lines and
        // the playhead are drawn afterwards, on top.
        canvas.drawRect(0, 0, left, height, shadePaint);
        canvas.drawRect(right, 0, width, height, shadePaint);
        canvas.drawLine(left, 0, left, height, handlePaint);
        canvas.drawLine(right, 0, right, height, handlePaint);
        float play = playProgress * width;
        canvas.drawLine(play, 0, play, height, playPaint);
    }
}
