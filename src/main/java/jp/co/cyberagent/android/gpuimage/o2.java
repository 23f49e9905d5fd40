package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * The one-letter names under which most callers reach OpenGlUtils.
 */
public class o2 {
    public static void a(String op) {
        OpenGlUtils.checkGlError(op);
    }

    public static int a(String vertexSource, String fragmentSource) {
        return OpenGlUtils.loadProgram(vertexSource, fragmentSource);
    }

    public static boolean a(Bitmap bitmap) {
        return OpenGlUtils.isBitmapUsable(bitmap);
    }

    public static int a(Bitmap bitmap, int usedTexId, boolean recycle) {
        return OpenGlUtils.loadTexture(bitmap, usedTexId, recycle);
    }

    public static void a(int textureId) {
        OpenGlUtils.deleteTexture(textureId);
    }

    public static int[] a(int width, int height, boolean withDepth) {
        return OpenGlUtils.createFramebuffer(width, height, withDepth);
    }

    public static boolean a() {
        return OpenGlUtils.isWidthAlignmentRequired();
    }
}
