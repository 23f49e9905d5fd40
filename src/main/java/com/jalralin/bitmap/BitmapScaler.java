/*
 * Builds a small, usually blurred background bitmap from a source bitmap, cropped to a target
 * aspect ratio. scaleBitmap picks a blur radius and a target size for the shorter side from the
 * background type. It crops the rotation-adjusted size to the ratio and draws the source through
 * the caller's matrix, scaled and centered, into a new ARGB_8888 bitmap. It then blurs the result
 * unless the type is 0, and can recycle the source.
 */
package com.jalralin.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;

public class BitmapScaler {

  public static Bitmap scaleBitmap(Bitmap bitmap, int backgroundType, int rotation,
      Matrix matrix, float ratio, boolean recycle) {
    // Type -1 or an invalid source returns null, so callers must handle having no background.
    if (backgroundType == -1 || !BitmapUtils.isValid(bitmap)) {
      return null;
    }

    AppLogger.logError("BitmapUtils", "ratio=" + ratio);

    int framebitmapBlurRadius = 25;
    float targetSize = 32;

    // blur radius and target size of the shorter side depend on the background type
    switch (backgroundType) {
      case 1:
        framebitmapBlurRadius = 4;
        targetSize = 256;
        break;
      case 2:
        framebitmapBlurRadius = 4;
        targetSize = 64;
        break;
      case 3:
        framebitmapBlurRadius = 12;
        break;
      case 4:
        break;
      default:
        targetSize = 64;
        break;
    }

    float displayWidth = bitmap.getWidth();
    float displayHeight = bitmap.getHeight();

    // Quarter-turn rotations swap width and height; with the remainder operator, -90 also swaps.
    if (rotation % 180 != 0) {
      displayWidth = bitmap.getHeight();
      displayHeight = bitmap.getWidth();
    }

    // Example: a 1000x500 source at rotation 90 shows as 500x1000; ratio 1 gives 0.5, which is not
    // above 1, so the frame becomes 500x500, and type 2 then scales it by 64 / 500 to 64x64.
    float frameWidth = displayWidth;
    float frameHeight = displayHeight;

    // get the crop size
    if (displayWidth / displayHeight > ratio) {
      frameWidth = displayHeight * ratio;

    } else {
      frameHeight = displayWidth / ratio;
    }
    // type 0 keeps the original size and is not blurred
    float scale = (backgroundType == 0) ? 1f :
        targetSize / Math.min(frameWidth, frameHeight);

    int scaledFrameWidth = Math.round(frameWidth * scale);
    int scaledFrameHeight = Math.round(frameHeight * scale);

    float checkScale;

    Bitmap framebitmap =
        BitmapUtils.createBitmap(scaledFrameWidth, scaledFrameHeight, Bitmap.Config.ARGB_8888);
    if (framebitmap != null) {
      // The scale is recomputed from the rounded pixel sizes so the drawing fills the bitmap that
      // was actually allocated.
      checkScale = Math.min(scaledFrameWidth, scaledFrameHeight) / Math.min(frameWidth,
          frameHeight);
    } else {
      // If allocation returns null, creation is retried once at half size, and a second null
      // returns null.
      scaledFrameWidth /= 2;
      scaledFrameHeight /= 2;
      framebitmap = BitmapUtils.createBitmap(scaledFrameWidth, scaledFrameHeight,
          Bitmap.Config.ARGB_8888);
      checkScale = Math.min(scaledFrameWidth, scaledFrameHeight) / Math.min(frameWidth,
          frameHeight);
      if (framebitmap == null) {
        return null;
      }
    }

    Canvas frameCanvas = new Canvas(framebitmap);

    // Points are first moved so the source center sits at the origin, then the caller's matrix
    // applies, then the scale, then a shift to the frame center, so the crop stays centered.
    Matrix scaleCropMatrix = new Matrix(matrix);
    scaleCropMatrix.preTranslate(-bitmap.getWidth() / 2.0F, -bitmap.getHeight() / 2.0F);
    scaleCropMatrix.postScale(checkScale, checkScale);
    scaleCropMatrix.postTranslate(frameCanvas.getWidth() / 2.0F, frameCanvas.getHeight() / 2.0F);

    frameCanvas.drawBitmap(bitmap, scaleCropMatrix, null);

    if (backgroundType != 0) {
      framebitmap = BitmapUtils.blur(framebitmap, framebitmapBlurRadius);
    }

    // The source is recycled only when the result is a different object.
    if (recycle && bitmap != framebitmap) {
      bitmap.recycle();
    }

    // When the result is the source itself and recycling is off, a copy is returned instead. On
    // OutOfMemoryError the copy falls back to RGB_565 and then to a half-size scaled bitmap.
    if (!recycle && bitmap == framebitmap) {
      try {
        AppLogger.logError("BitmapUtils", "copy bitmap use ARGB_8888");
        framebitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
      } catch (OutOfMemoryError oom) {
        oom.printStackTrace();
        AppLogger.logError("BitmapUtils", "copy bitmap occur OOM: use ARGB_565");
        try {
          framebitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        } catch (OutOfMemoryError oom2) {
          oom2.printStackTrace();
          AppLogger.logError("BitmapUtils", "copy bitmap use ARGB_565 also occur OOM");
          framebitmap =
              Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                  true);
        }
      }
    }

    return framebitmap;
  }
}
