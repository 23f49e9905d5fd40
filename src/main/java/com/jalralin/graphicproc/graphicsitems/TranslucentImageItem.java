/*
 * Builds a semi-transparent, blurred copy of a GridImageItem that is drawn clipped to the source's
 * mask rectangle. create copies geometry, mask and bitmap state from the source, then shifts the
 * copy's matrix by the gap between the source's mask centre and its item centre. Both the bitmap
 * copy and drawing hold the source cache's lock, so they serialize with any other code that holds
 * it. The copy takes no hit tests, and translateBy moves its matrix, path and bounds together,
 * scaled by outerBorder.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.ArrayUtils;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.ErrorReporter;

public class TranslucentImageItem extends GridImageItem {

    /**
     * Mask bounds captured from the source; used as the draw clip and moved by translateBy.
     */
    private final RectF mBounds;
    /**
     * Blur radius 10 in NORMAL style, applied to bitmapPaint at draw time.
     */
    private BlurMaskFilter mBlurFilter;
    /**
     * The source cache's lock rather than a new object, so this item and its source serialize on
     * one monitor.
     */
    private final Object mLock;
    /**
     * A copy of the source's mask path, returned as the border path.
     */
    private Path mPath;

    /**
     * Private, so instances come only from create, which supplies the lock.
     */
    private TranslucentImageItem(Context context, Object lock) {
        super(context);
        this.mBounds = new RectF();
        this.mBlurFilter = new BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL);
        this.mLock = lock;
    }

    /**
     * Returns null for a null source. Failures while copying state are printed, and null is
     * returned.
     */
    public static TranslucentImageItem create(Context context, GridImageItem imageItem) {
        if(imageItem == null) {
            AppLogger.logError("TranslucentImageItem", "imageItem is null, and return");
            return null;
        }

        TranslucentImageItem translucentItem = new TranslucentImageItem(context, imageItem.cache.getLock());
        try {
            // The matrix is copied with new Matrix, so transforming this item later leaves the
            // source untouched.
            translucentItem.matrix = new Matrix(imageItem.getMatrix());
            translucentItem.scale = imageItem.getScale();
            translucentItem.degree = imageItem.getDegree();
            translucentItem.layoutWidth = imageItem.getLayoutWidth();
            translucentItem.layoutHeight = imageItem.getLayoutHeight();
            translucentItem.selected = imageItem.isSelected();
            translucentItem.interactive = imageItem.isInteractive();
            translucentItem.originalPoints = ArrayUtils.copyOf(imageItem.getOriginalPoints());
            translucentItem.displayPoints = ArrayUtils.copyOf(imageItem.getDisplayPoints());
            translucentItem.orgFileUri = imageItem.getOrgFileUri();
            translucentItem.itemHeight = imageItem.getItemHeight();
            translucentItem.itemWidth = imageItem.getItemWidth();
            synchronized(translucentItem.mLock) {
                // Both the origin and filtered slots receive the source's processed bitmap, so
                // draw's getBitmap(false) returns it.
                translucentItem.cache.setBitmap(imageItem.getProcessedBitmap(), true);
                translucentItem.cache.setBitmap(imageItem.getProcessedBitmap(), false);
            }

            translucentItem.outerBorder = imageItem.getOuterBorder();
            // The mask is cloned and its path copied, so translateBy can offset mPath without
            // moving the source's mask. Any exception here, such as from a null mask, makes create
            // return null.
            translucentItem.maskShape = (PolygonMask)imageItem.getMaskShape().clone();
            translucentItem.mPath = new Path(imageItem.getMaskShape().getPath());
            translucentItem.mBounds.set(imageItem.maskShape.getShapeBounds());
            translucentItem.zOrder = imageItem.getZOrder();
            translucentItem.swapMarked = false;
            translucentItem.rowCount = imageItem.getRowCount();
            translucentItem.columnCount = imageItem.getColumnCount();
        }
        catch(Exception exception) {
            exception.printStackTrace();
            return null;
        }

        // For example, a source mask rect centred at (300, 200) and an item centre at (250, 180)
        // give an offset of (50, 20), which is added to the copied matrix.
        float[] offset = translucentItem.computeOffset(imageItem);
        translucentItem.getMatrix().postTranslate(offset[0], offset[1]);
        return translucentItem;
    }

    @Override
    protected Path getBorderPath() {
        return this.mPath;
    }

    @Override
    public RectF getMaskRect() {
        return this.mBounds;
    }

    protected float[] computeOffset(GridImageItem gridImageItem) {
        // Returns null unless the argument is a grid image item with a mask rect; otherwise
        // returns the vector from the item centre to the mask-rect centre.
        if(!ItemTypeUtils.isGridImageItem(gridImageItem)) {
            return null;
        }

        RectF rectF = gridImageItem.getMaskRect();
        if(rectF == null) {
            return null;
        }

        return new float[]{rectF.centerX() - gridImageItem.getCenterX(), rectF.centerY() - gridImageItem.getCenterY()};
    }

    @Override
    public void draw(Canvas canvas) {
        // Held for the whole draw, so code locking the same monitor cannot replace the bitmap
        // mid-draw.
        synchronized(this.mLock) {
            Bitmap bitmap = this.cache.getBitmap(false);
            // Draws nothing while no valid filtered bitmap is held.
            if(!BitmapUtils.isValid(bitmap)) {
                return;
            }
            if(this.positionMode == 7) {
                canvas.drawColor(0);
            }

            canvas.save();
            // Scales by outerBorder about the point (rowCount / 2, columnCount / 2). The clip
            // below is in these scaled coordinates, which is why translateBy divides by
            // outerBorder.
            canvas.scale(this.outerBorder, this.outerBorder, ((float)this.rowCount) / 2.0f, ((float)this.columnCount) / 2.0f);
            canvas.clipRect(this.getMaskRect());
            try {
                // 0xBF is 191 of 255, about 75% opacity. The alpha and the blur filter stay set on
                // bitmapPaint after this draw.
                this.bitmapPaint.setAlpha(0xBF);
                this.bitmapPaint.setMaskFilter(this.mBlurFilter);
                canvas.drawBitmap(bitmap, this.matrix, this.bitmapPaint);
            }
            catch(Exception e) {
                // Draw failures are reported with the cache's description instead of thrown, and
                // restore still runs, so the save stays balanced.
                ErrorReporter.reportError(this.context, e, "mBitmap=" + this.cache);
            }

            canvas.restore();
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Always false, so hit tests pass through this copy to the items beneath.
        return false;
    }

    /**
     * Undoes the draw-time scale. With outerBorder 0.5, dx 10 moves the item 20 units. Path and
     * bounds move along so the clip and border stay aligned.
     */
    @Override
    public void translateBy(float dx, float dy) {
        float outerBorder = this.outerBorder;
        float scaledDx = dx / outerBorder;
        float scaledDy = dy / outerBorder;
        super.translateBy(scaledDx, scaledDy);
        this.mPath.offset(scaledDx, scaledDy);
        this.mBounds.offset(scaledDx, scaledDy);
    }
}
