/*
 * A view that draws the current item of the shared GraphicItemManager and hands touches to a
 * DoodleTouchHandler. It renders through a software layer. On each size change it gives the
 * current item the new layout width and height, then redraws. Touch events the handler does not
 * consume fall through to the default View handling.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.adjust.DoodleTouchHandler;

public class DoodleView extends View {

    private DoodleTouchHandler editor;
    private GraphicItemManager itemManager;

    public DoodleView(Context context) {
        super(context);
        init(context);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        editor = new DoodleTouchHandler(this);
        // The manager is obtained with the application context, so every view using it sees the
        // same current item.
        itemManager = GraphicItemManager.getInstance(context.getApplicationContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT);
            if (itemManager.getCurrentItem() != null) {
                itemManager.getCurrentItem().draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        AppLogger.logError("DoodleView", "surfaceChanged width = " + width + ", height = " + height);
        BaseItem item =  itemManager.getCurrentItem();
        if (item != null) {
            // A zero width is stored as well; setLayoutWidth only logs it.
            item.setLayoutWidth(width);
            item.setLayoutHeight(height);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The handler gets each event first; returning true marks the event as consumed by this
        // view.
        if (editor.handleTouch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
