/*
 * A square layout that reports taps on GridItemView children to an OnItemClickListener, passing
 * the tapped child's index within this layout.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GridViewGroup extends SquareRelativeLayout {
    private Rect viewBounds = new Rect();
    private List<BaseItem> itemList = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    /**
     * One shared listener for the children; views other than GridItemView are ignored, and the
     * position is the child's order in this layout.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null && v instanceof GridItemView) {
                itemClickListener.onItemClick(v, indexOfChild(v));
            }
        }
    };

    public GridViewGroup(Context context) {
        super(context);
    }

    public GridViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Receives the tapped view and its child index in the group.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
