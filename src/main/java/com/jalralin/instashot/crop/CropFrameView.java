/*
 * Draws the crop overlay for a CropArea. onDraw scales the area's fractional rectangle by the
 * view's current size, shades the four bands around it and strokes a border inside its edges.
 * Nothing here watches the rectangle, so after it changes the view must be invalidated, for
 * example through setCropArea.
 */
package com.jalralin.instashot.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.DimensionUtils;

/**
 * The crop screen's frame: the crop rectangle of a CropArea (fractions of the frame) drawn as a
 * white border over the frame, the parts cropped away darkened.
 */
public class CropFrameView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private CropArea cropArea;

    public CropFrameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DimensionUtils.dpToPxFloat(context, 2));
        borderPaint.setColor(Color.WHITE);
        // The shade is semi-transparent black, so the parts cropped away stay visible but dimmed.
        shadePaint.setColor(0x99000000);
    }

    public void setCropArea(CropArea cropArea) {
        this.cropArea = cropArea;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropArea == null) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        // For example, a left of 0.25 on a 400 px wide view gives 100 px.
        float left = cropArea.rect.left * w;
        float top = cropArea.rect.top * h;
        float right = cropArea.rect.right * w;
        float bottom = cropArea.rect.bottom * h;
        // The top and bottom bands span the full width, while the side bands cover only the height
        // between them, so no pixel is shaded twice.
        canvas.drawRect(0, 0, w, top, shadePaint);
        canvas.drawRect(0, bottom, w, h, shadePaint);
        canvas.drawRect(0, top, left, bottom, shadePaint);
        canvas.drawRect(right, top, w, bottom, shadePaint);
        // Insetting by half the stroke width keeps the whole border inside the crop rectangle
        // instead of centred on its edge.
        float inset = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(left + inset, top + inset, right - inset, bottom - inset, borderPaint);
    }
}
