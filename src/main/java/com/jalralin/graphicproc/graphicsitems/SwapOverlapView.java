/*
 * A view that, on each draw, paints the translucent item held by the shared GraphicItemManager,
 * but only when ItemTypeUtils accepts that item.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SwapOverlapView extends View {
    private GraphicItemManager itemManager;

    public SwapOverlapView(Context context) {
        super(context);
        initManager(context);
    }

    /**
     * All three constructors call this, passing the application context to getInstance.
     */
    private void initManager(Context context) {
        itemManager = GraphicItemManager.getInstance(context.getApplicationContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TranslucentImageItem item = itemManager.getTranslucentItem();
        if (ItemTypeUtils.isTranslucentItem(item)) {
            item.draw(canvas);
        }
    }

    public SwapOverlapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initManager(context);
    }

    public SwapOverlapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initManager(context);
    }
}
