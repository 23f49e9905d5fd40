/*
 * A RelativeLayout that always measures itself as an exact square, using the smaller of the given
 * width and height.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout  extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    /**
     * Mode 0 is UNSPECIFIED. For example, width EXACTLY 1080 with height AT_MOST 1920 gives a
     * 1080x1080 square, and an unspecified width with height 800 gives 800x800. If both sizes are
     * unspecified, an exception is thrown.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == 0 && heightMode == 0) {
            throw new IllegalStateException("this view should have at least one specific or max size");
        } else if (widthMode == 0) {
            widthSize = heightSize;
        } else if (heightMode != 0) {
            widthSize = Math.min(widthSize, heightSize);
        }
        heightSize = widthSize;
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }
}
