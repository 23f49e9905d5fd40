/*
 * Wraps one PopupWindow that is set up once from a builder. The builder only gathers the context,
 * the content view and an optional animation style, and each build makes a new window. Callers
 * then drop it below an anchor and dismiss it.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A wrap-content popup built from a view; a tap outside it dismisses it.
 */
public class PopupWindowUtils {
    private final PopupWindow popupWindow;

    private PopupWindowUtils(PopupWindowBuilder builder) {
        popupWindow = new PopupWindow(builder.context);
        popupWindow.setContentView(builder.view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, with outside touches allowed and a background drawable set, lets a
        // touch outside close the window. The transparent drawable leaves the content's own look.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // -1 means no style was set, so the window keeps PopupWindow's default animation.
        if (builder.animationStyle != -1) {
            popupWindow.setAnimationStyle(builder.animationStyle);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        popupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        // gravity picks which edge of the anchor the popup lines up with, as in
        // PopupWindow.showAsDropDown.
        popupWindow.showAsDropDown(anchor, xOff, yOff, gravity);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private final Context context;
        private View view;
        private int animationStyle = -1;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public PopupWindowUtils build() {
            return new PopupWindowUtils(this);
        }
    }
}
