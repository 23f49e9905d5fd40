/*
 * Factory-built holder for an anchor View; creation rejects a null context or view with
 * IllegalArgumentException, and only the view is kept.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.view.View;

public class LabelViewHelper {

    private View anchorView;

    private LabelViewHelper(Context context, View anchorView) {
        if (context == null || anchorView == null) {
            throw new IllegalArgumentException("context or view may not be null");
        }

        this.anchorView = anchorView;
    }

    public static LabelViewHelper create(Context context, View anchorView) {
        return new LabelViewHelper(context, anchorView);
    }


}
