/*
 * Draws a single white ring stroke. With indeterminate off, it is a clockwise arc from the top
 * whose length follows progress. With it on, it is a fixed quarter arc that moves on by 10 degrees
 * every frame and asks for the next frame itself.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A round download indicator: an arc for the progress (0 to 100), or a turning quarter arc while
 * the progress is unknown (indeterminate).
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean indeterminate;
    private float progress;
    private float startAngle;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the stroke, which is centred on the bounds,
        // inside the view.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (indeterminate) {
            canvas.drawArc(bounds, startAngle, 90, false, paint);
            startAngle = (startAngle + 10) % 360;
            // New frames keep coming only while indeterminate stays on; a full turn takes 36
            // frames.
            postInvalidateOnAnimation();
        } else {
            // The arc starts at -90 degrees, which is the top; a progress of 25 sweeps 90 degrees,
            // a quarter of the ring.
            canvas.drawArc(bounds, -90, 360 * progress / 100f, false, paint);
        }
    }
}
