/*
 * Sets the initial scale of sticker-like items and loads their bitmaps through static caches keyed
 * by URI string. calcItemScale picks a fraction of the display width by matching substrings of
 * sizeFormat, and measures the file for plain file URIs. loadStickerBitmap tries bitmapCache,
 * otherwise measures the image, decodes it with a sample size computed against a size capped at
 * 750, corrects EXIF rotation and caches a valid result. optionsCache keeps each decode's options
 * for getSampleSize. clearCache recycles every cached bitmap, including those already handed out.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.AssetBitmapUtils;
import com.jalralin.baseutils.utils.BitmapUtils;

import java.util.Map;

/**
 * <pre>
 * 贴纸辅助类
 * </pre>
 */

public class StickerBitmapHelper {

    /**
     * Keyed by Uri.toString(); entries stay until clearCache.
     */
    public static final ArrayMap<String, Bitmap> bitmapCache = new ArrayMap<>();
    public static final ArrayMap<String, BitmapFactory.Options> optionsCache= new ArrayMap<>();

    /**
     * The scale is a fraction of displayWidth divided by the item's longer side; display 1080,
     * item 500x300 and a sticker_ format give 0.35 * 1080 / 500 = 0.756. Tests run in order, so a
     * string matching several patterns takes the first match, and an empty format returns 0.13
     * without the division.
     */
    public static float calcItemScale(Context context, String sizeFormat, int displayWidth, ImageSize itemSize) {
        if (TextUtils.isEmpty(sizeFormat)) {
            return 0.13f;
        }
        final float maxDisplayWidth = displayWidth;
        final float maxItemSize = Math.max(itemSize.getWidth(), itemSize.getHeight());
        if (sizeFormat.contains("emoji_")) {
            return 0.13f * maxDisplayWidth / maxItemSize;

        } else if (sizeFormat.contains("right_top_corner_mark")) {
            return 0.43f * maxDisplayWidth / maxItemSize;

        } else if (sizeFormat.contains("sticker_")) {
            return 0.35f * maxDisplayWidth / maxItemSize;

        } else if (sizeFormat.contains("cover")) {
            return 0.25f * maxDisplayWidth / maxItemSize;

        } else if (sizeFormat.contains(".sticker")) {
            return 0.35f * maxDisplayWidth / maxItemSize;

        } else if (sizeFormat.contains("file:///android_asset/")) {
            return 0.35f * maxDisplayWidth / maxItemSize;
        } else if (sizeFormat.startsWith("file:///")) {
            // Only non-asset file URIs reach here, because asset URIs matched the previous test;
            // they are measured from disk.
            Uri emojiUri = Uri.parse(sizeFormat);
            return calcUriScale(context, emojiUri, displayWidth, itemSize);
        }
        return 0.25f * maxDisplayWidth / maxItemSize;
    }

    /**
     * Shrinks only when a side exceeds 750, keeping the aspect ratio with integer division;
     * 1500x1000 becomes 750x500, while 600x400 is returned unchanged.
     */
    @NonNull
    private static ImageSize clampSizeTo750(int imageWidth, int imageHeight) {
        ImageSize downScaleSize;
        int bitmapWidth = imageWidth;
        int bitmapHeight = imageHeight;
        if (bitmapWidth > 750 || bitmapHeight > 750) {
            if (bitmapWidth >= bitmapHeight) {
                bitmapHeight = bitmapHeight * 750 / bitmapWidth;
                bitmapWidth = 750;
            } else {
                bitmapWidth = bitmapWidth * 750 / bitmapHeight;
                bitmapHeight = 750;
            }

            downScaleSize = new ImageSize(bitmapWidth, bitmapHeight);
        } else {
            downScaleSize = new ImageSize(bitmapWidth, bitmapHeight);
        }
        return downScaleSize;
    }
    /**
     * The options, including the computed inSampleSize, are cached even when decoding fails, so
     * getSampleSize reports that value for the URI afterwards.
     */
    private static Bitmap loadEmojiBitmapFromDisk(Context context, Uri emojiUri) {
        AppLogger.logError("ItemStickerHelper", "Get Emoji Bitmap From Disk!");
        Bitmap bitmap = null;
        if (emojiUri != null) {
            ImageSize imageSize = BitmapUtils.getImageSize(context, emojiUri);
            ImageSize downScaledSize = clampSizeTo750(imageSize.getWidth(), imageSize.getHeight());
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = BitmapUtils.calculateInSampleSize(downScaledSize.getWidth(), downScaledSize.getHeight(),
                    imageSize.getWidth(), imageSize.getHeight());
            bitmap = decodeBitmap(context, options, emojiUri);
            optionsCache.put(emojiUri.toString(), options);
        }

        return bitmap;
    }


    /**
     * Fits the image to 750, caps its longer side at displayWidth / 3.5 and divides the resulting
     * width by the item width. With display 1080 the cap is about 308.6; a 1500x1000 image fits to
     * 750x500 and scales by about 0.41 to roughly 308.6 wide, so an item width of 500 gives about
     * 0.62.
     */
    private static float calcUriScale(Context context, Uri emojiUri, int displayWidth, ImageSize itemSize) {
        ImageSize emojiSize = BitmapUtils.getImageSize(context, emojiUri);
        ImageSize downScaleSize = fitSizeTo750(emojiSize.getWidth(), emojiSize.getHeight());
        float shortDrawSize = displayWidth * 1.0f / 3.5f;
        float scaledSize = Math.min(shortDrawSize, Math.max(downScaleSize.getWidth(), downScaleSize.getHeight()));
        ImageSize scaledItemSize = new ImageSize(downScaleSize.getWidth(), downScaleSize.getHeight());
        scaledItemSize.scale(scaledSize / Math.max(downScaleSize.getWidth(), downScaleSize.getHeight()));
        return scaledItemSize.getWidth() * 1.0f / itemSize.getWidth();
    }

    /**
     * Unlike clampSizeTo750 it always rescales, enlarging small images too; 300x600 becomes
     * 375x750.
     */
    private static ImageSize fitSizeTo750(int imageWidth, int imageHeight) {
        ImageSize downScaleSize;
        int bitmapWidth = imageWidth;
        int bitmapHeight = imageHeight;
        if (bitmapWidth >= bitmapHeight) {
            bitmapHeight = bitmapHeight * 750 / bitmapWidth;
            bitmapWidth = 750;
        } else {
            bitmapWidth = bitmapWidth * 750 / bitmapHeight;
            bitmapHeight = 750;
        }
        downScaleSize = new ImageSize(bitmapWidth, bitmapHeight);
        return downScaleSize;
    }

    /**
     * Returns null for a null URI or a failed decode; a freshly decoded bitmap is cached only if
     * valid.
     */
    public static Bitmap loadStickerBitmap(Context context, Uri imageUri) {
        if (imageUri == null) {
            return null;
        }
        // 加载256色的bitmap
        Bitmap emoji256Bitmap = getCachedBitmap(imageUri.toString());
        if (!BitmapUtils.isValid(emoji256Bitmap)) {
            emoji256Bitmap = loadEmojiBitmapFromDisk(context, imageUri);
            if (BitmapUtils.isValid(emoji256Bitmap)) {
                cacheBitmap(imageUri, emoji256Bitmap);
            }
        }
        return emoji256Bitmap;
    }


    private static Bitmap getCachedBitmap(String uriStr) {
        return bitmapCache.get(uriStr);
    }

    /**
     * Ignores invalid bitmaps and null URIs; an existing entry for the same URI is replaced
     * without being recycled.
     */
    public static void cacheBitmap(Uri imageUri, Bitmap cacheBitmap) {
        if (BitmapUtils.isValid(cacheBitmap) && imageUri != null) {
            AppLogger.logError("ItemStickerHelper", "Add Emoji Bitmap To Cache!");
            bitmapCache.put(imageUri.toString(), cacheBitmap);
        }
    }

    /**
     * Returns 1 for a null URI or for one never decoded through loadEmojiBitmapFromDisk.
     */
    public static int getSampleSize(Uri imageUri) {
        if (imageUri == null) {
            return 1;
        }
        if (optionsCache.containsKey(imageUri.toString())) {
            return optionsCache.get(imageUri.toString()).inSampleSize;
        } else {
            return 1;
        }
    }



    /**
     * Asset URIs are decoded from the path with the asset prefix stripped. Other URIs are decoded
     * once and, on OutOfMemoryError, retried after a gc request with a different last argument;
     * null is returned if that also fails.
     */
    private static Bitmap decodeBitmap(Context context, BitmapFactory.Options options, Uri imageUri) {
        if (imageUri == null || TextUtils.isEmpty(imageUri.toString())) {
            AppLogger.logError("ItemStickerHelper", "loadBitmap failed: " + "uri == null");
            return null;
        }
        Bitmap asyncBitmap = null;
        if (imageUri.toString().startsWith("file:///android_asset/")) {
            String filePath = imageUri.toString().replaceAll("file:///android_asset/", "");
            asyncBitmap = AssetBitmapUtils.decodeAssetBitmap(context, filePath, options, 2);
        } else {
            try {
                asyncBitmap = BitmapUtils.decodeBitmap(context, imageUri, options, 1);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                System.gc();
                try {
                    asyncBitmap = BitmapUtils.decodeBitmap(context, imageUri, options, 2);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    return null;
                }
            }
        }
        if (asyncBitmap == null) {
            return null;
        }
        // The decoded bitmap is recycled only after a rotated copy exists, so a failed rotation
        // returns the unrotated decode.
        int exifRotation = BitmapUtils.getExifRotation(context, imageUri);
        if (exifRotation != 0) {
            Bitmap rotatedBitmap = BitmapUtils.rotateBitmap(asyncBitmap, exifRotation);
            if (rotatedBitmap != null) {
                asyncBitmap.recycle();
                asyncBitmap = rotatedBitmap;
            }
        }
        return asyncBitmap;
    }

    /**
     * Any Throwable while recycling or clearing is logged and swallowed, so the final log line
     * always runs; bitmaps obtained earlier from loadStickerBitmap must not be drawn after this.
     */
    public static void clearCache() {
        try {
            for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
                Bitmap bitmap = entry.getValue();
                if (BitmapUtils.isValid(bitmap)) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
            optionsCache.clear();
        } catch (Throwable ex) {
            ex.printStackTrace();
            AppLogger.logErrorWithError("ItemStickerHelper","destroy occur exception",ex);
        }
        AppLogger.logError("ItemStickerHelper", "Sticker Bitmap Cache destory");
    }
}
