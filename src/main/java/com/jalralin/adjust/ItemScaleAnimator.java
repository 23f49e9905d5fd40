/*
 * Animates the selected item's scale frame by frame, rescheduling itself on the host view until
 * the interpolated progress reaches 1; a selected grid container is replaced by its own selected
 * item.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.view.View;

import com.jalralin.graphicproc.gestures.GestureAnimator;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;

public class ItemScaleAnimator extends ViewAnimation {
    public ItemScaleAnimator(View hostView, float sx, float sy, float fromScale, float toScale) {
        super(hostView, sx, sy, fromScale, toScale);
    }

    /**
     * The container's display scale Y, or 1 when there is no container, turns the interpolated
     * scale into a target for the item.
     */
    private float getItemScale(Context context) {
        BaseItem baseItem = GraphicItemManager.getInstance(context).getContainerItem();
        if (baseItem == null) {
            return 1.0f;
        }
        return baseItem.getDisplayScaleY();
    }


    @Override
    public void run() {
        BaseItem currentItem = GraphicItemManager.getInstance(view.getContext()).getSelectedItem();
        if (currentItem instanceof GridContainerItem) {
            currentItem = ((GridContainerItem) currentItem).getSelectedItem();
        }
        if (currentItem == null) {
            return;
        }
        // Blends endX to endY by progress; for example, endX 1, endY 2 and f 0.5 give 1.5, and a
        // container scale of 2 makes the target 0.75, applied around startX, startY.
        float f = getInterpolatedProgress();
        float scaleF = endX + (endY - endX) * f;
        float scaleT = scaleF / getItemScale(view.getContext());

        // scaleBy is relative, so each frame scales by the target over the current display scale.
        currentItem.scaleBy(scaleT / currentItem.getDisplayScaleY(), startX, startY);
        view.postInvalidateOnAnimation();

        if (f < 1.0f) {
            GestureAnimator.postOnAnimation(view, this);
        }
    }

    @Override
    protected int getDuration() {
        return 200;
    }

}
