package com.jalralin.baseutils.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralin.baseutils.geometry.ImageSize;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, sizing, rotating and saving bitmaps.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static boolean isValid(BitmapDrawable drawable) {
        return drawable != null && isValid(drawable.getBitmap());
    }

    public static void recycle(Bitmap bitmap) {
        if (isValid(bitmap)) {
            bitmap.recycle();
        }
    }

    /** Returns null when the resource cannot be decoded or memory runs out. */
    public static Bitmap decodeResource(Resources resources, int resId) {
        try {
            return BitmapFactory.decodeResource(resources, resId);
        } catch (OutOfMemoryError e) {
            AppLogger.logErrorWithError(TAG, "decodeResource occur OOM", e);
            return null;
        }
    }

    /** Returns null when memory runs out. */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            AppLogger.logErrorWithError(TAG, "createBitmap occur OOM", e);
            return null;
        }
    }

    //<editor-fold desc="size">

    /** The stored size of the image, or null when it cannot be read. */
    public static ImageSize getImageSize(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeBitmap(context, uri, options, 1);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new ImageSize(options.outWidth, options.outHeight);
    }

    public static ImageSize getImageSize(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return getImageSize(context, toUri(path));
    }

    public static boolean isValidImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * The largest power of two that keeps both decoded sides at least the requested size. For
     * example 4000x3000 asked at 1000x1000 gives 2 (2000x1500).
     */
    public static int calculateInSampleSize(int reqWidth, int reqHeight, int width, int height) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The smallest power of two that brings both decoded sides within the requested size, as a
     * GPU texture limit needs. For example 4000x3000 within 1000x1000 gives 4 (1000x750).
     */
    public static int getSampleSizeGpu(int reqWidth, int reqHeight, int width, int height) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (width / inSampleSize > reqWidth || height / inSampleSize > reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
    //</editor-fold>

    //<editor-fold desc="decode">

    /**
     * Decodes a file, content, asset-less resource or plain-path uri with the given options; the
     * options' inSampleSize is multiplied by sampleFactor (2 on a retry after running out of
     * memory). With inJustDecodeBounds set only the options' out fields are filled and null is
     * returned.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options, int sampleFactor) {
        if (context == null || uri == null) {
            return null;
        }
        int sampleSize = options.inSampleSize;
        options.inSampleSize = Math.max(1, sampleSize) * Math.max(1, sampleFactor);
        InputStream is = null;
        try {
            is = openStream(context, uri);
            if (is == null) {
                return null;
            }
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            AppLogger.logErrorWithError(TAG, "decodeBitmap failed, uri=" + uri, e);
            return null;
        } finally {
            options.inSampleSize = sampleSize;
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Decodes the image at path (a file path or uri text) sampled down to about reqWidth x
     * reqHeight, turned upright by its EXIF orientation when rotate is set.
     */
    public static Bitmap decodeBitmap(Context context, int reqWidth, int reqHeight, String path, boolean rotate) {
        return decodeBitmap(context, reqWidth, reqHeight, toUri(path), rotate, null);
    }

    public static Bitmap decodeBitmap(Context context, int reqWidth, int reqHeight, String path) {
        return decodeBitmap(context, reqWidth, reqHeight, path, false);
    }

    public static Bitmap decodeBitmap(Context context, int reqWidth, int reqHeight, String path, Bitmap.Config config) {
        return decodeBitmap(context, reqWidth, reqHeight, toUri(path), false, config);
    }

    public static Bitmap decodeBitmap(Context context, int reqWidth, int reqHeight, Uri uri) {
        return decodeBitmap(context, reqWidth, reqHeight, uri, false, null);
    }

    private static Bitmap decodeBitmap(Context context, int reqWidth, int reqHeight, Uri uri,
                                       boolean rotate, Bitmap.Config config) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeBitmap(context, uri, options, 1);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(reqWidth, reqHeight, options.outWidth, options.outHeight);
        if (config != null) {
            options.inPreferredConfig = config;
        }
        Bitmap bitmap;
        try {
            bitmap = decodeBitmap(context, uri, options, 1);
        } catch (OutOfMemoryError e) {
            AppLogger.logErrorWithError(TAG, "decodeBitmap occur OOM, retry at half size", e);
            bitmap = decodeBitmap(context, uri, options, 2);
        }
        if (bitmap != null && rotate) {
            int degrees = getExifRotation(context, uri);
            if (degrees != 0) {
                Bitmap rotated = rotateBitmap(bitmap, degrees);
                if (rotated != null && rotated != bitmap) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            }
        }
        return bitmap;
    }

    private static InputStream openStream(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            return PathUtils.openInputStream(context, uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    private static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri uri = Uri.parse(path);
        return TextUtils.isEmpty(uri.getScheme()) ? PathUtils.getUriFromPath(path) : uri;
    }
    //</editor-fold>

    //<editor-fold desc="rotation">

    /** Degrees (0, 90, 180 or 270) that turn the image upright, from its EXIF orientation. */
    public static int getExifRotation(Context context, Uri uri) {
        InputStream is = null;
        try {
            is = openStream(context, uri);
            return is == null ? 0 : toDegrees(new ExifInterface(is));
        } catch (Exception e) {
            return 0;
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    public static int getRotationFromFile(String path) {
        try {
            return toDegrees(new ExifInterface(path));
        } catch (Exception e) {
            return 0;
        }
    }

    private static int toDegrees(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** A new bitmap turned clockwise by degrees, or null when memory runs out. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(bitmap, matrix);
    }
    //</editor-fold>

    //<editor-fold desc="transform">

    /** The bitmap drawn through the matrix into a new bitmap, or null when memory runs out. */
    public static Bitmap transform(Bitmap source, Matrix matrix) {
        if (!isValid(source)) {
            return null;
        }
        try {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            AppLogger.logErrorWithError(TAG, "transform occur OOM", e);
            return null;
        }
    }

    /** The bitmap stretched onto a new width x height bitmap of the given config. */
    public static Bitmap resizeBitmap(Bitmap source, int width, int height, Bitmap.Config config) {
        if (!isValid(source) || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap target = createBitmap(width, height, config);
        if (target == null) {
            return null;
        }
        Canvas canvas = new Canvas(target);
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / source.getWidth(), (float) height / source.getHeight());
        canvas.drawBitmap(source, matrix, null);
        return target;
    }

    /** Scaled, keeping the aspect ratio, so that the shorter side becomes size. */
    public static Bitmap scaleBitmap(Bitmap source, int size) {
        if (!isValid(source) || size <= 0) {
            return null;
        }
        float scale = (float) size / Math.min(source.getWidth(), source.getHeight());
        return scaleBitmap(source, scale);
    }

    /** Scaled by the factor on both sides, at least one pixel each. */
    public static Bitmap scaleBitmap(Bitmap source, float scale) {
        if (!isValid(source)) {
            return null;
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        try {
            return Bitmap.createScaledBitmap(source, width, height, true);
        } catch (OutOfMemoryError e) {
            AppLogger.logErrorWithError(TAG, "scaleBitmap occur OOM", e);
            return null;
        }
    }

    /** The drawable's bitmap, or the drawable drawn at its intrinsic size into a new one. */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * A blurred copy: three box-blur passes of the radius in each direction, close to a Gaussian
     * blur. The source is left unchanged.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        if (!isValid(source)) {
            return source;
        }
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One box-blur pass along rows (horizontal) or columns, edges clamped. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = src[index(line, clamp(i, length), w, horizontal)];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, w, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                int out = src[index(line, clamp(i - radius, length), w, horizontal)];
                int in = src[index(line, clamp(i + radius + 1, length), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
    //</editor-fold>

    /** Writes the bitmap at full quality; false when it is invalid or the file cannot be written. */
    public static boolean saveToFile(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        if (!isValid(bitmap) || TextUtils.isEmpty(path)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            AppLogger.logErrorWithError(TAG, "saveToFile failed, path=" + path, e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
