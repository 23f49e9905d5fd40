/*
 * Applies one start time to every border item in an item list.
 */
package com.jalralin.adjust;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;

import java.util.List;

public class BorderItemHelper {
    static {
        new ImageSize(250, 250);
    }

    /**
     * A null list does nothing; items that ItemTypeUtils does not report as border items are left
     * untouched, and the cast to BorderItem relies on that check.
     */
    public static void setBorderDuration(List<BaseItem> mItemList, long startTime) {
        if (mItemList == null) {
            return;
        }
        for (BaseItem baseItem : mItemList) {
            if (ItemTypeUtils.isBorderItem(baseItem)) {
                ((BorderItem) baseItem).setStartTime(startTime);
            }
        }
    }
}
