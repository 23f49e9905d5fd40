/*
 * Base class for items that show a decoded image file. loadBitmap decodes orgFileUri, downsampled
 * to the layout size. applyFilters then crops it, trims its width to a multiple of 8 when OpenGL
 * needs that, and runs the GPU filter, keeping the results in the cache holder and in
 * decodedBitmap. computeFitMatrix builds the display matrix: it fits the item to the layout,
 * rotates and flips it about its center, then scales and moves it according to positionMode.
 * Fields with short SerializedName keys are saved by Gson, while the transient bitmap fields are
 * not.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcelable;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.graphicproc.filter.ISCropFilter;
import com.jalralin.graphicproc.filter.ISGPUFilter;
import com.jalralin.settings.AppSettings;
import com.google.gson.annotations.SerializedName;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public abstract class ImageItem extends BaseItem {

    @SerializedName("II_12")
    protected ISCropFilter cropFilter;

    @SerializedName("II_9")
    protected Matrix imageMatrix;

    @SerializedName("II_11")
    protected ISGPUFilter gpuFilter;

    /**
     * Source image size used to choose the decode sample size; 0 until set.
     */
    @SerializedName("II_5")
    protected int orgImageWidth = 0;

    @SerializedName("II_6")
    protected int orgImageHeight = 0;

    @SerializedName("II_3")
    protected int itemWidth;

    @SerializedName("II_4")
    protected int itemHeight;

    @SerializedName("II_8")
    protected float outerBorder = 1;

    /**
     * Read by applyPositionMode: 2 covers the layout, 3 and 4 align the item's top-left corner, 5
     * and 6 align its bottom-right corner, and any other value, including the default 1, leaves it
     * centered.
     */
    @SerializedName("II_10")
    protected int positionMode = 1;

    @SerializedName("II_1")
    protected String orgFileUri;

    /**
     * Assigned under the cache lock in loadBitmap, as the final output of applyFilters.
     */
    protected transient Bitmap decodedBitmap;
    protected transient NativeBitmapHolder cache;

    public ImageItem(Context context) {
        super(context);
        this.imageMatrix = new Matrix();
        this.gpuFilter = new ISGPUFilter();
        this.cropFilter = new ISCropFilter();
        this.cache = new NativeBitmapHolder(!AppSettings.isCollageMode(this.context));
    }

    /**
     * Returns a new 9-element array in Matrix value order, so changing it does not affect
     * imageMatrix.
     */
    float[] getMatrixValues() {
        float[] matrixValues = new float[9];
        this.imageMatrix.getValues(matrixValues);
        return matrixValues;
    }

    /**
     * Reads the false slot of the cache, which applyFilters last fills with the GPU-filtered
     * bitmap.
     */
    public Bitmap getProcessedBitmap() {
        return cache.getBitmap(false);
    }

    public float getOuterBorder() {
        return outerBorder;
    }

    public String getOrgFileUri() {
        return orgFileUri;
    }

    public int getPositionMode() {
        return positionMode;
    }

    public Bitmap getDecodedBitmap() {
        return decodedBitmap;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * Adds the image fields to stateBundle after the base state. The filters are stored as clones
     * so later edits do not change the saved copy. If cloning fails, the filters are left out, but
     * the values stored before them remain.
     */
    @Override
    public void saveState() {
        super.saveState();
        this.stateBundle.putString("OrgFileUri", this.orgFileUri);
        this.stateBundle.putInt("Width", this.itemWidth);
        this.stateBundle.putInt("Height", this.itemHeight);
        this.stateBundle.putFloat("mOuterBorder", this.outerBorder);
        this.stateBundle.putInt("PositionMode", this.positionMode);
        this.stateBundle.putInt("OrgImageWidth", this.orgImageWidth);
        this.stateBundle.putInt("OrgImageHeight", this.orgImageHeight);
        try {
            this.stateBundle.putParcelable("gpuFilter", (Parcelable) this.gpuFilter.clone());
            this.stateBundle.putParcelable("cropFilter", (Parcelable) this.cropFilter.clone());
        } catch (CloneNotSupportedException e2) {
            e2.printStackTrace();
        }
    }

    public void updateMatrix() {
        computeFitMatrix(this.layoutWidth, this.layoutHeight, this.itemWidth, this.itemHeight);
    }

    /**
     * The matrix is rebuilt first so displayPoints are mapped with the current size, rotation and
     * position mode.
     */
    public void refreshMatrixPoints() {
        updateMatrix();
        this.matrix.mapPoints(this.displayPoints, this.originalPoints);
    }

    /**
     * Returns 0 on success, 773 when decoding fails, and 262 when the filtered result is not a
     * valid bitmap. The old cached bitmaps are released first, under the cache lock.
     */
    public int loadBitmap(int layoutWidth, int layoutHeight) {
        synchronized (this.cache.getLock()) {
            this.cache.recycle();
        }
        int maxTextureSize = AppSettings.getMaxTextureSize(this.context);
        int maxOfWidthWithHeight = maxDimension(layoutWidth, layoutHeight);
        AppLogger.logError("ImageItem", "textureSize=" + maxTextureSize + ", maxOfWidthWithHeight=" + maxOfWidthWithHeight);
        int sampleSize;
        if (this.gpuFilter.isEnabled()) {
            // On the GPU path the target is capped at the texture limit only when that limit is
            // above 1024. For example, a limit of 4096 and a layout maximum of 5000 give 4096,
            // while a limit of 1024 leaves 5000.
            if (maxTextureSize > 1024) {
                maxOfWidthWithHeight = Math.min(maxTextureSize, maxOfWidthWithHeight);
            }
            sampleSize = BitmapUtils.getSampleSizeGpu(maxOfWidthWithHeight, maxOfWidthWithHeight, this.orgImageWidth, this.orgImageHeight);
        } else {
            sampleSize = BitmapUtils.calculateInSampleSize(maxOfWidthWithHeight, maxOfWidthWithHeight, this.orgImageWidth, this.orgImageHeight);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Uri uriFromPath = PathUtils.getUriFromPath(this.orgFileUri);
        Bitmap decodeBitmap = BitmapUtils.decodeBitmap(this.context, uriFromPath, options, 1);
        if (!BitmapUtils.isValid(decodeBitmap)) {
            return 773;
        }
        Bitmap filteredBitmap;
        // decodedBitmap is assigned under the same lock that guards the cache, so other code
        // holding the lock sees either the old value or the finished result.
        synchronized (this.cache.getLock()) {
            filteredBitmap = this.decodedBitmap = applyFilters(decodeBitmap);
        }
        if (BitmapUtils.isValid(filteredBitmap)) {
            return 0;
        }
        return 262;
    }

    public void setPositionMode(int positionMode) {
        this.positionMode = positionMode;
    }

    @Override
    public RectF getBounds() {
        RectF source = new RectF(0.0f, 0.0f, (float) this.itemWidth, (float) this.itemHeight);
        RectF destRect = new RectF();
        this.matrix.mapRect(destRect, source);
        return destRect;
    }

    protected int maxDimension(int width, int height) {
        return Math.max(width, height);
    }

    /**
     * Does nothing while cache is null. The base scale fits the item inside the layout with 5
     * extra pixels. For example, a 1080x1080 layout and a 2000x1000 item give min(1085/1000,
     * 1085/2000) = 0.5425.
     */
    void computeFitMatrix(int bgWidth, int bgHeight, int itemWidth, int itemHeight) {
        if (this.cache == null) {
            return;
        }
        this.matrix.reset();
        this.scale = Math.min((((float) bgHeight) + 5.0f) / ((float) itemHeight), (((float) bgWidth) + 5.0f) / ((float) itemWidth));
        // The item is moved so its center is at the origin, then flipped and rotated there, then
        // shifted by half of its size, with width and height swapped when it is turned sideways,
        // so the result starts at the origin again.
        if (this.degree != 0.0f || this.flippedHorizontally || this.flippedVertically) {
            int finalWidth;
            int finalHeight;
            if (isRotatedSideways()) {
                finalWidth = getItemHeight();
                finalHeight = getItemWidth();
            } else {
                finalWidth = getItemWidth();
                finalHeight = getItemHeight();
            }
            this.matrix.postTranslate(((float) (-getItemWidth())) / 2.0f, ((float) (-getItemHeight())) / 2.0f);
            if (this.flippedHorizontally) {
                this.matrix.postScale(-1.0f, 1.0f, 0.0f, 0.0f);
            }
            if (this.flippedVertically) {
                this.matrix.postScale(1.0f, -1.0f, 0.0f, 0.0f);
            }
            this.matrix.postRotate(this.degree);
            this.matrix.postTranslate(((float) finalWidth) / 2.0f, ((float) finalHeight) / 2.0f);
        }
        applyPositionMode(bgWidth, bgHeight, itemWidth, itemHeight);
    }

    /**
     * Always false for a square layout. Otherwise the rounded degree modulo 360 must fall in [90,
     * 180) or [270, 360); for example, 450 gives 90 and is true, while 180 is false.
     */
    boolean isRotatedSideways() {
        if (this.layoutWidth == this.layoutHeight) {
            return false;
        }
        int degree = Math.round(getDegree()) % 360;
        return (degree >= 90 && degree < 180) || (degree >= 270 && degree < 360);
    }

    private Bitmap applyFilters(Bitmap decodeTempBmp) {
        ISCropFilter iSCropFilter = this.cropFilter;
        if (iSCropFilter != null) {
            decodeTempBmp = iSCropFilter.apply(this.context, decodeTempBmp);
            AppLogger.logError("ImageItem", "mCropFilter=" + decodeTempBmp);
        }
        // Trims the rightmost columns so the width is a multiple of 8; for example, 1001 becomes
        // 1000. The original is recycled only when the trimmed copy is valid; if the copy fails,
        // the untrimmed bitmap is kept.
        if (OpenGlUtils.isWidthAlignmentRequired() && decodeTempBmp.getWidth() % 8 != 0) {
            try {
                Bitmap b = Bitmap.createBitmap(decodeTempBmp, 0, 0, decodeTempBmp.getWidth() - (decodeTempBmp.getWidth() % 8), decodeTempBmp.getHeight());
                if (BitmapUtils.isValid(b)) {
                    decodeTempBmp.recycle();
                    decodeTempBmp = b;
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        if (BitmapUtils.isValid(decodeTempBmp)) {
            // The same bitmap is written to both cache slots, and processing then continues from
            // what the true slot returns.
            this.cache.setBitmap(decodeTempBmp, true);
            this.cache.setBitmap(decodeTempBmp, false);
            decodeTempBmp = this.cache.getBitmap(true);
        }
        if (this.gpuFilter != null) {
            // give a bitmap without a config a known one before filtering
            if (BitmapUtils.isValid(decodeTempBmp) && decodeTempBmp.getConfig() == null) {
                Bitmap bitmap = decodeTempBmp.copy(getTargetConfig(decodeTempBmp), true);
                BitmapUtils.recycle(decodeTempBmp);
                decodeTempBmp = bitmap;
            }
            decodeTempBmp = this.gpuFilter.apply(this.context, decodeTempBmp);
            AppLogger.logError("ImageItem", "mGPUFilter=" + decodeTempBmp);
            // Overwrites the false slot with the filtered result, which is what getProcessedBitmap
            // returns.
            this.cache.setBitmap(decodeTempBmp, false);
        }
        return decodeTempBmp;
    }

    private Bitmap.Config getTargetConfig(Bitmap bitmap) {
        // Only called when the config is null, so there it always yields RGB_565.
        return bitmap.getConfig() == null ? Bitmap.Config.RGB_565 : bitmap.getConfig();
    }

    private void applyPositionMode(int bgWidth, int bgHeight, int itemWidth, int itemHeight) {
        // Applies the fit scale, then centers the item. For the 1080 layout and 2000x1000 item
        // with scale 0.5425, the scaled size is 1085x542.5 and the shift is (-2.5, 268.75).
        this.matrix.postScale((float) this.scale, (float) this.scale, 0.0f, 0.0f);
        this.matrix.postTranslate((float) (bgWidth - itemWidth * this.scale) / 2.0f, (float) (bgHeight - itemHeight * this.scale) / 2.0f);
        RectF translateRectF = new RectF();
        // The item's bounds after centering; modes 3 to 6 move the item by these edges.
        this.matrix.mapRect(translateRectF, new RectF(0.0f, 0.0f, (float) getItemWidth(), (float) getItemHeight()));
        switch (this.positionMode) {
            case 2: {
                // scale up until the item covers the whole layout
                double scaleX = (bgWidth + 5.0f) / (itemWidth * this.scale);
                double scaleY = (bgHeight + 5.0f) / (itemHeight * this.scale);
                this.matrix.postScale((float) Math.max(scaleX, scaleY), (float) Math.max(scaleX, scaleY), bgWidth / 2.0f, bgHeight / 2.0f);
                this.scale *= Math.max(scaleX, scaleY);
                break;
            }
            case 3:
            case 4:
                this.matrix.postTranslate(-translateRectF.left, -translateRectF.top);
                break;
            case 5:
            case 6:
                this.matrix.postTranslate(bgWidth - translateRectF.right, bgHeight - translateRectF.bottom);
                break;
        }
    }
}
