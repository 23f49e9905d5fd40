/*
 * A View whose onDraw paints the BackgroundItem held by the GraphicItemManager instance fetched
 * with the application context. Every constructor does the same lookup, so the view works when
 * built in code or inflated.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundView extends View {
    private GraphicItemManager itemManager;

    public BackgroundView(Context context) {
        super(context);
        this.initManager(context);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initManager(context);
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initManager(context);
    }

    private void initManager(Context context) {
        this.itemManager = GraphicItemManager.getInstance(context.getApplicationContext());
    }

    /**
     * Draws nothing when the manager's item fails the background-item check.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        BackgroundItem imageBackground = this.itemManager.getBackgroundItem();
        if(ItemTypeUtils.isBackgroundItem(imageBackground)) {
            imageBackground.draw(canvas);
        }

    }
}
