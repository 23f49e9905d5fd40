/*
 * Holds the view only weakly, so a drawable that outlives its view does not keep it alive; once
 * the view is collected each callback does nothing.
 */
package com.jalralin.track.layouts;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;

/**
 * Forwards a drawable's invalidations and scheduled frames to the view that draws it.
 */
public class ViewDrawableCallback implements Drawable.Callback {
    private final WeakReference<View> viewRef;

    public ViewDrawableCallback(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        View view = viewRef.get();
        if (view != null) {
            // Defers the redraw to the next animation frame and may be called off the UI thread.
            ViewCompat.postInvalidateOnAnimation(view);
        }
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        View view = viewRef.get();
        if (view != null) {
            // The view runs what at uptime when through its own handler.
            view.scheduleDrawable(who, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        View view = viewRef.get();
        if (view != null) {
            view.unscheduleDrawable(who, what);
        }
    }
}
