package com.cc.promote.utils;

import android.view.View;

public class LayoutUtils {
    /** Sets the visibility of a view that may be absent from the layout. */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
