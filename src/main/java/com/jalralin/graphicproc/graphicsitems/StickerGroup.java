/*
 * A group of stickers that covers the whole layout. It selects stickers by hit-testing a point and
 * draws them in list order.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

public class StickerGroup extends ItemGroup<StickerItem> {
    public StickerGroup(Context context) {
        super(context);
        this.items = new ArrayList<>();
    }

    /**
     * Every sticker that contains the point is selected, and the others are deselected. When
     * stickers overlap, several can end up selected, and selectedIndex holds the last hit.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        boolean findContainsPoint = false;
        for (int i = 0; i < this.items.size(); i++) {
            BaseItem sItem = (StickerItem) this.items.get(i);
            if (sItem.containsPoint(x, y)) {
                findContainsPoint = true;
                this.selectedIndex = i;
                sItem.setSelected(true);
            } else {
                sItem.setSelected(false);
            }
        }
        return findContainsPoint;
    }

    @Override
    public RectF getBounds() {
        return new RectF(0.0f, 0.0f, (float) this.layoutWidth, (float) this.layoutHeight);
    }

    /**
     * Later stickers in the list are drawn on top of earlier ones; the save and restore keep any
     * canvas changes made by a sticker from leaking out.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        for (StickerItem sItem : this.items) {
            sItem.draw(canvas);
        }
        canvas.restore();
    }
}
