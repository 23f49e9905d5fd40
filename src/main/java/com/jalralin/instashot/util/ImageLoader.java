/*
 * Turns an image path into a native frame handle, preferring a cached .nic file named by the MD5
 * of the path. On a miss it decodes the image, evens out its size and hands it to native code with
 * the cache path. Calls into the native context happen inside synchronized blocks, and 0 signals
 * failure.
 */
package com.jalralin.instashot.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.CacheKeyGenerator;
import com.jalralin.instashot.player.IImageLoader;

public class ImageLoader implements IImageLoader {
    private native long initNativeContext();

    private native void releaseContext(long ctx);

    private native long loadAVFrameFromCache(long context, String path);

    private native void releaseAVFrame(long context, long frame);

    private native long convertBitmapToAVFrame(long context, Bitmap bitmap, String path);

    /**
     * Native handle, where 0 means there is no context and loadImage returns 0 at once.
     */
    private long nativeContext;
    private String cacheDir;
    private Context context;

    private int targetWidth, targetHeight;

    private CacheKeyGenerator keyGenerator;

    @Override
    public long loadImage(String imagePath) {
        if (nativeContext == 0) {
            return 0;
        }

        long start = System.currentTimeMillis();

        String path = cacheDir + "/" + keyGenerator.md5(imagePath) + ".nic";
        if (FileUtils.isFileExists(path)) {
            synchronized (this) {
                long frame = loadAVFrameFromCache(nativeContext, path);
                // A 0 frame from the cache falls through to decoding the original image.
                if (frame != 0) {
                    AppLogger.logError("", "loadImage time:" + (System.currentTimeMillis() - start));
                    return frame;
                }
            }
        }

        try {
            Bitmap b = BitmapUtils.decodeBitmap(context, targetWidth, targetHeight, imagePath);
            if (b == null)
                return 0;

            // Odd sizes lose one pixel, so 1001x750 becomes 1000x750 in RGB_565, and a bitmap of
            // unknown config is converted too. If resizing returns null, the original is kept.
            if (b.getConfig() == null || b.getWidth() % 2 != 0 || b.getHeight() % 2 != 0) {
                /*
                    cvt to rgb565
                    1. width/height odd
                    2. unknown config
                 */
                Bitmap scaled = BitmapUtils.resizeBitmap(b, b.getWidth() - b.getWidth() % 2, b.getHeight() - b.getHeight() % 2, Bitmap.Config.RGB_565);
                if (scaled != null) {
                    b.recycle();
                    b = scaled;
                }
            }

            synchronized (this) {
                // Read again under the lock, since the check at the top ran without it.
                if (nativeContext == 0) {
                    return 0;
                } else
                    return convertBitmapToAVFrame(nativeContext, b, path);
            }
        } catch (Throwable ignore) {
        }
        return 0;
    }
}
