/*
 * LinearSnapHelper whose snapping can be switched off: while snapDisabled is true, the snap
 * distance is reported as zero on both axes, so RecyclerView does not scroll to align a card.
 */
package com.jalralin.baseutils.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardLinearSnapHelper extends LinearSnapHelper {

    /**
     * Read on every snap calculation, so a change takes effect at the next settle.
     */
    public boolean snapDisabled = false;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        if (snapDisabled) {
            int[] out = new int[2];
            out[0] = 0;
            out[1] = 0;
            return out;
        }
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }
}
