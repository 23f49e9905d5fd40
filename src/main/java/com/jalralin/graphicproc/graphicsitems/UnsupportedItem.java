package com.jalralin.graphicproc.graphicsitems;

/**
 * Both overrides throw NullPointerException via throw null.
 */
public class UnsupportedItem extends BaseItem {
    /**
     * Whether the canvas draws the watermark text and logo; a project profile saves both.
     */
    private boolean drawWatermarkLeft = true;
    private boolean drawWatermarkLogo = true;

    public boolean isDrawWatermarkLeft() {
        return drawWatermarkLeft;
    }

    public boolean isDrawWatermarkLogo() {
        return drawWatermarkLogo;
    }

    public boolean getMatrixValues() {
        throw null;
    }

    public boolean isSelectable() {
        throw null;
    }

    /**
     * Holds only the canvas settings above: it draws nothing and has no bounds.
     */
    @Override
    public void draw(android.graphics.Canvas canvas) {
    }

    @Override
    public void reset() {
    }

    @Override
    public android.graphics.RectF getBounds() {
        return new android.graphics.RectF();
    }

    /**
     * Passes a null context to BaseItem.
     */
    protected UnsupportedItem() {
        super(null);
    }
}
