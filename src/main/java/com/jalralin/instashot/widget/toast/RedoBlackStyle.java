/*
 * Gives toasts white 10 sp text on a translucent black background with a 10 dp corner radius and
 * 16 dp side padding.
 */
package com.jalralin.instashot.widget.toast;

import android.content.Context;
import android.graphics.Color;

import com.hjq.toast.style.BaseToastStyle;

public class RedoBlackStyle extends BaseToastStyle {

    public RedoBlackStyle(Context context) {
        super(context);
    }

    @Override
    public int getTextColor() {
        return Color.parseColor("#ffffff");
    }

    @Override
    public int getCornerRadius() {
        return dpToPx(10.0f);
    }

    @Override
    public int getHorizontalPadding() {
        return dpToPx(16.0f);
    }

    @Override
    public float getTextSize() {
        return spToPx(10.0f);
    }

    @Override
    public int getBackgroundColor() {
        // Alpha 0x99 keeps 153 of 255, so about 40% of what lies behind the toast shows through
        // the black.
        return Color.parseColor("#99000000");
    }

    @Override
    public int getElevation() {
        return 20;
    }

}
