/*
 * Draws the grid's image cells, either scaled about the canvas center or clipped to shape paths.
 * It also keeps a BackgroundItem at the container's layout size. The cell at liftedIndex is left
 * out of draw, drawOverlay and drawClipped, and setSelectedItem sets that index. selectedIndex is
 * set separately, by hit testing in containsPoint and by removal, exchange and resetSelectedIndex.
 * exchangeItems swaps two cells' masks, list positions and z orders, then saves each cell's state.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.settings.AppSettings;
import com.jalralin.bitmap.ShapePathFactory;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;

/**
 * Holds the grid cells and draws them scaled by outerBorderScale about the canvas center,
 * optionally clipped to a shape.
 */
public class GridContainerItem extends ItemGroup<GridImageItem> {
    /**
     * Only stored and returned here.
     */
    @SerializedName("GCI_2")
    private boolean borderEnabled;
    /**
     * Starts from the outer border setting read at construction.
     */
    @SerializedName("GCI_1")
    private float outerBorderScale;
    /**
     * -1 means no cell is lifted. Any other value is a list index that drawing skips.
     */
    @SerializedName("GCI_4")
    private int liftedIndex = -1;
    /**
     * 0 selects plain scaled drawing. Any other value is passed to ShapePathFactory.
     */
    @SerializedName("GCI_5")
    private int clipShape = 0;
    /**
     * Transient, so it is not serialized. The constructor creates one and setBackground can
     * replace it.
     */
    private transient BackgroundItem background;

    public GridContainerItem(Context context) {
        super(context);
        this.background = new BackgroundItem(context);
        this.outerBorderScale = AppSettings.getOuterBorder(context);
    }

    private float getItemSpacing() {
        return AppSettings.getPercentageRadius(this.context);
    }

    private float getLineSpacing() {
        // With a single cell the border spacing is 0. From two cells on, it comes from the
        // percentage border setting.
        float spacing = 0.0f;
        if (this.items.size() > 1) {
            spacing = AppSettings.getPercentageBorder(this.context);
        }
        return spacing;
    }

    private void drawItems(Canvas canvas) {
        for (int i = 0; i < this.items.size(); i++) {
            GridImageItem gridImageItem = (GridImageItem) this.items.get(i);
            if (i != this.liftedIndex) {
                gridImageItem.draw(canvas);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        BackgroundItem backgroundItem = this.background;
        if (backgroundItem != null) {
            backgroundItem.reset();
        }
    }

    public BackgroundItem getBackground() {
        return this.background;
    }

    public float getOuterBorderScale() {
        return this.outerBorderScale;
    }

    public boolean isBorderEnabled() {
        return this.borderEnabled;
    }

    public void resetSelectedIndex() {
        // Sets selectedIndex, which is separate from liftedIndex.
        this.selectedIndex = 0;
    }

    public void initBackground() {
        // A type 2 background with no grid image and no file path takes the first cell as its
        // image. loadImage runs in every case.
        if (this.background.getBackgroundType() == 2 && this.background.getGridImage() == null && this.background.getFilePath() == null && this.items.size() > 0) {
            this.background.setGridImage((GridImageItem) this.items.get(0));
        }
        this.background.loadImage();
    }

    @Override
    public void draw(Canvas canvas) {
        // The lock is on the class, so draws of all containers run one at a time.
        synchronized (GridContainerItem.class) {
            if (this.items != null) {
                if (this.items.size() > 0) {
                    if (this.clipShape != 0) {
                        // Shape paths are sized to the shorter canvas side. A 1000x800 canvas
                        // gives 800.
                        for (Path drawClipped : ShapePathFactory.createPaths(Math.min(canvas.getWidth(), canvas.getHeight()), this.clipShape)) {
                            // forOutput is false, so each cell draws from its cache rather than
                            // loading a full bitmap.
                            drawClipped(canvas, drawClipped, false);
                        }
                    } else {
                        canvas.save();
                        // Example: outerBorderScale 0.9 on a 1000x800 canvas shrinks the content
                        // toward (500, 400).
                        canvas.scale(this.outerBorderScale, this.outerBorderScale, ((float) canvas.getWidth()) / 2.0f, ((float) canvas.getHeight()) / 2.0f);
                        drawItems(canvas);
                        canvas.restore();
                    }
                }
            }
        }
    }

    public void setSelectedItem(GridImageItem gridImageItem) {
        if (gridImageItem != null) {
            this.liftedIndex = indexOfItem((BaseItem) gridImageItem);
        } else {
            this.liftedIndex = -1;
        }
    }

    @Override
    public void setLayoutHeight(int height) {
        super.setLayoutHeight(height);
        // The background is kept at the same size as the container. setLayoutWidth does the same
        // for width.
        this.background.setLayoutHeight(height);
    }

    @Override
    public void setLayoutWidth(int width) {
        super.setLayoutWidth(width);
        this.background.setLayoutWidth(width);
    }

    public void setBorderEnabled(boolean enabled) {
        this.borderEnabled = enabled;
    }

    @Override
    public RectF getBounds() {
        // Bounds cover the whole layout and ignore outerBorderScale.
        return new RectF(0.0f, 0.0f, (float) this.layoutWidth, (float) this.layoutHeight);
    }

    @Override
    public boolean isActiveAt(long j) {
        // The container counts as active at every time.
        return true;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // Borders are shown only while the container is selected and holds other than exactly one
        // cell.
        if (this.items.size() != 1 && this.selected) {
            for (int i = 0; i < this.items.size(); i++) {
                GridImageItem gridImageItem = (GridImageItem) this.items.get(i);
                if (i != this.liftedIndex) {
                    gridImageItem.drawOverlay(canvas);
                }
            }
        }
    }

    public void setAllSwapMarked(boolean marked) {
        for (int i = 0; i < this.items.size(); i++) {
            ((GridImageItem) this.items.get(i)).setSwapMarked(marked);
        }
    }

    private void drawClipped(Canvas canvas, Path path, boolean forOutput) {
        canvas.save();
        // The path is scaled by the same outerBorderScale that is applied to the items below, so
        // the clip lines up with them.
        GridItemUtils.scalePath(path, canvas.getWidth(), canvas.getHeight(), this.outerBorderScale);
        canvas.clipPath(path);
        canvas.scale(this.outerBorderScale, this.outerBorderScale, ((float) canvas.getWidth()) / 2.0f, ((float) canvas.getHeight()) / 2.0f);
        try {
            for (int i = 0; i < this.items.size(); i++) {
                GridImageItem gridImageItem = (GridImageItem) this.items.get(i);
                if (i != this.liftedIndex) {
                    gridImageItem.drawWithMask(canvas, forOutput);
                }
            }
        } catch (Exception e) {
            // A failing cell is reported and the rest are skipped. The restore below still runs,
            // so the save stays balanced.
            ErrorReporter.reportError(this.context, e, "draw frame exception");
        }
        canvas.restore();
    }

    @Override
    public boolean containsPoint(float x, float y) {
        int[] hit = GridItemUtils.findItemAt(this.items, x, y);
        // selectedIndex is overwritten even when nothing is hit. A hit requires hit[0] > 0.
        this.selectedIndex = hit[1];
        return hit[0] > 0;
    }

    public boolean removeItem(GridImageItem gridImageItem) {
        // If the cell isn't in the list, this returns false and leaves z orders and selection
        // unchanged.
        if (!this.items.remove(gridImageItem)) {
            AppLogger.logError("GridContainerItem", "remove item failed: mItemList not contain removedItem");
            return false;
        }
        for (int i = 0; i < this.items.size(); i++) {
            ((GridImageItem) this.items.get(i)).setZOrder(i);
        }
        this.selectedIndex = 0;
        return true;
    }

    public void exchangeItems(GridImageItem gridImageItem, GridImageItem gridImageItem2) {
        GridImageItem gridImageItem3 = gridImageItem;
        GridImageItem gridImageItem4 = gridImageItem2;
        int zOrder = gridImageItem3.getZOrder();
        int zOrder2 = gridImageItem4.getZOrder();
        int indexOf = this.items.indexOf(gridImageItem3);
        int indexOf2 = this.items.indexOf(gridImageItem4);
        // Both cells must be in the list. Otherwise the failure is logged and nothing changes.
        if (indexOf >= 0 && indexOf < this.items.size() && indexOf2 >= 0 && indexOf2 < this.items.size()) {
            // Each cell's selected flag is inverted.
            gridImageItem3.setSelected(!gridImageItem.isSelected());
            gridImageItem4.setSelected(!gridImageItem2.isSelected());
            // The first cell's mask is kept before initMask replaces it, so the two cells end up
            // with each other's masks.
            PolygonMask maskShape = gridImageItem3.getMaskShape();
            gridImageItem.initMask(gridImageItem2.getMaskShape().copyPoints(), getLineSpacing(), getItemSpacing(), this.layoutWidth, this.layoutHeight);
            gridImageItem2.initMask(maskShape.copyPoints(), getLineSpacing(), getItemSpacing(), this.layoutWidth, this.layoutHeight);
            Collections.swap(this.items, indexOf, indexOf2);
            // Each cell's z order is read before either is set, so the two values are swapped.
            int zOrder3 = gridImageItem2.getZOrder();
            int zOrder4 = gridImageItem.getZOrder();
            gridImageItem.setZOrder(zOrder3);
            gridImageItem3.setHidden(true);
            // Both cells get position mode 2 and refreshed matrix points, and their state is saved
            // after the swap.
            gridImageItem3.setPositionMode(2);
            gridImageItem3.refreshMatrixPoints();
            gridImageItem3.saveState();
            gridImageItem4.setZOrder(zOrder4);
            gridImageItem4.setHidden(true);
            gridImageItem4.setPositionMode(2);
            gridImageItem4.refreshMatrixPoints();
            gridImageItem4.saveState();
            resetSelectedIndex();
            AppLogger.logError("GridContainerItem", "exchangeItem, selectedItemOldId=" + zOrder + ", exchangeItemOldId=" + zOrder2 + ", selectedItemIndex=" + indexOf + ", exchangeItemIndex=" + indexOf2);
        } else {
            AppLogger.logError("GridContainerItem", "exchangeItem failed, listSize=" + this.items.size() + ", selectedItemIndex=" + indexOf + ", exchangeItemIndex=" + indexOf2);
        }
    }

    /**
     * Replaces the cells with the given list (a container read back from a draft has none, since
     * the list is not saved). Passing the container's own list changes nothing.
     */
    public void setGridImageItems(java.util.List<GridImageItem> gridImageItems) {
        if (gridImageItems != this.items) {
            // The list is cleared before adding, so the given cells replace the old ones.
            this.items.clear();
            addItems(gridImageItems);
        }
    }

    public void setBackground(BackgroundItem backgroundItem) {
        this.background = backgroundItem;
    }
}
