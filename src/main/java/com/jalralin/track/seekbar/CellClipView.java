/*
 * Image view for one thumbnail cell that positions its bitmap with a matrix rebuilt on every draw
 * from the cell's startPosition and endPosition. It also paints a dark mask over the part of the
 * view right of an optional clip rectangle. setClipInfo and setClipRect only store state and
 * schedule a redraw, and onDraw applies both.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

public class CellClipView extends AppCompatImageView {

  private Paint maskPaint;

  private CellItemInfo clipInfo;

  private RectF clipRect = null;

  public CellClipView(Context context) {
    super(context);
    initPaint();
  }

  public CellClipView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public CellClipView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint();
  }

  private void initPaint() {
    maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    setScaleType(ImageView.ScaleType.MATRIX);
    maskPaint.setColor(Color.parseColor("#272727"));
  }

  public void setClipInfo(CellItemInfo info) {
    clipInfo = info;
    postInvalidateOnAnimation();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    super.setColorFilter(colorFilter);
  }

  public void setClipRect(RectF rect) {
    // Equal rectangles are ignored to avoid needless redraws; a new one is copied into the view's
    // own RectF, so later changes by the caller have no effect.
    if (rect == clipRect || (rect != null && rect.equals(clipRect))) {
      return;
    }
    if (rect != null) {
       if(clipRect == null) {
        clipRect = new RectF(rect);
      } else {
        clipRect.set(rect);
      }
    } else {
      this.clipRect = null;
    }
    ViewCompat.postInvalidateOnAnimation(this);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The matrix must be set before super.onDraw draws the drawable with it.
    updateImageMatrix();
    super.onDraw(canvas);
    if (clipRect != null && maskPaint != null) {
      canvas.drawRect(clipRect.right, 0, getWidth(), getHeight(), maskPaint);
    }
  }

  private void updateImageMatrix() {
    int padding = getPaddingLeft() + getPaddingRight();
    int vertPadding = getPaddingTop() + getPaddingBottom();
    int width = getWidth() - padding;
    int height = getHeight() - vertPadding;
    Drawable drawable = getDrawable();
    if (drawable == null) {
      return;
    }
    int dWidth = drawable.getIntrinsicWidth();
    int dHeight = drawable.getIntrinsicHeight();

    // A negative intrinsic size means the drawable has none, which counts as fitting on that axis.
    boolean fits = (dWidth < 0 || width == dWidth) && (dHeight < 0 || height == dHeight);
    Matrix imageMatrix = new Matrix();
    float xTransform = 0.0f;
    float yTransform = 0.0f;
    float start = 0.0f;
    float end = 1.0f;
    float factor = 0.0f;

    if (clipInfo != null && !clipInfo.hasNoPath()) {
      start = clipInfo.startPosition;
      end = clipInfo.endPosition;
    }

    // Scales to cover the view. A relatively wider drawable is scaled to the view height and
    // shifted left by start times its unscaled width: dWidth 200 and dHeight 100 in a 90 × 90 view
    // give factor 0.9, and with start 0.25 a shift of -50 px. Otherwise the drawable is scaled to
    // the width and aligned to the bottom or centre.
    if (dWidth * height > width * dHeight) {
      factor = height / (float) dHeight;
      if (start != 0.0F || !(end < 1.0F)) {
        if (start > 0.0F) {
          xTransform = -start * dWidth;
        }
      }
    } else {
      factor = width / (float) dWidth;
      if (start != 0.0F || !(end < 1.0F)) {
        if (start > 0.0F && end == 1.0F) {
          yTransform = height - dHeight * factor;
        } else if (start > 0.0F && end < 1.0F) {
          yTransform = 0.5F * (height - dHeight * factor);
        }
      }
    }
    // With no cell info, no path or an exact fit, the identity matrix is used.
    if (!fits && clipInfo != null && !clipInfo.hasNoPath()) {
      imageMatrix.setScale(factor, factor);
      imageMatrix.postTranslate(Math.round(xTransform), Math.round(yTransform));
    }
    setImageMatrix(imageMatrix);
  }
}
