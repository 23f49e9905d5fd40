/*
 * Turns an image path into a native frame handle, with 0 meaning failure. It first tries a cache
 * file named by the MD5 of the path; otherwise it decodes the bitmap within the size limits, makes
 * its dimensions even and converts it, passing the cache path along. Calls into the native side
 * are serialized on this object.
 */
package com.jalralin.instashot.player;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.CacheKeyGenerator;
import com.jalralin.baseutils.utils.FileUtils;

public class DefaultImageLoader implements IImageLoader {
    private Context appContext;
    private int width;
    private int height;
    private String cacheDir;
    private CacheKeyGenerator hashHelper;
    @Keep
    private long mNativeContext;

    public DefaultImageLoader(Context context, int maxWidth, int maxHeight, String cacheDir) {
        // Keeping the application context avoids holding a reference to a shorter-lived context
        // such as an activity.
        appContext = context.getApplicationContext();
        width = maxWidth;
        height = maxHeight;
        this.cacheDir = cacheDir;
        hashHelper = new CacheKeyGenerator();
        native_init();
    }

    public void release() {
        // The outer check skips locking once released. The inner check, under the lock, stops
        // native_release from running twice when two threads pass the outer check together.
        if (mNativeContext != 0) {
            synchronized (this) {
                if (mNativeContext != 0) {
                    native_release();
                    mNativeContext = 0;
                }
            }
        }
    }

    @Override
    public long loadImage(String path) {
        // With no cacheDir, the cache is never read and null is passed as the cache name. With
        // cacheDir "/c", the name is "/c/" plus the MD5 of the path plus ".nic".
        String cachedPath = cacheDir == null ? null : cacheDir + "/" + hashHelper.md5(path) + ".nic";
        if (cachedPath != null && FileUtils.isFileExists(cachedPath)) {
            synchronized (this) {
                long frame = native_loadAVFrameFromCache(cachedPath);
                // A 0 from the cache load falls through to decoding the original file.
                if (frame != 0) {
                    return frame;
                }
            }
        }
        try {
            Bitmap bitmap = BitmapUtils.decodeBitmap(appContext, width, height, path, false);
            // A failed decode returns 0, as does any Throwable caught below, including
            // OutOfMemoryError.
            if (bitmap == null) {
                return 0;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // Frames need a known config and even dimensions
            if (bitmap.getConfig() == null || w % 2 != 0 || h % 2 != 0) {
                // Odd sides are rounded up by one, so a 101x50 bitmap becomes 102x50 in RGB_565; a
                // null config is resized at the same size. If resizing returns null, the original
                // bitmap goes on unchanged.
                Bitmap b = BitmapUtils.resizeBitmap(bitmap, w + w % 2, h + h % 2, Bitmap.Config.RGB_565);
                if (b != null) {
                    // The decoded bitmap is recycled only once a replacement exists.
                    bitmap.recycle();
                    bitmap = b;
                }
            }
            synchronized (this) {
                return native_convertBitmapToAVFrame(bitmap, cachedPath);
            }
        } catch (Throwable e) {
            return 0;
        }
    }

    // The native side is stood in for by NativeImageFrames (stubs/); mNativeContext only marks
    // a live loader.
    private void native_init() { mNativeContext = 1; }
    private void native_release() { }
    private long native_loadAVFrameFromCache(String imgPath) { return NativeImageFrames.loadFrameFromCache(imgPath); }
    private long native_convertBitmapToAVFrame(Bitmap bitmap, String saveCacheName) { return NativeImageFrames.convertBitmapToFrame(bitmap, saveCacheName); }
}
