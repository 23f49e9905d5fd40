/*
 * Rescales every kind of placed item when the display rectangle changes size: grid cells, text
 * items and the stored text style, border items, and the doodle. adjustToRect is the entry point.
 * It first gives the listener the new size, then runs the four adjusters in that order. Each
 * adjuster reads the old layout size from its items before overwriting it with the new one. Text,
 * border and doodle items share one rule: the centre moves in proportion to the size change, and,
 * where requested, the item scales by the ratio of the shorter sides.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.settings.AppSettings;
import com.jalralin.bitmap.text.TextStyle;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.DoodleItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.graphicproc.graphicsitems.PolygonMask;
import com.jalralin.graphicproc.graphicsitems.TextItem;

import java.util.List;

public class ItemRatioAdjuster {

    /**
     * Optional listener that receives the new width and height before any item changes.
     */
    private SizeChangeListener callback;
    private GraphicItemManager itemManager;
    private GridContainerItem gridContainer;
    private Context appContext;
    /**
     * The values from getFallbackOffset and getBorderOffset. They are passed to each grid item's
     * initMask and re-read on every adjustToRect call.
     */
    private float screenWidth;
    private float screenHeight;

    private ItemRatioAdjuster(Context context, SizeChangeListener callback) {
        if (context == null && callback == null) {
            throw new IllegalArgumentException("context or callback may not be null");
        }
        this.appContext = context.getApplicationContext();
        this.callback = callback;
        this.itemManager = GraphicItemManager.getInstance(appContext);
        this.gridContainer = itemManager.getGridContainerItem();
        this.screenWidth = ItemTypeUtils.getFallbackOffset(appContext);
        this.screenHeight = ItemTypeUtils.getBorderOffset(appContext);
    }

    public static ItemRatioAdjuster create(Context context, SizeChangeListener callback) {
        return new ItemRatioAdjuster(context, callback);
    }

    public void adjustToRect(Rect rect, boolean fitInside) {
        // The container is fetched again on each call, so one that appears after construction is
        // still picked up.
        if (gridContainer == null) {
            gridContainer = GraphicItemManager.getInstance(appContext).getGridContainerItem();
        }

        if (rect == null) {
            AppLogger.logError("ItemAdjustRatioHelper", "displayRect == null");
            return;
        }
        this.screenWidth = ItemTypeUtils.getFallbackOffset(appContext);
        this.screenHeight = ItemTypeUtils.getBorderOffset(appContext);
        if (callback != null) {
            callback.onSizeChanged(rect.width(), rect.height());
        }
        adjustGridItems(rect.width(), rect.height(), fitInside);

        adjustTexts(rect.width(), rect.height(), fitInside);

        adjustBorders(rect.width(), rect.height(), fitInside);

        adjustDoodle(rect.width(), rect.height(), fitInside);
    }

    protected boolean adjustGridItems(int width, int height, boolean fitInside) {
        if (gridContainer == null) {
            return false;
        }

        // The container's layout size and background are updated even when it holds no cells,
        // because the empty-list check comes afterwards.
        gridContainer.setLayoutWidth(width);
        gridContainer.setLayoutHeight(height);
        gridContainer.initBackground();

        List gridImageItemList = gridContainer.getItems();
        if (gridImageItemList == null || gridImageItemList.size() <= 0) {
            return false;
        }

        for (GridImageItem item: (List<GridImageItem>) gridImageItemList) {
            PolygonMask mask = item.getMaskShape();
            RectF rect = mask.getShapeBounds();
            // The old scale and mask centre are captured before initMask rebuilds the mask for the
            // new size, because both read differently afterwards.
            float oldScale = item.getScaleRatio();
            float oldCenterX = rect.centerX();
            float oldCenterY = rect.centerY();
            item.initMask(mask.copyPoints(), screenWidth, screenHeight, width, height);
            rect = item.getMaskShape().getShapeBounds();
            float newCenterX = rect.centerX();
            float newCenterY = rect.centerY();

            // Scaling by the new/old scale ratio about the old centre keeps that point fixed, and
            // the translation then moves it onto the new centre. Example: if the scale reads 2.0
            // before initMask and 1.5 after, and the centre moves from (300, 400) to (200, 300),
            // the cell is scaled by 0.75 about (300, 400) and then shifted by (−100, −100).
            item.scaleBy(item.getScaleRatio() / oldScale, oldCenterX, oldCenterY);
            item.translateBy(newCenterX - oldCenterX, newCenterY - oldCenterY);
        }

        return true;
    }

    protected boolean adjustTexts(int newWidth, int newHeight, boolean stretchToFit) {
        List<BaseItem> textItemList = itemManager.getTextItems();
        if (textItemList == null || textItemList.size() <= 0) {
            return false;
        }

        // Multiplying by 1.0f forces float division for the aspect ratio.
        float newAspectRatio = newWidth * 1.0f / newHeight;
        for (BaseItem item: textItemList) {
            TextItem textItem = (TextItem) item;
            RectF rect = textItem.getBounds();

            float oldWidth = textItem.getLayoutWidth();
            float oldHeight = textItem.getLayoutHeight();
            float oldCenterX = rect.centerX();
            float oldCenterY = rect.centerY();

            float oldAspectRatio = oldWidth * 1.0f / oldHeight;
            // The width is rescaled only when the aspect ratios differ by more than 1% relative to
            // the old ratio. Old 1000×1000 (1.0) against new 800×1000 (0.8) differs by 20%, so
            // scaleWidth runs.
            if (Math.abs(newAspectRatio - oldAspectRatio) / oldAspectRatio > 0.01) {
                textItem.scaleWidth(oldWidth, newWidth);
            }

            // recalculate the boundaries
            float tx = (newWidth / oldWidth - 1.0f) * oldCenterX;
            // Each offset moves the centre in proportion to the size change. For old width 1000,
            // new width 800 and centre x 500: tx = (0.8 − 1) × 500 = −100, so the centre lands at
            // 400 = 0.8 × 500.
            float ty = (newHeight / oldHeight - 1.0f) * oldCenterY;
            // The uniform scale compares the shorter sides. Going from 1080×1920 to 720×1280 gives
            // 720 / 1080 ≈ 0.667.
            float scaleRatio = Math.min(newWidth, newHeight) / Math.min(oldWidth, oldHeight);

            textItem.setLayoutWidth(newWidth);
            textItem.setLayoutHeight(newHeight);
            // The translation comes before the optional scale, so the scale is taken about the
            // item's moved centre.
            textItem.translateBy(tx, ty);

            if (stretchToFit) {
                rect = textItem.getBounds();
                textItem.scaleBy(scaleRatio, rect.centerX(), rect.centerY(), false);
            }
        }

        // The saved text style goes through the same steps. Its getHorizontalAlign and
        // getVerticalAlign values are read as the old width and height and then replaced with the
        // new size. This part runs only when at least one text item exists, because an empty list
        // returns earlier.
        TextStyle textStyle = AppSettings.getTextProperty(appContext);
        RectF rect = textStyle.getBoundingBox();

        float oldWidth = textStyle.getHorizontalAlign();
        float oldHeight = textStyle.getVerticalAlign();
        float oldCenterX = rect.centerX();
        float oldCenterY = rect.centerY();

        // check aspect ratio, adjust scale ratio
        float oldAspectRatio = oldWidth * 1.0f / oldHeight;
        if (Math.abs(newAspectRatio - oldAspectRatio) / oldAspectRatio > 0.01) {
            textStyle.adjustScale(oldWidth, newWidth);
        }

        float tx = (newWidth / oldWidth - 1.0f) * oldCenterX;
        float ty = (newHeight / oldHeight - 1.0f) * oldCenterY;
        float scaleRatio = Math.min(newWidth, newHeight) / Math.min(oldWidth, oldHeight);

        textStyle.setHorizontalAlign(newWidth);
        textStyle.setVerticalAlign(newHeight);
        textStyle.translateBy(tx, ty);

        if (stretchToFit) {
            rect = textStyle.getBoundingBox();
            textStyle.scaleAround(scaleRatio, rect.centerX(), rect.centerY());
        }
        // The style's matrix is fed back through readMatrix before the style is saved with
        // saveTextAnimationProperty.
        textStyle.readMatrix(textStyle.getMatrix());

        AppSettings.saveTextAnimationProperty(appContext, textStyle);
        return true;
    }

    protected boolean adjustBorders(int width, int height, boolean fitInside) {
        List<BaseItem> borderItemList = itemManager.getBorderItems();
        if (borderItemList == null || borderItemList.size() <= 0) {
            return false;
        }

        for (BaseItem item: borderItemList) {
            RectF rect = item.getBounds();

            float oldWidth = item.getLayoutWidth();
            float oldHeight = item.getLayoutHeight();
            float oldCenterX = rect.centerX();
            float oldCenterY = rect.centerY();

            // Computed from the old layout size before setLayoutWidth and setLayoutHeight
            // overwrite it.
            float scaleRatio = Math.min(width, height) / Math.min(oldWidth, oldHeight);

            item.setLayoutWidth(width);
            item.setLayoutHeight(height);

            float tx = (width / oldWidth - 1.0f) * oldCenterX;
            float ty = (height / oldHeight - 1.0f) * oldCenterY;
            item.translateBy(tx, ty);

            // fitInside controls only the scale; the translation always applies. Each border item
            // then gets onTransformChanged through a cast to BorderItem.
            if (fitInside) {
                rect = item.getBounds();
                item.scaleBy(scaleRatio, rect.centerX(), rect.centerY());
            }

            ((BorderItem) item).onTransformChanged();
        }

        return true;
    }

    private boolean adjustDoodle(int width, int height, boolean fitInside) {
        DoodleItem doodleItem = itemManager.getDoodleItem();
        if (!ItemTypeUtils.isDoodleItem(doodleItem)) {
            return false;
        }

        RectF rect = doodleItem.getBounds();
        float oldWidth = doodleItem.getLayoutWidth();
        float oldHeight = doodleItem.getLayoutHeight();
        float oldCenterX = rect.centerX();
        float oldCenterY = rect.centerY();

        float tx = (width / oldWidth - 1.0f) * oldCenterX;
        float ty = (height / oldHeight - 1.0f) * oldCenterY;

        // The same shorter-side ratio as for texts and borders, taken from the doodle's old layout
        // size.
        float scaleRatio = Math.min(width, height) / Math.min(oldWidth, oldHeight);

        doodleItem.setLayoutWidth(width);
        doodleItem.setLayoutHeight(height);
        doodleItem.translateBy(tx, ty);

        rect = doodleItem.getBounds();
        // The item and its paths both move by (tx, ty). transformPaths also scales the paths
        // uniformly about the item's new bounds centre, whatever the value of fitInside.
        doodleItem.transformPaths(tx, ty, scaleRatio, scaleRatio, rect.centerX(), rect.centerY());
        return true;
    }

    /**
     * Called from adjustToRect with the display rectangle's size before any item is moved.
     */
    public interface SizeChangeListener {
        void onSizeChanged(int newWidth, int newHeight);
    }
}
