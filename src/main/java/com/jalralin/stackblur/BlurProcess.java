package com.jalralin.stackblur;

import android.graphics.Bitmap;

interface BlurProcess {
    /**
     * Returns a blurred ARGB_8888 copy; the given bitmap is left unchanged.
     */
    Bitmap blur(Bitmap bitmap, float radius);
}
