/*
 * Helpers for exporting images and videos: cropping a transform to a visible area, rendering a
 * bitmap through a matrix, choosing and creating save directories, formatting sizes in megabytes
 * and writing PNGs. clipMatrixToBounds shifts a matrix so the kept rect starts at the origin and
 * reports that rect's size, which fits drawBitmapWithMatrix as the output bitmap size. The
 * save-path helpers use a Video.Guru folder in the public Movies or Pictures directory when
 * external storage is allowed. Otherwise they use the saved preference or the app's own directory,
 * and they create the folder along the way.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.StackTraceUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.instashot.data.Preferences;

import java.io.File;
import java.text.DecimalFormat;

public class SaveUtils {
    // Moves the matrix to the rect's origin and writes the (optionally clipped) rect to dstRectF;
    // returns false and marks dstRectF invalid when nothing is left.
    public static boolean clipMatrixToBounds(Matrix matrix, float maxWidth, float maxHeight,
                                             RectF localF, RectF dstRectF, boolean clip) {
        // Worked example with clip on, maxWidth and maxHeight of 100 and localF (-20, 10, 120,
        // 90): the width of 140 loses 20 on the left and 20 past the right edge, leaving 100. The
        // height of 80 is untouched, the matrix moves by (0, -10), and dstRectF becomes (0, 10,
        // 100, 90).
        float dstX = localF.left;
        float dstY = localF.top;
        float dstWidth = localF.width();
        float dstHeight = localF.height();

        AppLogger.logError("SaveUtils", "dstSize1=" + dstWidth + "," + dstHeight);

        if (clip) {
            if (localF.left < 0) {
                dstWidth += localF.left;
                AppLogger.logError("SaveUtils", "dstSize2=" + dstWidth + "," + dstHeight);
                dstX = 0;
            }

            if (localF.top < 0) {
                dstHeight += localF.top;
                AppLogger.logError("SaveUtils", "dstSize3=" + dstWidth + "," + dstHeight);
                dstY = 0;
            }

            if (localF.right > maxWidth) {
                dstWidth -= localF.right - maxWidth;
                AppLogger.logError("SaveUtils", "dstSize4=" + dstWidth + "," + dstHeight);
            }

            if (localF.bottom > maxHeight) {
                dstHeight -= localF.bottom - maxHeight;
                AppLogger.logError("SaveUtils", "dstSize5=" + dstWidth + "," + dstHeight);
            }
        }

        // The translation is applied even when the result is rejected below, so the caller's
        // matrix changes in both cases.
        matrix.postTranslate(-dstX, -dstY);

        AppLogger.logError("SaveUtils", "dstSize=" + dstWidth + "," + dstHeight);
        if (dstWidth <= 0 || dstHeight <= 0) {
            // -10000 on every side marks an empty result.
            dstRectF.left = -10000;
            dstRectF.top = -10000;
            dstRectF.right = -10000;
            dstRectF.bottom = -10000;
            return false;
        } else {
            dstRectF.left = dstX;
            dstRectF.top = dstY;
            dstRectF.right = dstX + dstWidth;
            dstRectF.bottom = dstY + dstHeight;

            return true;
        }
    }

    /**
     * Draws src into a new ARGB_8888 bitmap of the given size with antialiasing and bitmap
     * filtering on. Any Throwable, including OutOfMemoryError, is logged, and the method returns
     * whatever dst holds at that point: null if allocation failed, or an undrawn bitmap if drawing
     * failed.
     */
    public static Bitmap drawBitmapWithMatrix(Bitmap src, Matrix matrix, int dstWidth, int dstHeight) {
        if (src == null) {
            return null;
        }

        Bitmap dst = null;
        try {
            dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Canvas canvas = new Canvas(dst);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                    Paint.FILTER_BITMAP_FLAG |
                    Paint.DITHER_FLAG));

            canvas.drawBitmap(src, matrix, paint);
        } catch (Throwable throwable) {
            AppLogger.logError("SaveUtils", StackTraceUtils.getStackTraceString(throwable));
        }

        return dst;
    }

    /**
     * Index 3 gives <image dir>/3.png; saveBitmapAsPng writes to this path.
     */
    public static String getBorderItemPath(Context context, int index) {
        return AppUtils.getImageDir(context) + File.separator + index + ".png";
    }

    /**
     * Builds <movies save path>/Video.Guru_ and leaves adding the timestamp and the .mp4 extension
     * to AppUtils.appendTimestamp.
     */
    public static String getVideoOutputPath(Context context) {
        String path =
                getMoviesSavePath(context)
                        + File.separator
                        + "Video.Guru_";
        return AppUtils.appendTimestamp(path, ".mp4");
    }

    /**
     * Returns an empty string when storage is allowed but the public Movies directory comes back
     * null.
     */
    public static String getMoviesSavePath(Context context) {
        String path = "";
        if (DeviceUtils.isExternalStorageAllowed()) {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (root != null) {
                File file = new File(root.getAbsolutePath() + File.separator
                                     + "Video.Guru");
                FileUtils.createDirectory(file.getAbsolutePath());
                path = file.getAbsolutePath();
            }
        } else {
            path = getDefaultSavePath(context);
        }
        return path;
    }


    /**
     * An empty preference falls back to the app's Video.Guru directory; the directory is created
     * in either case before returning.
     */
    public static String getDefaultSavePath(Context context) {
        String path = Preferences.getSavePath(context);
        if (TextUtils.isEmpty(path)) {
            path = AppUtils.getVideoGuruDir(context);
        }
        FileUtils.createDirectory(path);
        return path;
    }

    /**
     * Same rules as getMoviesSavePath, using the public Pictures directory.
     */
    public static String getPicturesSavePath(Context context) {
        String path = "";
        if (DeviceUtils.isExternalStorageAllowed()) {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (root != null) {
                File file = new File(root.getAbsolutePath() + File.separator
                                     + "Video.Guru");
                FileUtils.createDirectory(file.getAbsolutePath());
                path = file.getAbsolutePath();
            }
        } else {
            path = getDefaultSavePath(context);
        }
        return path;
    }

    /**
     * Below 10 MiB the size shows one decimal; from 10 MiB up it shows whole mebibytes rounded
     * down. For example, 5,242,880 bytes gives 5.0M and 20,000,000 bytes gives 19M.
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize < 10485760L) {
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(fileSize / 1048576.0) +
                   "M";
        } else {
            return (fileSize / 1048576L) + "M";
        }
    }

    /**
     * The threshold tests fileSize, not the difference. With fileSize 11,000,000 and delta
     * 2,000,000 the integer branch runs and gives 8M, while 3,145,728 minus 1,048,576 gives 2.0M.
     */
    public static String formatFileSizeDelta(long fileSize, long delta) {
        if (fileSize < 10485760L) {
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format((fileSize - delta) / 1048576.0) +
                   "M";
        } else {
            return ((fileSize - delta) / 1048576L) + "M";
        }
    }

    /**
     * Returns false when external storage is not mounted or src is null; otherwise returns the
     * result of BitmapUtils.saveToFile.
     */
    public static boolean saveBitmapAsPng(Context context, Bitmap src, int index) {
        if (!StorageUtils.isExternalStorageMounted()) {
            return false;
        }

        if (src == null) {
            return false;
        }

        String saveDst = getBorderItemPath(context, index);

        AppLogger.logError("prepareBmpForSave", "SaveBorderItemWithNativeAPIFailed");
        if (BitmapUtils.saveToFile(src, Bitmap.CompressFormat.PNG, saveDst)) {
            return true;
        } else {
            AppLogger.logError("prepareBmpForSave", "SaveBorderItemWithJaveAPIFailed");
            return false;
        }
    }
}
