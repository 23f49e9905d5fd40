/*
 * Base for lines drawn on a timeline. It keeps the horizontal content offset, a draw color and a
 * scale, and reports changes to a listener that it holds only weakly. Subclasses implement draw
 * and may override the empty range, flag and release hooks. The notify methods reach the listener
 * only while it is still reachable.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.track.config.TimelineLayout;

import java.lang.ref.WeakReference;

public abstract class AbstractDenseLine {
    public interface Listener {
        void onLineChanged(@NonNull AbstractDenseLine line);

        void onLineValueChanged(@NonNull AbstractDenseLine line, int i);
    }
    protected float progress = 0f;
    protected WeakReference<Listener> listener = null;
    protected int color = Color.WHITE;
    protected float scale = 1f;
    /**
     * Fixed at construction from TimelineLayout.getScreenCenterX.
     */
    protected final float padding;
    protected boolean changed;
    public AbstractDenseLine(Context context) {
        padding = TimelineLayout.getScreenCenterX();
    }

    public void release() {

    }

    protected static float dpToPx(Context context, float dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so dp is scaled by the display density: 10 dp at
        // density 2 gives 20 px.
        return TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    public abstract void draw(Canvas canvas);

    public void onRangeStep(int index, long start, long end) {

    }

    public void onRangeChanged(int index, long start, long end) {

    }

    public void onFlagChanged(int index, boolean isOpen) {
    }

    /**
     * Replaces the offset outright, whereas offset adds to it.
     */
    public void setContentOffset(float progress) {
        this.progress = progress;
    }

    public void setScale(float scale) {
        this.changed = true;
        this.scale = scale;
    }

    public void onScaleStart() {
        this.changed = true;
        this.scale = 1f;
    }

    /**
     * Unlike setScale and onScaleStart, this restores scale 1 and clears the changed flag.
     */
    public void onScaleEnd() {
        this.changed = false;
        this.scale = 1f;
    }

    /**
     * Stores its argument as the draw color.
     */
    public void setSelectedIndex(int color) {
        this.color = color;
    }

    public final void setCallback(@Nullable Listener listener) {
        // Only a weak reference is kept, so this line does not keep the listener alive. Passing
        // null detaches the listener.
        this.listener = listener != null ? new WeakReference<>(listener) : null;
    }

    public void notifyListenerChanged() {
        final Listener listener = getListener();
        if (listener != null) {
            listener.onLineChanged(this);
        }
    }

    public Listener getListener() {
        final WeakReference<Listener> weakReference = this.listener;
        // Null when no listener was set or the weak reference has been cleared; in that case both
        // notify methods do nothing.
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    public void offset(float f) {
        this.progress += f;
    }

    public void notifyListenerValue(int i) {
        final Listener listener = getListener();
        if (listener != null) {
            listener.onLineValueChanged(this, i);
        }
    }
}
