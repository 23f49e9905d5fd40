package com.jalralin.instashot.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native side of the image loaders (DefaultImageLoader's native_* methods): the
 * engine turns a decoded image into a frame handle it can draw. Here a handle is a number that
 * names a kept Bitmap (0 = failure), and the ".nic" cache file is the image written as PNG.
 */
public final class NativeImageFrames {
    private static final Map<Long, Bitmap> FRAMES = new HashMap<>();
    private static long nextHandle = 1;

    private NativeImageFrames() {
    }

    public static synchronized Bitmap getFrame(long handle) {
        return FRAMES.get(handle);
    }

    public static synchronized void releaseFrame(long handle) {
        FRAMES.remove(handle);
    }

    public static long loadFrameFromCache(String cachePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(cachePath);
        return bitmap == null ? 0 : keep(bitmap);
    }

    /**
     * Keeps the bitmap and, when cachePath is given, writes it there for loadFrameFromCache.
     */
    public static long convertBitmapToFrame(Bitmap bitmap, String cachePath) {
        if (bitmap == null) {
            return 0;
        }
        if (cachePath != null) {
            try (FileOutputStream out = new FileOutputStream(cachePath)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return keep(bitmap);
    }

    private static synchronized long keep(Bitmap bitmap) {
        long handle = nextHandle++;
        FRAMES.put(handle, bitmap);
        return handle;
    }
}
