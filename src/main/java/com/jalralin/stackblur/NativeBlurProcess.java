/*
 * Blurs a mutable ARGB_8888 copy of the input through the isblur native library, which is loaded
 * once when the class initialises. The work is split into two passes, and each pass is a batch of
 * BlurTask callables run on BitmapBlur's shared executor. invokeAll waits for the whole first
 * batch before the second starts, so pass 2 always sees the output of pass 1.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class NativeBlurProcess implements BlurProcess {
    private static boolean nativeLoaded;
    private static class BlurTask implements Callable<Void> {
        private final Bitmap bitmap;
        private final int radius;
        private final int threadCount;
        private final int threadIndex;
        private final int step;

        public BlurTask(Bitmap bitmap, int radius, int threadCount, int threadIndex, int step) {
            this.bitmap = bitmap;
            this.radius = radius;
            this.threadCount = threadCount;
            this.threadIndex = threadIndex;
            this.step = step;
        }

        @Override
        public Void call() throws Exception {
            NativeBlurProcess.functionToBlur(this.bitmap, this.radius, this.threadCount, this.threadIndex, this.step);
            return null;
        }
    }

    static {
        try {
            System.loadLibrary("isblur");
            nativeLoaded = true;
        } catch (Throwable th) {
            nativeLoaded = false;
        }
    }

    public static boolean isLoaded() {
        return nativeLoaded;
    }

    private static native void functionToBlur(Bitmap bitmap, int radius, int threadCount, int threadIndex, int step);

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int firstStep = 1;
        final ArrayList firstStepTasks = new ArrayList(1);
        final ArrayList secondStepTasks = new ArrayList(1);
        final int threadCount = 1;
        for (int index = 0; index < threadCount; index++) {
            // The float radius is truncated, so 4.7 becomes 4. With threadCount 1, each batch
            // holds one task with index 0.
            firstStepTasks.add(new BlurTask(copy, (int) radius, threadCount, index, firstStep));
            secondStepTasks.add(new BlurTask(copy, (int) radius, threadCount, index, 2));
        }
        try {
            // The futures that invokeAll returns are not read, so an exception thrown inside a
            // task does not leave this method.
            BitmapBlur.executor.invokeAll(firstStepTasks);
            BitmapBlur.executor.invokeAll(secondStepTasks);
        } catch (InterruptedException e) {
            // Keep the interrupt visible to the caller; the copy may be only partly blurred.
            Thread.currentThread().interrupt();
        }
        return copy;
    }
}
