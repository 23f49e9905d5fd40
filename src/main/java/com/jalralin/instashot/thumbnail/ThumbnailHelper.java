/*
 * Produces small bitmaps from media: loadThumbnail asks an FFmpeg-backed extractor for one frame
 * at a fixed square size, and cropBitmap center-crops a bitmap to a target size. Both cropBitmap
 * overloads end in scaleAndCrop, which scales the source to cover the target, cuts out the middle
 * and recycles intermediates.
 */
package com.jalralin.instashot.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;

public class ThumbnailHelper {

    /**
     * Same as the three-argument form with timestamp 0.
     */
    public static Bitmap loadThumbnail(final String path, int sizeType) {
        return loadThumbnail(path, 0, sizeType);
    }
    public static Bitmap loadThumbnail(final String path, long timestamp, int sizeType) {
        int thumbSize;
        // Size type 1 asks for 512 pixels on each side, and any other value falls back to 96.
        switch (sizeType) {
            case 1:
                thumbSize = 512;
                break;
            default:
                thumbSize = 96;
                break;
        }

        FfmpegThumbnailUtil nFFTU = new FfmpegThumbnailUtil();
        nFFTU.setDataSource(path, thumbSize, thumbSize, false);
        Bitmap bmp = nFFTU.getFrameAtTime(timestamp, false).bitmap;
        // Each call makes its own extractor and releases it once the frame is taken.
        nFFTU.release();
        return bmp;
    }


    public static Bitmap cropBitmap(Bitmap bitmap, int w, int h) {
        return cropBitmap(bitmap, w, h, 0);
    }


    /**
     * 裁剪居中
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int w, int h, int rotate) {
        if (bitmap == null)
            return null;
        float s = bitmap.getWidth() < bitmap.getHeight() ? w / (float) bitmap.getWidth() : h / (float) bitmap.getHeight();
        Matrix m = new Matrix();
        m.setScale(s, s);
        // OR-ing 1 into rotate sets the full-canvas bit, so the small-source branch of
        // scaleAndCrop is skipped for calls from here; bit 0x2 of rotate requests recycling of the
        // source.
        return scaleAndCrop(m, bitmap, w, h, rotate | 1);
    }

    private static Bitmap scaleAndCrop(Matrix matrix, Bitmap source, int width, int height, int options) {
        boolean fullCanvasRequested = (options & 0x1) != 0;
        boolean recycle = (options & 0x2) != 0;

        int dx = source.getWidth() - width;
        int dy = source.getHeight() - height;

        // a source smaller than the target is drawn unscaled and centered
        // on a canvas of the target size
        if ((dx < 0 || dy < 0) && !fullCanvasRequested) {
            Bitmap c = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(c);
            int l = Math.max(0, dx / 2);
            int t = Math.max(0, dy / 2);
            Rect rect = new Rect(l, t, l + Math.min(width, source.getWidth()), t + Math.min(height, source.getHeight()));
            // Example: a 50x80 source into 100x60 gives source rect (0,10,50,70) and destination
            // (25,0,75,60), so the strip is centered horizontally.
            l = (width - rect.width()) / 2;
            t = (height - rect.height()) / 2;
            canvas.drawBitmap(source, rect, new Rect(l, t, width - l, height - t), null);
            if (recycle) {
                source.recycle();
            }
            canvas.setBitmap(null);
            return c;
        }

        // Scale by the side that must just fit, so the other side overhangs. For example, 1000x500
        // into 200x200 gives r = 0.4 and a 400x200 bitmap, so x = 200 and the crop starts at
        // column 100. Ratios from 0.9 to 1.0 crop the source unscaled.
        if (source.getWidth() / (float) source.getHeight() > width / (float)height ) {
            float r = height / (float) source.getHeight();
            if (r < 0.9f || r > 1.0f) {
                matrix.setScale(r,r);
            } else {
                matrix = null;
            }
        } else {
            float r = width / (float) source.getWidth();
            if (r < 0.9f || r > 1.0f) {
                matrix.setScale(r,r);
            } else {
                matrix = null;
            }
        }

        Bitmap b1 = (matrix != null) ? BitmapUtils.transform(source, matrix) : source;

        if (recycle && b1 != source) {
            source.recycle();
        }

        int x = Math.max(0, b1.getWidth() - width);
        int y = Math.max(0, b1.getHeight() - height);

        Bitmap b2 = Bitmap.createBitmap(b1, x / 2, y / 2, width, height);

        // createBitmap can return b1 itself when the crop covers it entirely, so b1 is recycled
        // only when a new bitmap came back.
        if (b2 != b1) {
            if (recycle || b1 != source) {
                b1.recycle();
            }
        }
        return b2;
    }
}
