package com.jalralin.graphicproc.graphicsitems;

/**
 * Both overrides throw NullPointerException via throw null.
 */
public class UnsupportedItem extends BaseItem {
    public boolean getMatrixValues() {
        throw null;
    }

    public boolean isSelectable() {
        throw null;
    }

    /**
     * Passes a null context to BaseItem.
     */
    protected UnsupportedItem() {
        super(null);
    }
}
