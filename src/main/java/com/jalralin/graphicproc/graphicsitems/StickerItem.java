/*
 * Loads a sticker bitmap from a URI and places it on the layout with a transform matrix. The
 * sticker is scaled about the layout centre, or pinned to the top-right corner when its path
 * contains "right_top_corner_mark". loadSticker sets the bitmap size and the matrix, then calls
 * updateLayout, onTransformChanged and getMatrixValues in that order. Each later step reads the
 * points the step before it wrote. onTransformChanged turns the mapped points into a GL model
 * matrix for the border renderer. draw reloads the bitmap through the helper, draws it into an
 * offscreen layer and cuts the renderer's mask bitmap out of it.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AnalyticsTracker;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.GeometryUtils;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.settings.ColorRes;
import com.jalralin.adjust.StickerBitmapHelper;
import com.jalralin.model.animation.AnimationParams;
import com.google.gson.annotations.SerializedName;

/**
 * Stickers sort by their estimated source width, the bitmap width times the helper's sample size
 * for that URI (see compareTo).
 */
public class StickerItem extends BorderItem implements Comparable<StickerItem> {
    @SerializedName("SI_1")
    private String mStickerPath;
    @SerializedName("SI_2")
    private Matrix mDrawMatrix;
    @SerializedName("SI_3")
    private float mBitmapWidth;
    @SerializedName("SI_4")
    private float mBitmapHeight;
    /**
     * Five x,y pairs in bitmap pixels with no padding: top-left, top-right, bottom-right,
     * bottom-left, then the centre.
     */
    @SerializedName("SI_5")
    private float[] mLocalVerticeOld = new float[10];

    /**
     * The same five points mapped through matrix. This is refreshed only in onTransformChanged,
     * and getScaleX/getScaleY read it.
     */
    @SerializedName("SI_6")
    private float[] mMappedVertice = new float[10];

    /**
     * Paint fields are transient, so they are not serialized and are built only in the
     * constructor; mPaint carries the layer alpha and the bitmap alpha.
     */
    private transient Paint mPaint;
    private transient Paint mStrokePaint;
    /**
     * DST_OUT clears destination pixels wherever this paint draws, which is how the mask is
     * removed from the sticker.
     */
    private transient Paint mPorterDuffPaint;

    public StickerItem(Context context) {
        super(context);
        itemType = 2;
        boundPadding = 0;
        mDrawMatrix = new Matrix();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaint.setColor(context.getResources().getColor(ColorRes.itemBorderColor));
        mPaint.setStyle(Paint.Style.FILL);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setColor(context.getResources().getColor(ColorRes.itemBorderColor));
        mStrokePaint.setStyle(Paint.Style.STROKE);

        mPorterDuffPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPorterDuffPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPorterDuffPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mPorterDuffPaint.setFilterBitmap(true);

        animation = new AnimationParams();
    }

    /**
     * Saves a full-canvas offscreen layer whose alpha comes from the border renderer; the returned
     * count must go to restoreToCount, which composites the layer with that alpha.
     */
    private int saveCanvasLayer(Canvas canvas) {
        tempRect.set(0f, 0f, canvas.getWidth(), canvas.getHeight());
        mPaint.setAlpha((int) (255 * borderRenderer.getAlpha()));
        return DeviceUtils.isAtLeastLollipop() ? canvas.saveLayer(tempRect, mPaint) :
                canvas.saveLayer(tempRect, mPaint, Canvas.ALL_SAVE_FLAG);
    }

    /**
     * Rebuilds originalPoints as the bitmap box grown by boundPadding + boundWidth on every side.
     * For a 100x50 bitmap with padding 0 and width 4, it runs from (-4,-4) to (104,54) with centre
     * (50,25).
     */
    private void updateLayout() {
        float oldWidth = originalPoints[2] - originalPoints[0];
        float oldHeight = originalPoints[5] - originalPoints[1];

        float newWidth = mBitmapWidth + 2 * (boundPadding + boundWidth);
        float newHeight = mBitmapHeight + 2 * (boundPadding + boundWidth);

        originalPoints[0] = -(boundPadding + boundWidth);
        originalPoints[1] = -(boundPadding + boundWidth);

        originalPoints[2] = originalPoints[0] + newWidth;
        originalPoints[3] = -(boundPadding + boundWidth);

        originalPoints[4] = originalPoints[0] + newWidth;
        originalPoints[5] = originalPoints[1] + newHeight;

        originalPoints[6] = -(boundPadding + boundWidth);
        originalPoints[7] = originalPoints[1] + newHeight;

        originalPoints[8] = originalPoints[0] + (newWidth / 2f);
        originalPoints[9] = originalPoints[1] + (newHeight / 2f);

        mLocalVerticeOld[1] = 0f;

        mLocalVerticeOld[2] = mBitmapWidth;
        mLocalVerticeOld[3] = 0f;

        mLocalVerticeOld[4] = mBitmapWidth;
        mLocalVerticeOld[5] = mBitmapHeight;

        mLocalVerticeOld[6] = 0f;
        mLocalVerticeOld[7] = mBitmapHeight;

        mLocalVerticeOld[8] = mBitmapWidth / 2f;
        mLocalVerticeOld[9] = mBitmapHeight / 2f;

        // The old size comes from the previous originalPoints; when it is nonzero, preTranslate by
        // half the size change keeps the box centred. For example, old width 108 and new width 116
        // shift it by -4.
        if (oldWidth != 0.0f && oldHeight != 0.0f) {
            matrix.preTranslate((oldWidth - newWidth) / 2f, (oldHeight - newHeight) / 2f);
        }
        // displayPoints must be remapped here because originalPoints just changed.
        matrix.mapPoints(displayPoints, originalPoints);
    }

    @Override
    public void reset() {
        synchronized (StickerItem.class) {

        }
    }

    @Override
    public void saveState() {
        super.saveState();
        stateBundle.putString("StickerPath", mStickerPath);
    }

    /**
     * The animation scale fields receive the bitmap's pixel size. The clip rect is in bitmap-local
     * coordinates, which draw uses to place the mask.
     */
    @Override
    public void getMatrixValues() {
        super.getMatrixValues();
        animation.scaleX = mBitmapWidth;
        animation.scaleY = mBitmapHeight;
        borderRenderer.setClipRect(new RectF(0, 0, mBitmapWidth, mBitmapHeight));
    }

    @Override
    public void onTransformChanged() {
        matrix.mapPoints(mMappedVertice, mLocalVerticeOld);
        GeometryUtils.distance(mMappedVertice[0], mMappedVertice[1],
                mMappedVertice[2], mMappedVertice[3]);

        // Model matrix in GL coordinates, both axes normalized by the layout height
        MatrixUtils.setIdentity(borderPoints);
        // Converts the centre from view pixels (origin top-left, y down) to GL space (origin at
        // the layout centre, y up), scaled by layoutHeight/2. On a 1080x1920 layout, a centre of
        // (540,480) gives x 0 and y 0.5.
        android.opengl.Matrix.translateM(borderPoints, 0,
                (2 * (mMappedVertice[8] - layoutWidth / 2f)) / layoutHeight,
                2 * (-(mMappedVertice[9] - layoutHeight / 2f)) / layoutHeight, 0);
        // Rotation is negated because the y axis was flipped.
        android.opengl.Matrix.rotateM(borderPoints, 0, -getRotation(), 0, 0, 1);
        android.opengl.Matrix.scaleM(borderPoints, 0, getScaleX(), getScaleY(), 1);

        // Applied last, so the flip acts first in local space, before rotation and translation.
        android.opengl.Matrix.scaleM(borderPoints, 0,
                flippedHorizontally ? -1 : 1,
                flippedVertically ? -1 : 1, 1);
    }

    /**
     * Mapped top-edge length times the bitmap aspect ratio gives the mapped height, divided by
     * layoutHeight. A 200px edge on a 100x50 bitmap gives 100, which is 0.1 at layoutHeight 1000.
     */
    public float getScaleY() {
        float tempW = GeometryUtils.distance(mMappedVertice[0], mMappedVertice[1],
                mMappedVertice[2], mMappedVertice[3]);
        float tempH = tempW / mBitmapWidth * mBitmapHeight;
        return tempH / layoutHeight;
    }

    /**
     * The mBitmapWidth factors cancel, so this is the mapped top-edge length divided by
     * layoutHeight.
     */
    public float getScaleX() {
        float tempW = GeometryUtils.distance(mMappedVertice[0], mMappedVertice[1],
                mMappedVertice[2], mMappedVertice[3]);
        return tempW / mBitmapWidth * mBitmapWidth / layoutHeight;
    }

    public float getStickerWidth() {
        return mBitmapWidth;
    }

    /**
     * Uses the default placement, with a random offset.
     */
    public boolean loadSticker(Uri uri) {
        return loadSticker(uri, true);
    }

    public boolean loadSticker(Uri uri, boolean isDefaultPos) {
        // The path is stored before loading, so it holds the new value even when false is returned
        // and the matrix is left untouched.
        mStickerPath = uri != null ? uri.toString() : null;

        Bitmap bitmap = StickerBitmapHelper.loadStickerBitmap(context, uri);
        if (!BitmapUtils.isValid(bitmap)) {
            AppLogger.logError("StickerItem", "Load Emoji Failed!");
            AnalyticsTracker.sendScreenView(context, "EmojiItem", "LoadEmoji", "Failed");
            return false;
        } else {
            scale = StickerBitmapHelper.calcItemScale(context, mStickerPath, layoutWidth,
                    new ImageSize(bitmap.getWidth(), bitmap.getHeight()));

            mBitmapWidth = bitmap.getWidth();
            mBitmapHeight = bitmap.getHeight();
            // Divided by scale because the matrix scales it back up; the int cast truncates.
            boundPadding = (int) (boundPadding / scale);

            matrix.reset();
            // Moves the bitmap's right edge to the layout's right edge at the top, then scales
            // about (layoutWidth, 0), so that corner stays fixed.
            if (mStickerPath.contains("right_top_corner_mark")) {
                matrix.postTranslate(layoutWidth - mBitmapWidth, 0);
                matrix.postScale((float) scale, (float) scale, layoutWidth, 0);
            } else {
                // Default placement shifts up-left by random dp amounts. The offsets are divided
                // by scale because the later postScale multiplies them back.
                int xOffset = DimensionUtils.dpToPx(context, isDefaultPos ? GeometryUtils.randomInt(0, 10) : 0.0f);
                int yOffset = DimensionUtils.dpToPx(context, isDefaultPos ? GeometryUtils.randomInt(0, 10) : 0.0f);
                // For example, scale 0.5 and a 10px offset give 20 in pre-scale space, which
                // postScale brings back to 10px on screen.
                matrix.postTranslate((layoutWidth - mBitmapWidth) / 2 - (int) (xOffset / scale),
                        (layoutHeight - mBitmapHeight) / 2 - (int) (yOffset / scale));
                matrix.postScale((float) scale, (float) scale, layoutWidth / 2f, layoutHeight / 2f);
            }

            // Must run after the matrix is built, since it preTranslates that matrix and maps
            // displayPoints through it.
            updateLayout();
            RectF oldRect = new RectF(0, 0, mBitmapWidth, mBitmapHeight);
            RectF newRect = new RectF();
            matrix.mapRect(newRect, oldRect);
        }
        // onTransformChanged needs the mLocalVerticeOld values that updateLayout just wrote.
        onTransformChanged();
        getMatrixValues();
        return true;
    }

    public boolean isSticker() {
        return true;
    }

    public String getStickerPath() {
        return mStickerPath;
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);

        if (borderRenderer.getItemInfo() == null) {
            getMatrixValues();
        } else {
            long currentPresentationTimeUs = startTime;
            if (animation.animationLoopType != 0 &&
                    startTime <= getEndTime()) {
                currentPresentationTimeUs = (startTime - this.startTime) % animation.totalDuration;
            }
            borderRenderer.updateProgress(this.startTime, getEndTime(), currentPresentationTimeUs);
        }
    }

    public Uri getStickerUri() {
        return mStickerPath != null ? Uri.parse(mStickerPath) : null;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (selected) {
            canvas.save();
            canvas.concat(matrix);
            canvas.setDrawFilter(drawFilter);
            // Stroke width and corner radius are divided by scale because the concatenated matrix
            // scales them back to screen pixels.
            mStrokePaint.setStrokeWidth((float) (boundWidth / scale));
            RectF r = new RectF(originalPoints[0], originalPoints[1],
                    originalPoints[4], originalPoints[5]);
            canvas.drawRoundRect(r, (float) (boundRoundCornerWidth / scale),
                    (float) (boundRoundCornerWidth / scale), mStrokePaint);
            canvas.restore();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int sc = saveCanvasLayer(canvas);

        // Pre-concatenation order means the flip about the box centre applies first, then the
        // border renderer's matrix, then the item matrix.
        mDrawMatrix.set(matrix);
        mDrawMatrix.preConcat(borderRenderer.getMatrix());
        mDrawMatrix.preScale(flippedHorizontally ? -1 : 1,
                flippedVertically ? -1 : 1, originalPoints[8], originalPoints[9]);
        canvas.concat(mDrawMatrix);
        canvas.setDrawFilter(drawFilter);

        Uri uri = Uri.parse(mStickerPath);
        // The bitmap is fetched through the helper on every draw call; if it is not valid, nothing
        // is drawn and the layer is still restored.
        Bitmap bitmap = StickerBitmapHelper.loadStickerBitmap(context, uri);
        if (BitmapUtils.isValid(bitmap)) {
            mPaint.setAlpha((int) (255 * alpha));
            if (selected) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth((float) (boundWidth / scale));
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
            } else {
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
            }
            // Cut the mask bitmap out of the sticker
            if (borderRenderer.getBitmap() != null) {
                canvas.drawBitmap(borderRenderer.getBitmap(), null, borderRenderer.getClipRect(), mPorterDuffPaint);
            }
        }
        canvas.restoreToCount(sc);
    }

    @Override
    public Bitmap renderBitmap(Matrix cropMatrix, int baseWidth, int baseHeight) {
        Bitmap result = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.setMatrix(cropMatrix);
        canvas.setDrawFilter(drawFilter);

        Uri uri = Uri.parse(mStickerPath);
        Bitmap bitmap = StickerBitmapHelper.loadStickerBitmap(context, uri);
        if (BitmapUtils.isValid(bitmap)) {
            canvas.drawBitmap(bitmap, 0, 0, mPaint);
        }
        return result;
    }

    @Override
    public int compareTo(StickerItem o) {
        float oWidth1 = StickerBitmapHelper.getSampleSize(Uri.parse(mStickerPath));
        float oWidth2 = StickerBitmapHelper.getSampleSize(o.getStickerUri());
        float s1 = getStickerWidth() * oWidth1;
        float s2 = o.getStickerWidth() * oWidth2;
        if (s1 == s2) {
            return 0;
        }
        if (s1 < s2) {
            return -1;
        }
        return s1 > s2 ? 1 : 0;
    }

    @Override
    public BaseItem copyShallow(boolean keepPosition) {
        StickerItem copy = new StickerItem(context);
        copy.copyFrom(this);
        copy.mStickerPath = mStickerPath;
        copy.mBitmapWidth = mBitmapWidth;
        copy.mBitmapHeight = mBitmapHeight;
        copy.mLocalVerticeOld = mLocalVerticeOld.clone();
        copy.mMappedVertice = mMappedVertice.clone();
        copy.setDegree(-1);
        copy.setStartTime(-1);
        if (keepPosition) {
            float[] offset = getIconOffset();
            copy.translateBy(offset[0], offset[1]);
        }
        return copy;
    }
}
