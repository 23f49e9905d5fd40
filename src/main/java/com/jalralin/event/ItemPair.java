/*
 * Holds two BaseItem references, first and second, both public and assignable after construction.
 */
package com.jalralin.event;

import com.jalralin.graphicproc.graphicsitems.BaseItem;

public class ItemPair {
    public BaseItem first;
    public BaseItem second;

    public ItemPair(BaseItem first, BaseItem second) {
        this.first = first;
        this.second = second;
    }
}
