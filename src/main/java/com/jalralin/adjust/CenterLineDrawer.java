/*
 * Draws two guide-line drawables over an ItemView: one a vertical strip through the horizontal
 * center, the other a horizontal strip through the vertical center, each 4 dp thick. The
 * constructor hooks the view. Its scroll listener shows each line when the matching flag is false
 * and requests a redraw, and its layout listener re-centers the bounds. The host must call
 * draw(Canvas) itself, and setVisibleLines changes visibility without invalidating the view.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.settings.DrawableIds;

public class CenterLineDrawer {
    private Drawable horizontalLine;
    private Drawable verticalLine;
    private int lineThickness;
    private boolean horizontalVisible = false;
    private boolean verticalVisible = false;


    public CenterLineDrawer(Context context, final ItemView itemView) {
        horizontalLine = ContextCompat.getDrawable(context, DrawableIds.horizontalCenterLine);
        verticalLine = ContextCompat.getDrawable(context, DrawableIds.verticalCenterLine);
        lineThickness = DimensionUtils.dpToPx(context, 4f);

        itemView.setScrollListener((refHorizontal, refVertical) -> {
            horizontalVisible = !refHorizontal;
            verticalVisible = !refVertical;
            ViewCompat.postInvalidateOnAnimation(itemView);
        });

        itemView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> layoutLines(left, top, right, bottom));
    }

    /**
     * Bounds come from the view's own size; for example, width 1080 and thickness 12 place the
     * strip from 534 to 546 across the full height.
     */
    private void layoutLines(int left, int top, int right, int bottom) {
        int containerWidth = right - left;
        int containerHeight = bottom - top;
        horizontalLine.setBounds((containerWidth - lineThickness) / 2, 0, (containerWidth + lineThickness) / 2, containerHeight);
        verticalLine.setBounds(0, (containerHeight - lineThickness) / 2, containerWidth, (containerHeight + lineThickness) / 2);
    }

    public void setVisibleLines(boolean horizontal, boolean vertical) {
        horizontalVisible = horizontal;
        verticalVisible = vertical;
    }

    public void draw(Canvas canvas) {
        if (horizontalVisible) {
            horizontalLine.draw(canvas);
        }
        if (verticalVisible) {
            verticalLine.draw(canvas);
        }
    }
}
