/*
 * Blurs by averaging each pixel with its neighbours along rows, then along columns, with all four
 * channels, alpha included, weighted the same way; the temp array carries the row result into the
 * column pass and the pixel array receives the final one.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

/**
 * Stack blur in Java, used when the native library is missing: a horizontal then a vertical pass
 * with triangular weights (r + 1 - |i|) over 2r + 1 pixels, edge pixels repeated past the borders.
 */
class JavaBlurProcess implements BlurProcess {

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        // Working on an ARGB_8888 copy leaves the caller's bitmap untouched and gives packed ARGB
        // ints.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int r = (int) radius;
        // The radius is truncated, so 0.9 gives r = 0 and an unblurred copy.
        if (r < 1) {
            return copy;
        }
        int w = copy.getWidth();
        int h = copy.getHeight();
        int[] pixels = new int[w * h];
        copy.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        pass(pixels, temp, w, h, r, true);
        pass(temp, pixels, w, h, r, false);
        copy.setPixels(pixels, 0, w, 0, 0, w, h);
        return copy;
    }

    private static void pass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // Equals the weight sum: for r = 2 the weights are 1, 2, 3, 2, 1, total 9 = 3 * 3, so a
        // flat area keeps its value.
        int divisor = (r + 1) * (r + 1);
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                // Long sums keep large radii from overflowing.
                long a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    // Clamping repeats edge pixels: at i = 0 with r = 2, k = -2 and -1 both read
                    // pixel 0.
                    int j = Math.min(length - 1, Math.max(0, i + k));
                    int p = horizontal ? src[line * w + j] : src[j * w + line];
                    int weight = r + 1 - Math.abs(k);
                    a += (long) ((p >>> 24) & 0xff) * weight;
                    red += (long) ((p >> 16) & 0xff) * weight;
                    g += (long) ((p >> 8) & 0xff) * weight;
                    b += (long) (p & 0xff) * weight;
                }
                int out = (int) (a / divisor) << 24 | (int) (red / divisor) << 16
                        | (int) (g / divisor) << 8 | (int) (b / divisor);
                if (horizontal) {
                    dst[line * w + i] = out;
                } else {
                    dst[i * w + line] = out;
                }
            }
        }
    }
}
