/*
 * Runs LinearLayoutManager's layout pass but logs an IndexOutOfBoundsException instead of letting
 * it crash, and forwards two layout events to an optional LayoutCallback. onLayoutChanged follows
 * each pass that returned without throwing. onLayoutCompleted follows the framework's completion
 * of a layout.
 */
package com.jalralin.baseutils.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.AppLogger;

/**
 * LinearLayoutManager that survives the adapter changing under a layout pass ("Inconsistency
 * detected" IndexOutOfBoundsException) and reports each finished layout to a callback.
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {
    /**
     * Null until setLayoutCallback is called; each notification checks for null first.
     */
    private LayoutCallback layoutCallback;

    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setLayoutCallback(LayoutCallback callback) {
        this.layoutCallback = callback;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
            // Inside the try, so a pass that throws never reports a change.
            if (layoutCallback != null) {
                layoutCallback.onLayoutChanged();
            }
        } catch (IndexOutOfBoundsException e) {
            // Logged and not rethrown, so the RecyclerView keeps running after the inconsistent
            // pass.
            AppLogger.logErrorWithError("FixedLinearLayoutManager", "onLayoutChildren occur exception", e);
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        // The superclass runs first, so the callback sees the finished layout state.
        super.onLayoutCompleted(state);
        if (layoutCallback != null) {
            layoutCallback.onLayoutCompleted();
        }
    }

    public interface LayoutCallback {
        void onLayoutCompleted();

        void onLayoutChanged();
    }
}
