/*
 * Blurs one source bitmap with the native blur when its library loaded, otherwise with the Java
 * one. The single-thread executor here is shared with the native blur, which runs its steps on it.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapBlur {
    private BlurProcess blurProcess;
    final static ExecutorService executor = Executors.newFixedThreadPool(1);
    private final Bitmap source;
    private Bitmap result;

    public BitmapBlur(Bitmap bitmap) {
        this.source = bitmap;
        if (NativeBlurProcess.isLoaded()) {
            this.blurProcess = new NativeBlurProcess();
        } else {
            this.blurProcess = new JavaBlurProcess();
        }
    }

    public Bitmap blur(int radius) {
        try {
            this.result = this.blurProcess.blur(this.source, radius);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the Java implementation when the native one fails
            if (this.blurProcess instanceof NativeBlurProcess) {
                this.blurProcess = new JavaBlurProcess();
                this.result = this.blurProcess.blur(this.source, radius);
            }
        }
        return this.result;
    }
}
