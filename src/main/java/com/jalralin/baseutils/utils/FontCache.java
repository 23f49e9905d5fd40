/*
 * Loads Typeface objects by path and caches them for the life of the process, keyed by the exact
 * path string. Only successful loads are cached, so a path that fails returns null and is retried
 * on every call.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    /**
     * Static and never cleared; Hashtable makes single get and put calls synchronized.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    private static Typeface loadFileTypeface(String fontPath) {
        try {
            return Typeface.createFromFile(fontPath);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    private static Typeface loadAssetTypeface(Context context, String str) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), str);
        } catch (Throwable th) {
            th.printStackTrace();
            typeface = null;
        }
        return typeface;
    }

    public static Typeface getTypeface(Context context, String fontPath) {
        // Unlocked fast path for cached fonts; misses re-check under the lock, so threads racing
        // on one path load it once.
        if (typefaceCache.containsKey(fontPath)) {
            return typefaceCache.get(fontPath);
        }
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(fontPath)) {
                Typeface loadFileTypeface = null;
                // If no file exists at that path or decoding fails, the same string is tried as an
                // asset name.
                if (FileUtils.isFileExists(fontPath)) {
                    loadFileTypeface = loadFileTypeface(fontPath);
                }
                if (loadFileTypeface == null) {
                    loadFileTypeface = loadAssetTypeface(context, fontPath);
                }
                if (loadFileTypeface != null) {
                    typefaceCache.put(fontPath, loadFileTypeface);
                }
            }
        }
        return typefaceCache.get(fontPath);
    }
}
