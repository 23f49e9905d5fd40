/*
 * Shows toasts on the main thread, posting through a main-looper handler when called from another
 * thread. A single static currentToast is kept, so each new toast cancels the one before it. There
 * are two display paths: a plain one and one with gravity and offsets, and the top-gravity variant
 * feeds the latter. Public entry points ignore a null context, and nothing is shown for an
 * Activity that is finishing.
 */
package com.jalralin.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Bound to the main looper when the class loads, so posted work always runs on the UI thread
     * whatever thread the caller is on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside showToastNow and showToastGravity. Every public path reaches
     * them through the looper check or the handler, so they run on the main thread.
     */
    private static Toast currentToast;

    public static void showToast(Context context, CharSequence text) {
        // A duration of 0 is Toast.LENGTH_SHORT.
        showToastWithDuration(context, text, 0);
    }

    public static void showToastWithOffset(Context context, CharSequence text, int duration, int xOffset, int yOffset) {
        if (context != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showToastTopGravity(context, text, duration, xOffset, yOffset);
            } else {
                // The arguments are captured, and the toast appears after any work already queued
                // on the main thread.
                mainHandler.post(() -> {
                    showToastTopGravity(context, text, duration, xOffset, yOffset);
                });
            }

        }
    }

    private static void showToastNow(Context context, CharSequence text, int duration) {
        // Only a finishing Activity is rejected; other context types always pass.
        if (!(context instanceof Activity) || !((Activity)context).isFinishing()) {
            if (currentToast != null) {
                currentToast.cancel();
            }

            // The toast is built with the application context, so it does not keep a reference to
            // an Activity.
            currentToast = Toast.makeText(context.getApplicationContext(), text, duration);
            currentToast.show();
        }
    }

    public static void showToastResource(Context context, int resId, int duration) {
        if (context != null) {
            // The string is resolved on the calling thread, before any hop to the main thread.
            showToastWithDuration(context, context.getResources().getString(resId), duration);
        }
    }

    public static void showToastWithOffsetAndDuration(Context context, CharSequence text, int xOffset, int yOffset) {
        // The duration is fixed at 0, the short length, and the top-gravity path is used.
        showToastWithOffset(context, text, 0, xOffset, yOffset);
    }

    public static void showToastWithGravity(Context context, CharSequence text, int duration, int gravity, int xOffset, int yOffset) {
        if (context != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showToastGravity(context, text, duration, gravity, xOffset, yOffset);
            } else {
                mainHandler.post(() -> {
                    showToastGravity(context, text, duration, gravity, xOffset, yOffset);
                });
            }

        }
    }

    public static void showToastWithDuration(Context context, CharSequence text, int duration) {
        if (context != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showToastNow(context, text, duration);
            } else {
                mainHandler.post(() -> {
                    showToastNow(context, text, duration);
                });
            }

        }
    }

    // 48 is Gravity.TOP
    private static void showToastTopGravity(Context context, CharSequence text, int duration, int xOffset, int yOffset) {
        showToastGravity(context, text, duration, 48, xOffset, yOffset);
    }

    private static void showToastGravity(Context context, CharSequence text, int duration, int gravity, int xOffset, int yOffset) {
        if (!(context instanceof Activity) || !((Activity)context).isFinishing()) {
            if (currentToast != null) {
                currentToast.cancel();
            }

            currentToast = Toast.makeText(context.getApplicationContext(), text, duration);
            // The offsets are applied relative to the given gravity, in pixels.
            currentToast.setGravity(gravity, xOffset, yOffset);
            currentToast.show();
        }
    }
}
