// Small replacement for the toast library's base style (com.hjq:toast is not served here). The
// project's styles override its getters; corner radius, horizontal padding and text size are in
// pixels, which dpToPx and spToPx convert to.
package com.hjq.toast.style;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class BaseToastStyle {
    private final Context context;

    public BaseToastStyle(Context context) {
        this.context = context;
    }

    protected int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    protected float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public int getTextColor() {
        return Color.WHITE;
    }

    public int getCornerRadius() {
        return dpToPx(4.0f);
    }

    public int getHorizontalPadding() {
        return dpToPx(12.0f);
    }

    public float getTextSize() {
        return spToPx(14.0f);
    }

    public int getElevation() {
        return 0;
    }

    public int getBackgroundColor() {
        return Color.parseColor("#88000000");
    }
}
