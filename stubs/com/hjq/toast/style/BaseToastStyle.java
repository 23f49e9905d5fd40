// Small replacement for the toast library's base style (com.hjq:toast is not served here). The
// project's styles override its getters under the short names they use: e text colour,
// h corner radius (px), j horizontal padding (px), k text size (px), l elevation, m background
// colour. a(dp) and b(sp) convert to pixels for them.
package com.hjq.toast.style;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class BaseToastStyle {
    private final Context context;

    public BaseToastStyle(Context context) {
        this.context = context;
    }

    protected int a(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    protected float b(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public int e() {
        return Color.WHITE;
    }

    public int h() {
        return a(4.0f);
    }

    public int j() {
        return a(12.0f);
    }

    public float k() {
        return b(14.0f);
    }

    public int l() {
        return 0;
    }

    public int m() {
        return Color.parseColor("#88000000");
    }
}
