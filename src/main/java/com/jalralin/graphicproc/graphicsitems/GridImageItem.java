/*
 * Draws one grid cell's image clipped to a PolygonMask, and draws its border and hit area inside
 * the mask's bounds. initMask builds the mask and sets the layout size to the mask's bounds.
 * updateMatrix fits the image to that size and moves it to the mask's top-left. On screen, draw
 * fills the mask path with the cached bitmap through a shader set to the item matrix, holding the
 * cache lock. For output, drawWithMask loads a bitmap at canvas size, draws it scaled from mask
 * bounds to canvas bounds, then recycles it. Border colors depend on the selection and swap flags,
 * and border and hit geometry are delegated to GridPathHelper.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.Nullable;

import com.jalralin.baseutils.geometry.ShapePath;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.baseutils.utils.ReportUtils;
import com.jalralin.settings.AppSettings;
import com.google.gson.annotations.SerializedName;

import java.security.InvalidParameterException;
import java.util.List;

public class GridImageItem extends ImageItem {
    @SerializedName("GII_1")
    protected PolygonMask maskShape;
    protected transient Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    @SerializedName("GII_3")
    protected boolean swapMarked;
    protected transient Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    @SerializedName("GII_5")
    protected boolean flipped = false;
    /**
     * Field initializers run after the super constructor returns, so context is already set when 2
     * dp is converted to pixels.
     */
    @SerializedName("GII_2")
    protected int borderWidth = DimensionUtils.dpToPx(this.context, 2.0f);
    @SerializedName("GII_8")
    protected int focusedColor;
    @SerializedName("GII_6")
    protected int rowCount;
    @SerializedName("GII_7")
    protected int columnCount;
    @SerializedName("GII_9")
    protected int borderColor;
    @SerializedName("GII_10")
    protected int unfocusedColor;
    /** Inset of the cell's border and hit area inside the cell bounds, in pixels. */
    protected transient int padding;

    public GridImageItem(Context context) {
        super(context);
        // focusedColor takes the swap border setting and unfocusedColor the selected border
        // setting.
        this.focusedColor = AppSettings.getSwapBorderColor(context);
        this.borderColor = AppSettings.getNormalBorderColor(context);
        this.unfocusedColor = AppSettings.getSelectedBorderColor(context);
    }

    private void drawFilteredBitmap(Canvas canvas) {
        ReportUtils.appendLog("ImageItem/Save");
        if (!BitmapUtils.isValid(this.decodedBitmap)) {
            // Throws before any drawing if the decoded bitmap isn't valid.
            throw new InvalidParameterException("FilteredBitmap is not valid");
        }
        RectF rectF = new RectF(this.maskShape.getShapeBounds());
        RectF scaledBounds = this.maskShape.scaledBounds(canvas.getWidth(), canvas.getHeight());
        ShapePath scaledShape = this.maskShape.scaledShape(canvas.getWidth(), canvas.getHeight());
        float max = Math.max(rectF.width(), rectF.height());
        float max2 = Math.max(scaledBounds.width(), scaledBounds.height());
        Matrix matrix2 = new Matrix(this.matrix);
        // Maps bitmap pixels to item size. A 2000 px wide bitmap with an item width of 1000 is
        // scaled by 0.5.
        matrix2.preScale(((float) this.itemWidth) / ((float) this.decodedBitmap.getWidth()), ((float) this.itemHeight) / ((float) this.decodedBitmap.getHeight()), 0.0f, 0.0f);
        // The scale goes from mask space to canvas space. Mask bounds 300 at their longest side
        // and scaled bounds 600 give 2.
        float f = max2 / max;
        matrix2.postScale(f, f, 0.0f, 0.0f);
        if (this.positionMode == 7) {
            canvas.drawColor(0);
        }
        canvas.save();
        canvas.clipPath(GridPathHelper.createScaledClipPath(this, matrix2));
        // Clamps at the edges, while on-screen drawing repeats the bitmap.
        BitmapShader bitmapShader = new BitmapShader(this.decodedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(matrix2);
        this.bitmapPaint.setStyle(Paint.Style.FILL);
        this.bitmapPaint.setShader(bitmapShader);
        canvas.drawPath(scaledShape, this.bitmapPaint);
        canvas.restore();
        // The decoded bitmap is recycled after use, so each output draw must load it again, as
        // drawWithMask does.
        BitmapUtils.recycle(this.decodedBitmap);
    }

    private int getBorderColor() {
        // Unselected items use borderColor. Selected items use focusedColor when swapMarked is set,
        // and unfocusedColor otherwise.
        if (!this.selected) {
            return this.borderColor;
        }
        if (this.swapMarked) {
            return this.focusedColor;
        }
        return this.unfocusedColor;
    }

    @Override
    public void reset() {
        // Only the cache is recycled, under its lock, so it can't be freed during a draw.
        synchronized (this.cache.getLock()) {
            this.cache.recycle();
        }
    }

    @Override
    public void updateMatrix() {
        if (isRotatedSideways()) {
            // When the image is rotated sideways, its width and height are swapped for fitting.
            computeFitMatrix(this.layoutWidth, this.layoutHeight, this.itemHeight, this.itemWidth);
        } else {
            computeFitMatrix(this.layoutWidth, this.layoutHeight, this.itemWidth, this.itemHeight);
        }
        // Moves the fitted image into the mask's position.
        this.matrix.postTranslate(this.maskShape.getShapeBounds().left, this.maskShape.getShapeBounds().top);
    }

    void setHidden(boolean hidden) {
    }

    public float getScaleRatio() {
        float shapeSide;
        float itemSide;
        float itemWidth = (float) getItemWidth();
        float itemHeight = (float) getItemHeight();
        if (isRotatedSideways()) {
            itemWidth = (float) getItemHeight();
            itemHeight = (float) getItemWidth();
        }
        RectF shapeBounds = this.maskShape.getShapeBounds();
        // Example: a 400x200 item in a 300x300 shape gives 300/200 = 1.5 in mode 2 and 300/400 =
        // 0.75 otherwise.
        float itemRatio = itemWidth / itemHeight;
        float shapeRatio = shapeBounds.width() / shapeBounds.height();
        // Position mode 2 covers the shape; other modes fit the item inside it.
        if (getPositionMode() == 2) {
            if (shapeRatio > itemRatio) {
                shapeSide = shapeBounds.width();
                itemSide = itemWidth;
            } else {
                shapeSide = shapeBounds.height();
                itemSide = itemHeight;
            }
        } else if (shapeRatio > itemRatio) {
            shapeSide = shapeBounds.height();
            itemSide = itemHeight;
        } else {
            shapeSide = shapeBounds.width();
            itemSide = itemWidth;
        }
        return shapeSide / itemSide;
    }

    @Override
    protected int maxDimension(int width, int height) {
        if (width == this.layoutWidth && height == this.layoutHeight) {
            // At layout size, the unscaled bounds for the row and column counts are used. Any
            // other size uses bounds scaled to that size. The longer side, rounded, is returned.
            RectF unscaledBounds = this.maskShape.unscaledBounds(this.rowCount, this.columnCount);
            return Math.max(Math.round(unscaledBounds.width()), Math.round(unscaledBounds.height()));
        }
        RectF scaledBounds = this.maskShape.scaledBounds(width, height);
        return Math.max(Math.round(scaledBounds.width()), Math.round(scaledBounds.height()));
    }

    protected Path getBorderPath() {
        return GridPathHelper.createBorderPath(this.maskShape, this.rowCount, this.columnCount, this.borderWidth, this.padding);
    }

    @Nullable
    public RectF getMaskRect() {
        // GridPathHelper builds the rect from the mask, the row and column counts and the padding.
        return GridPathHelper.getBorderRect(this.maskShape, this.rowCount, this.columnCount, this.padding);
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return GridPathHelper.containsPoint(this.maskShape, this.rowCount, this.columnCount, this.padding, x, y);
    }

    public void drawWithMask(Canvas canvas, boolean forOutput) {
        if (forOutput) {
            // The output path loads a bitmap at the canvas size first, which drawFilteredBitmap
            // needs.
            loadBitmap(canvas.getWidth(), canvas.getHeight());
            drawFilteredBitmap(canvas);
            return;
        }
        draw(canvas);
    }

    public int getRowCount() {
        return this.rowCount;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // A border is drawn only for a selected or swap-marked cell. A null border path draws
        // nothing.
        if (this.selected || this.swapMarked) {
            int borderColor2 = getBorderColor();
            this.borderPaint.setColor(borderColor2);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setStrokeWidth((float) this.borderWidth);
            Path borderPath = getBorderPath();
            if (borderPath != null) {
                canvas.drawPath(borderPath, this.borderPaint);
            }
        }
    }

    public PolygonMask getMaskShape() {
        return this.maskShape;
    }

    public void setSwapMarked(boolean marked) {
        this.swapMarked = marked;
    }

    @Override
    public void draw(Canvas canvas) {
        synchronized (this.cache.getLock()) {
            // flipped chooses which cached bitmap is used. An invalid bitmap draws nothing.
            Bitmap bitmap = this.cache.getBitmap(this.flipped);
            if (BitmapUtils.isValid(bitmap)) {
                if (this.positionMode == 7) {
                    canvas.drawColor(0);
                }
                canvas.save();
                canvas.clipPath(GridPathHelper.createClipPath(this));
                try {
                    BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    bitmapShader.setLocalMatrix(this.matrix);
                    this.bitmapPaint.setStyle(Paint.Style.FILL);
                    this.bitmapPaint.setShader(bitmapShader);
                    canvas.drawPath(this.maskShape.getPath(), this.bitmapPaint);
                } catch (Exception e) {
                    ErrorReporter.reportError(this.context, e, "mBitmap=" + bitmap);
                }
                canvas.restore();
            }
        }
    }

    public boolean overlaps(GridImageItem gridImageItem) {
        // True only when this mask's bounds fully contain the other cell's mask bounds. Any null
        // gives false.
        if (this.maskShape == null || gridImageItem == null || gridImageItem.getMaskShape() == null || !this.maskShape.getShapeBounds().contains(gridImageItem.getMaskShape().getShapeBounds())) {
            return false;
        }
        return true;
    }

    public void initMask(List<PointF> points, float width, float height, int rowCount, int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.maskShape = new PolygonMask(points, this.rowCount, this.columnCount, width, height);
        // The layout size is the mask bounds rounded, for example 199.6 becomes 200, and
        // updateMatrix fits to it.
        this.layoutWidth = Math.round(this.maskShape.getShapeBounds().width());
        this.layoutHeight = Math.round(this.maskShape.getShapeBounds().height());
    }
}
