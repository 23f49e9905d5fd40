/*
 * Sizes an image view to its drawable's aspect ratio: the width comes from the width measure spec
 * and the height is derived from the drawable's intrinsic proportions.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    private Context mContext;

    public AspectRatioImageView(Context context) {
        super(context);
        mContext = context;
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null && getDrawable().getIntrinsicWidth() != 0) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            // Uses integer math and multiplies before dividing: width 300 with a 400x200 drawable
            // gives 300*200/400 = 150. Views with no drawable, or with a zero intrinsic width,
            // fall back to normal measuring.
            final int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
