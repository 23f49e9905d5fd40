package com.jalralin.baseutils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images packed in the app's assets.
 */
public class AssetBitmapUtils {
    /**
     * Decodes the asset with the options, its inSampleSize multiplied by sampleFactor. Returns
     * null when the asset is missing or memory runs out.
     */
    public static Bitmap decodeAssetBitmap(Context context, String assetPath, BitmapFactory.Options options, int sampleFactor) {
        int sampleSize = options.inSampleSize;
        options.inSampleSize = Math.max(1, sampleSize) * Math.max(1, sampleFactor);
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException | OutOfMemoryError e) {
            AppLogger.logErrorWithError("AssetBitmapUtils", "decodeAssetBitmap failed, path=" + assetPath, e);
            return null;
        } finally {
            options.inSampleSize = sampleSize;
            IoUtils.closeQuietly(is);
        }
    }
}
