/*
 * Draws an animated sticker whose frames come from a FrameProvider built through the shared
 * factory. setPaths stores the frame paths, sizes the item from the frame size, places it near the
 * layout centre with a small random offset and builds its outline points. onTransformChanged turns
 * the item matrix into a 4x4 border matrix in normalised layout coordinates. draw combines the
 * item matrix, the border renderer's matrix and any flip, draws the current frame in its own
 * layer, and erases the border renderer's bitmap out of it with DST_OUT. The provider is
 * transient: it is created lazily by setPaths or draw and released by reset.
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

import com.jalralin.settings.ColorRes;
import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.GeometryUtils;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.model.animation.AnimationParams;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.List;

/**
 * A graphics item that plays a frame animation.
 */
public class AnimationItem extends BorderItem {
    /**
     * Shared by every item. If it is set to null, ensureFrameProvider does nothing and draw shows
     * no frame.
     */
    static transient FrameProviderFactory animationFactory = new FrameProviderFactory();
    /** Latest item start seen while drawing a frame. */
    private transient long maxStartTime;
    /**
     * Frame width in local, unscaled units, taken from the provider's frame size in setPaths.
     */
    @SerializedName("AI_1")
    private float baseWidth;
    @SerializedName("AI_2")
    private float baseHeight;
    @SerializedName("AI_3")
    private List<String> pathList;
    @SerializedName("AI_4")
    private String emojiName;
    /**
     * Corners and centre of the bare frame rectangle as x,y pairs, with the centre at indices 8-9;
     * unlike originalPoints, it has no padding or bound width.
     */
    @SerializedName("AI_7")
    private float[] originalPoints2 = new float[10];
    /**
     * originalPoints2 mapped through the item matrix; onTransformChanged and the scale getters
     * read it.
     */
    @SerializedName("AI_8")
    private float[] transformedPoints = new float[10];
    /**
     * Scratch matrix rebuilt on every draw.
     */
    @SerializedName("AI_6")
    private Matrix baseMatrix;
    private transient FrameProvider frameProvider;
    private transient Paint strokePaint;
    private transient Paint boundPaint;
    private transient Paint eraserPaint;

    /**
     * strokePaint serves as both the layer paint and the frame paint; eraserPaint with DST_OUT
     * clears the layer wherever the drawn source is opaque.
     */
    public AnimationItem(Context context) {
        super(context);
        this.itemType = 3;
        this.baseMatrix = new Matrix();
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.strokePaint.setColor(this.context.getResources().getColor(ColorRes.borderColor));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.boundPaint.setColor(this.context.getResources().getColor(ColorRes.borderColor));
        this.boundPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.eraserPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.eraserPaint.setFilterBitmap(true);
        this.animation = new AnimationParams();
    }

    /**
     * The layer covers the whole canvas at the border renderer's alpha, so the frame and the
     * eraser composite together before blending back. The returned save count lets draw undo the
     * layer and its transforms in one call.
     */
    private int beginLayer(Canvas canvas) {
        this.tempRect.set(0.0F, 0.0F, (float) canvas.getWidth(), (float) canvas.getHeight());
        this.strokePaint.setAlpha((int) (255.0F * this.borderRenderer.getAlpha()));
        return DeviceUtils.supportsSaveLayerWithoutFlags() ? canvas.saveLayer(this.tempRect, this.strokePaint) : canvas.saveLayer(this.tempRect, this.strokePaint, 31);
    }

    private Bitmap getCurrentFrame() {
        if(this.startTime > this.maxStartTime) {
            this.maxStartTime = this.startTime;
        }

        return this.frameProvider != null ? this.frameProvider.getFrame() : null;
    }

    /**
     * Centres the frame, less a random offset of 0 to 5 dp divided by scale, so the offset stays
     * about that size after scaling; GIF-backed items sit at two fifths of the free height
     * instead. Example: layout 1080 wide, base 540, scale 0.5 and no offset: transX 270, and
     * scaling about x=540 puts the frame between 405 and 675, centred.
     */
    private void applyInitialTransform() {
        int randomX = DimensionUtils.dpToPx(this.context, (float) GeometryUtils.randomInt(0, 5));
        int randomY = DimensionUtils.dpToPx(this.context, (float) GeometryUtils.randomInt(0, 5));
        float transX = (this.layoutWidth - this.baseWidth) / 2.0F - (float) ((int) ((double) randomX / this.scale));
        float transY = (this.layoutHeight - this.baseHeight) / 2.0F - (float) ((int) ((double) randomY / this.scale));
        if(this.hasValidPath()) {
            transY = (this.layoutHeight - this.baseHeight) * 2.0F / 5.0F - (float) ((int) ((double) randomY / this.scale));
        }

        this.matrix.postTranslate(transX, transY);
        this.matrix.postScale((float) this.scale, (float) this.scale, (float) this.layoutWidth / 2.0F, (float) this.layoutHeight / 2.0F);
    }

    private void ensureFrameProvider() {
        if(this.frameProvider == null && animationFactory != null) {
            this.frameProvider = animationFactory.create(this.context, this);
        }

    }

    /**
     * originalPoints is the frame grown by padding plus bound width on every side. If it already
     * had a size, preTranslate by half the growth keeps the centre in place: a width going from
     * 100 to 120 shifts content by -10 local units.
     */
    private void updateLocalPoints() {
        float w1 = this.originalPoints[2] - this.originalPoints[0];
        float h1 = this.originalPoints[5] - this.originalPoints[1];
        float w2 = this.baseWidth + (float) (2 * (this.boundPadding + this.boundWidth));
        float h2 = this.baseHeight + (float) (2 * (this.boundPadding + this.boundWidth));
        this.originalPoints[0] = (float) (-(this.boundPadding + this.boundWidth));
        this.originalPoints[1] = (float) (-(this.boundPadding + this.boundWidth));
        this.originalPoints[2] = this.originalPoints[0] + w2;
        this.originalPoints[3] = (float) (-(this.boundPadding + this.boundWidth));
        this.originalPoints[4] = this.originalPoints[0] + w2;
        this.originalPoints[5] = this.originalPoints[1] + h2;
        this.originalPoints[6] = (float) (-(this.boundPadding + this.boundWidth));
        this.originalPoints[7] = this.originalPoints[1] + h2;
        this.originalPoints[8] = this.originalPoints[0] + w2 / 2.0F;
        this.originalPoints[9] = this.originalPoints[1] + h2 / 2.0F;
        this.originalPoints2[0] = 0.0F;
        this.originalPoints2[1] = 0.0F;
        this.originalPoints2[2] = this.baseWidth;
        this.originalPoints2[3] = 0.0F;
        this.originalPoints2[4] = this.baseWidth;
        this.originalPoints2[5] = this.baseHeight;
        this.originalPoints2[6] = 0.0F;
        this.originalPoints2[7] = this.baseHeight;
        this.originalPoints2[8] = this.baseWidth / 2.0F;
        this.originalPoints2[9] = this.baseHeight / 2.0F;
        if(w1 != 0.0F && h1 != 0.0F) {
            this.matrix.preTranslate((w1 - w2) / 2.0F, (h1 - h2) / 2.0F);
        }

        this.matrix.mapPoints(this.displayPoints, this.originalPoints);
    }

    /**
     * Only the frame provider is released; the next draw creates a new one.
     */
    @Override
    public void reset() {
        if(this.frameProvider != null) {
            this.frameProvider.release();
            this.frameProvider = null;
        }

    }

    /**
     * Adds the frame size and a clip rect covering the bare frame to the base values.
     */
    @Override
    public void getMatrixValues() {
        super.getMatrixValues();
        this.animation.scaleX = this.baseWidth;
        this.animation.scaleY = this.baseHeight;
        this.borderRenderer.setClipRect(new RectF(0.0F, 0.0F, this.baseWidth, this.baseHeight));
    }

    /**
     * borderPoints uses y pointing up, with both axes divided by half the layout height. Example:
     * layout 1080x1920, centre at (1080, 960) gives transX 540 * 2 / 1920 = 0.5625 and transY 0.
     * Rotation is negated for the flipped y axis, and the flips are applied last.
     */
    @Override
    public void onTransformChanged() {
        this.matrix.mapPoints(this.transformedPoints, this.originalPoints2);
        GeometryUtils.distance(this.transformedPoints[0], this.transformedPoints[1], this.transformedPoints[2], this.transformedPoints[3]);
        MatrixUtils.setIdentity(this.borderPoints);
        float transX = (this.transformedPoints[8] - (float) this.layoutWidth / 2.0F) * 2.0F / (float) this.layoutHeight;
        float transY = -(this.transformedPoints[9] - (float) this.layoutHeight / 2.0F) * 2.0F / (float) this.layoutHeight;
        android.opengl.Matrix.translateM(this.borderPoints, 0, transX, transY, 0.0F);
        android.opengl.Matrix.rotateM(this.borderPoints, 0, -this.getRotation(), 0.0F, 0.0F, 1.0F);
        android.opengl.Matrix.scaleM(this.borderPoints, 0, this.getScaleX(), this.getScaleY(), 1.0F);
        float scaleX = this.flippedHorizontally ? -1.0F : 1.0F;
        float scaleY = this.flippedVertically ? -1.0F : 1.0F;
        android.opengl.Matrix.scaleM(this.borderPoints, 0, scaleX, scaleY, 1.0F);
    }

    /**
     * Top-edge length over baseWidth is the item's scale; times baseHeight it gives the on-screen
     * height as a fraction of the layout height.
     */
    public float getScaleY() {
        return GeometryUtils.distance(this.transformedPoints[0], this.transformedPoints[1], this.transformedPoints[2], this.transformedPoints[3]) / this.baseWidth * this.baseHeight / (float) this.layoutHeight;
    }

    /**
     * Reduces to the top-edge length divided by the layout height.
     */
    public float getScaleX() {
        float w = GeometryUtils.distance(this.transformedPoints[0], this.transformedPoints[1], this.transformedPoints[2], this.transformedPoints[3]);
        return w / this.baseWidth * this.baseWidth / (float) this.layoutHeight;
    }

    public String getEmojiName() {
        return this.emojiName;
    }

    /**
     * Returns false for a null or empty list, or when the provider is missing or reports a
     * non-positive size. The paths are stored before the provider is created, and the provider
     * receives this item. After sizing, the matrix is rebuilt from identity, then points, border
     * matrix and matrix values, each step using the previous one.
     */
    public boolean setPaths(String emojiName, List<String> paths) {
        if(paths != null && paths.size() > 0) {
            this.pathList = paths;
            this.emojiName = emojiName;
            this.ensureFrameProvider();
            ImageSize imageSize = this.frameProvider != null ? this.frameProvider.getFrameSize() : null;
            if(imageSize == null || imageSize.getWidth() <= 0 || imageSize.getHeight() <= 0) {
                AppLogger.logError("AnimationItem", "setPaths failed: size invalid");
                return false;
            } else {
                // Fits the longer frame side to a quarter of the layout width. Example: 1080 with a
                // 540x270 frame gives 0.5.
                this.scale = this.layoutWidth * 0.25F / Math.max(imageSize.getWidth(), imageSize.getHeight());
                this.baseWidth = (float) imageSize.getWidth();
                this.baseHeight = (float) imageSize.getHeight();
                // boundPadding is kept in local units, so after scaling it shows at its nominal
                // pixel size.
                this.boundPadding = (int) ((double) this.boundPadding / this.scale);
                this.matrix.reset();
                this.applyInitialTransform();
                this.updateLocalPoints();
                this.onTransformChanged();
                this.getMatrixValues();
                return true;
            }
        } else {
            AppLogger.logError("AnimationItem", "setPaths failed: paths invalid");
            return false;
        }
    }

    public int getPathCount() {
        return this.pathList != null?this.pathList.size():0;
    }

    /**
     * Without item info only the matrix values are refreshed. For a looping animation within its
     * end time, the border renderer gets the offset from startTime modulo totalDuration; otherwise
     * it gets the raw timestamp.
     */
    @Override
    public void setStartTime(long timestamp) {
        super.setStartTime(timestamp);
        if(this.borderRenderer.getItemInfo() == null) {
            this.getMatrixValues();
        } else {
            long tempStartTime;
            if(this.animation.animationLoopType != 0 && timestamp <= this.getEndTime()) {
                tempStartTime = (timestamp - this.startTime) % this.animation.totalDuration;
            } else {
                tempStartTime = timestamp;
            }

            this.borderRenderer.updateProgress(this.startTime, this.getEndTime(), tempStartTime);
        }

    }

    public List<String> getPaths() {
        return this.pathList;
    }

    /**
     * The result comes from the first path alone: whether it is a GIF. If reading it throws
     * IOException, the next path is tried.
     */
    public boolean hasValidPath() {
        if(this.pathList != null && this.pathList.size() > 0) {
            for (String path : this.pathList) {
                try {
                    return FileUtils.isGifFile(this.context, this.toUri(path));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Only a selected item gets an outline: a rounded rect along originalPoints in local
     * coordinates. Its stroke and corner radius are divided by scale so they appear at nominal
     * pixel size.
     */
    @Override
    public void drawOverlay(Canvas canvas) {
        if(this.selected) {
            canvas.save();
            canvas.concat(this.matrix);
            canvas.setDrawFilter(this.drawFilter);
            this.boundPaint.setStrokeWidth((float)((double)this.boundWidth / this.scale));
            RectF dstSrcf = new RectF(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]);
            canvas.drawRoundRect(dstSrcf, (float)((double)this.boundRoundCornerWidth / this.scale), (float)((double)this.boundRoundCornerWidth / this.scale), this.boundPaint);
            canvas.restore();
        }
    }

    private Uri toUri(String path) {
        return !path.startsWith("aniemoji") && !path.startsWith("android.resource")?(path.startsWith("file://")?Uri.parse(path):(path.startsWith("/")? PathUtils.getUriFromPath(path):null)):Uri.parse(path);
    }

    /**
     * The border renderer's matrix acts in local space before the item matrix, and the flip is
     * about the local centre (originalPoints 8-9). The frame is drawn at the local origin with the
     * item alpha, inside the layer drawn at the renderer alpha. restoreToCount also removes the
     * concatenated matrix.
     */
    @Override
    public void draw(Canvas canvas) {
        this.ensureFrameProvider();
        int saveCount = this.beginLayer(canvas);
        this.baseMatrix.set(this.matrix);
        this.baseMatrix.preConcat(this.borderRenderer.getMatrix());
        float scaleX = this.flippedHorizontally ? -1.0F : 1.0F;
        float scaleY = this.flippedVertically ? -1.0F : 1.0F;
        this.baseMatrix.preScale(scaleX, scaleY, this.originalPoints[8], this.originalPoints[9]);
        canvas.concat(this.baseMatrix);
        canvas.setDrawFilter(this.drawFilter);
        Bitmap bitmap = this.getCurrentFrame();
        if(BitmapUtils.isValid(bitmap)) {
            this.strokePaint.setAlpha((int) (this.alpha * 255.0F));
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, this.strokePaint);
            if(this.borderRenderer.getBitmap() != null) {
                canvas.drawBitmap(this.borderRenderer.getBitmap(), null, this.borderRenderer.getClipRect(), this.eraserPaint);
            }
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    public BaseItem copyShallow(boolean resetIndex) {
        // pathList is shared with the source, while originalPoints2, transformedPoints and
        // baseMatrix are copied. The frame provider is not copied; the copy creates its own when
        // drawn.
        AnimationItem item = new AnimationItem(this.context);
        item.copyFrom(this);
        item.pathList = this.pathList;
        item.emojiName = this.emojiName;
        item.baseWidth = this.baseWidth;
        item.baseHeight = this.baseHeight;
        item.originalPoints2 = this.originalPoints2.clone();
        item.transformedPoints = this.transformedPoints.clone();
        item.baseMatrix.set(this.baseMatrix);
        // The copy starts with degree and start time reset to -1; with resetIndex it is also
        // shifted by the icon offset.
        item.setDegree(-1);
        item.setStartTime(-1);
        if(resetIndex) {
            float[] iconOffset = this.getIconOffset();
            item.translateBy(iconOffset[0], iconOffset[1]);
        }

        return item;
    }

    /**
     * This item has no rendered bitmap; callers get null.
     */
    @Override
    public Bitmap renderBitmap(Matrix matrix, int viewWidth, int viewHeight) {
        return null;
    }

    public boolean isTransformable() {
        return false;
    }
}
