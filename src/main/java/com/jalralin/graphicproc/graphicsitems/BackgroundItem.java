/*
 * Paints the editor background as a vertical gradient when backgroundType is 1, or as an image
 * stretched over the layout when it is 2. The image is decoded from filePath when that file
 * exists, otherwise copied from a GridImageItem's processed and cached bitmaps and rescaled to the
 * layout aspect ratio with the blur radius. draw uses the blurred copy only when useBlurredBitmap
 * is set and no file path is in use. Bitmaps are transient: loadImage must run after the layout
 * size and source are set, and reset recycles them.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;

import com.jalralin.settings.AppSettings;
import com.jalralin.bitmap.BitmapScaler;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.ElapsedTimer;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.PathUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Background item that draws a gradient or an (optionally blurred) image.
 */
public class BackgroundItem extends BaseItem {
    @SerializedName("BGI_1")
    private String filePath;
    @SerializedName("BGI_2")
    private int exifRotation;
    @SerializedName("BGI_3")
    private int originalWidth;
    @SerializedName("BGI_4")
    private int originalHeight;
    @SerializedName("BGI_5")
    private boolean useBlurredBitmap;
    @SerializedName("BGI_6")
    private int blurRadius;
    @SerializedName("BGI_7")
    private int backgroundType;
    @SerializedName("BGI_8")
    private int[] gradientColors;
    private transient Paint paint;
    private transient Bitmap imageBitmap;
    private transient Bitmap blurredBitmap;
    private transient GridImageItem gridImage;
    private transient int lastHeight;

    /**
     * Defaults come from AppSettings; in image mode an unset blur level of -1 becomes 2 and is
     * saved back.
     */
    public BackgroundItem(Context context) {
        super(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.exifRotation = 0;
        this.originalWidth = 0;
        this.originalHeight = 0;
        this.useBlurredBitmap = false;
        this.blurRadius = AppSettings.getImageBgBlurLevel(context);
        this.backgroundType = AppSettings.getBackgroundMode(context);
        this.gradientColors = AppSettings.getImageBackgroundColor(context);
        if(this.backgroundType == 2 && this.blurRadius == -1) {
            this.blurRadius = 2;
            AppSettings.setImageBgBlurLevel(context, this.blurRadius);
        }

    }

    /**
     * Holds the grid cache lock while copying its bitmaps. degree and matrix are copied first
     * because processBitmap reads them. Old bitmaps are recycled before replacement, and nothing
     * changes unless the processed bitmap is valid.
     */
    private void applyGridImage() {
        synchronized(this.gridImage.cache.getLock()) {
            if(BitmapUtils.isValid(this.gridImage.getProcessedBitmap())) {
                this.degree = this.gridImage.getDegree();
                this.matrix.setValues(this.gridImage.getMatrixValues());
                BitmapUtils.recycle(this.blurredBitmap);
                BitmapUtils.recycle(this.imageBitmap);
                this.blurredBitmap = this.processBitmap(this.gridImage.cache.getBitmap(true));
                this.imageBitmap = this.processBitmap(this.gridImage.getProcessedBitmap());
            }

        }
    }

    /**
     * The output ratio is width over height: 1080x1920 gives 0.5625.
     */
    private Bitmap processBitmap(Bitmap target) {
        float outputRatio = (float)this.layoutWidth * 1.0F / (float)this.layoutHeight;
        return BitmapScaler.scaleBitmap(target, this.blurRadius, (int)this.degree, this.matrix, outputRatio, false);
    }

    /**
     * Decodes in two passes: bounds only, then with a sample size chosen from the layout and
     * original sizes to limit memory. Returns null if decoding fails; the EXIF rotation goes to
     * the scaler both as an angle and as a rotation about the origin.
     */
    private Bitmap decodeImage(Uri uri) {
        this.exifRotation = BitmapUtils.getExifRotation(this.context, uri);
        ElapsedTimer.getInstance().logElapsed("get mExifRotate");
        BitmapFactory.Options optionsBackup = new BitmapFactory.Options();
        optionsBackup.inJustDecodeBounds = true;
        BitmapUtils.decodeBitmap(this.context, uri, optionsBackup, 1);
        this.originalHeight = optionsBackup.outHeight;
        this.originalWidth = optionsBackup.outWidth;
        AppLogger.logError("BackgroundItem", "mOriginalImageHeight=" + this.originalHeight + ", mOriginalImageWidth=" + this.originalWidth);
        optionsBackup.inSampleSize = BitmapUtils.calculateInSampleSize(this.layoutWidth, this.layoutHeight, this.originalWidth, this.originalHeight);
        optionsBackup.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapUtils.decodeBitmap(this.context, uri, optionsBackup, 1);
        if(bitmap == null) {
            return null;
        } else {
            Matrix matrix = new Matrix();
            if(this.exifRotation != 0) {
                matrix.postRotate((float) this.exifRotation, 0.0F, 0.0F);
            }

            float outputRatio = (float)this.layoutWidth * 1.0F / (float)this.layoutHeight;
            return BitmapScaler.scaleBitmap(bitmap, this.blurRadius, this.exifRotation, matrix, outputRatio, false);
        }
    }

    @Override
    public RectF getBounds() {
        return null;
    }

    @Override
    public void reset() {
        BitmapUtils.recycle(this.imageBitmap);
        BitmapUtils.recycle(this.blurredBitmap);
        this.imageBitmap = null;
        this.blurredBitmap = null;
    }

    public int getBackgroundType() {
        return this.backgroundType;
    }

    public GridImageItem getGridImage() {
        return this.gridImage;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * A readable file path takes priority over the grid image; with neither, the bitmaps stay as
     * they are.
     */
    public void loadImage() {
        if(this.filePath != null && FileUtils.isFileExists(this.filePath)) {
            this.imageBitmap = this.decodeImage(PathUtils.getUriFromPath(this.filePath));
        } else if(this.gridImage != null) {
            this.applyGridImage();
        }

    }

    /**
     * Clearing filePath makes loadImage use the grid image and lets draw pick the blurred copy.
     */
    public void setGridImage(GridImageItem gridImage) {
        this.filePath = null;
        this.gridImage = gridImage;
    }

    /**
     * Runs top to bottom over the given height with evenly spaced colours, clamping past the ends.
     */
    private void setGradientShader(Paint paint, int height) {
        paint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, (float)height, this.gradientColors, null, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        // Locks on the class, so drawing is serialised across all instances. The shader is rebuilt
        // only when the canvas height changes.
        synchronized(BackgroundItem.class) {
            if(this.backgroundType == 1) {
                if(this.lastHeight != canvas.getHeight()) {
                    this.setGradientShader(this.paint, canvas.getHeight());
                }

                this.lastHeight = canvas.getHeight();
                canvas.drawPaint(this.paint);
            }

            if(this.backgroundType == 2) {
                Bitmap blurBitmap = this.useBlurredBitmap && this.filePath == null ? this.blurredBitmap : this.imageBitmap;
                if(BitmapUtils.isValid(blurBitmap)) {
                    this.drawBlurredBitmap(blurBitmap, canvas, this.paint);
                }
            }

        }
    }

    /**
     * Stretches the bitmap over the layout size, ignoring its aspect ratio; a failing draw is
     * reported instead of thrown.
     */
    private void drawBlurredBitmap(Bitmap bitmap, Canvas canvas, Paint blurPaint) {
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dstRect = new RectF(0.0F, 0.0F, (float)this.layoutWidth, (float)this.layoutHeight);

        try {
            canvas.drawBitmap(bitmap, srcRect, dstRect, blurPaint);
        } catch (Exception e) {
            ErrorReporter.reportError(this.context, e, "blurBitmap=" + bitmap);
        }

    }
}
