/*
 * Pairs a BaseItem with its int index, both public and set from the constructor's first two
 * arguments.
 */
package com.jalralin.event;

import com.jalralin.graphicproc.graphicsitems.BaseItem;

public class ItemIndexHolder {
    public BaseItem item;
    public int index = -1;

    public ItemIndexHolder(int index, BaseItem item, boolean selected, boolean deleted) {
        this.index = index;
        this.item = item;
    }
}
