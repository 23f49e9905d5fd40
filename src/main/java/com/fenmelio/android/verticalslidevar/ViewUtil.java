/*
 * Helpers for the slide seek bars: converting dp to unrounded pixels and giving a clock-tick
 * haptic pulse.
 */
package com.fenmelio.android.verticalslidevar;

import android.content.Context;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;

final class ViewUtil {

    private ViewUtil() {
    }

    static float dpToPx(Context context, float dp) {
        // The result stays a float, so 1.5 dp at density 2 gives 3.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** A short tick when the thumb snaps to an adsorption point. */
    static void performAdsorbFeedback(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
    }
}
