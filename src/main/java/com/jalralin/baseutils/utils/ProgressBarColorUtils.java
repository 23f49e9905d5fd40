/*
 * Recolours only the indeterminate drawable of a ProgressBar. Lollipop and later use a tint list
 * with SRC_IN; older versions set a colour filter, skipped when there is no drawable.
 */
package com.jalralin.baseutils.utils;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

public class ProgressBarColorUtils {
    public static void setProgressBarColor(ProgressBar progressBar, int color) {
        if (DeviceUtils.isLollipopOrLater()) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
        } else {
            if (progressBar.getIndeterminateDrawable() != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
