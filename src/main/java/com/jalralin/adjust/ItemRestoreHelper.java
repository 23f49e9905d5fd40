/*
 * Captures the graphic item manager's items into an ItemRestoreInfo and later pushes them back
 * into a manager. captureItemState records each item's list position as its z-order, sorts items
 * into lists by type and renumbers track indexes. restoreItems rebuilds text and emoji state,
 * refills the manager's text and overlay lists, reattaches grid images and drops items whose
 * content is gone. It returns all restored items in z-order, so capture must precede restore for
 * that sort to reproduce the captured order.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.net.Uri;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.settings.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * 实例状态保存辅助类
 * </pre>
 */

public class ItemRestoreHelper {

    /**
     * Orders by ascending track index; a null left item sorts first, otherwise a null right item
     * sorts last.
     */
    private static Comparator<BaseItem> orderComparator = new Comparator<BaseItem>() {
        @Override
        public int compare(BaseItem lhs, BaseItem rhs) {
            if (lhs == null) {
                return -1;
            }
            if (rhs == null) {
                return 1;
            }
            final int a = lhs.getTrackIndex();
            final int b = rhs.getTrackIndex();

            if (a > b) {
                return 1;
            } else if (a == b) {
                return 0;
            } else if (a < b) {
                return -1;
            }

            return 0;
        }
    };

    /**
     * Orders by ascending z-order, which captureItemState sets to each item's position in the
     * manager list; nulls are handled as in orderComparator.
     */
    private static Comparator<BaseItem> timeComparator = new Comparator<BaseItem>() {
        @Override
        public int compare(BaseItem lhs, BaseItem rhs) {
            if (lhs == null) {
                return -1;
            }
            if (rhs == null) {
                return 1;
            }
            final int a = lhs.getZOrder();
            final int b = rhs.getZOrder();

            if (a > b) {
                return 1;
            } else if (a == b) {
                return 0;
            } else if (a < b) {
                return -1;
            }
            return 0;
        }
    };


    /**
     * Reads from the manager singleton for this context and also changes the live items by setting
     * their z-orders and track indexes.
     */
    public static ItemRestoreInfo captureItemState(Context context) {
        ItemRestoreInfo itemRestoreInfo = new ItemRestoreInfo();
        List<TextItem> textItems = new ArrayList<>();
        List<EmojiItem> emojiItems = new ArrayList<>();
        List<StickerItem> stickerItems = new ArrayList<>();
        List<AnimationItem> animationItems = new ArrayList<>();

        GraphicItemManager graphicItemManager = GraphicItemManager.getInstance(context);
        List<BaseItem> items = graphicItemManager.getItems();
        for (int i = 0; i < items.size(); i++) {
            BaseItem baseItem = items.get(i);
            baseItem.setZOrder(i); // 用于还原排序
            // StickerItem is tested first, and EmojiItem only inside the TextItem branch, so an
            // emoji that is a TextItem goes to emojiItems rather than textItems.
            if (baseItem instanceof StickerItem) {
                stickerItems.add((StickerItem) baseItem);
            } else if (baseItem instanceof TextItem) {
                if (baseItem instanceof EmojiItem) {
                    emojiItems.add((EmojiItem) baseItem);
                } else {
                    textItems.add((TextItem) baseItem);
                }
            } else if (baseItem instanceof AnimationItem) {
                animationItems.add((AnimationItem) baseItem);
            } else if (baseItem instanceof GridContainerItem) {
                // With several grid containers the last one wins; its background and grid images
                // are read at capture time.
                itemRestoreInfo.gridContainer = (GridContainerItem) baseItem;
                itemRestoreInfo.background = itemRestoreInfo.gridContainer.getBackground();
                itemRestoreInfo.gridImages = itemRestoreInfo.gridContainer.getItems();
            }
        }
        // Each track set is numbered 0 to count-1 in the manager's order, secondary before
        // primary.
        reindexSecondaryItems(graphicItemManager); // 重新编号二级轨道
        reindexPrimaryItems(graphicItemManager); // 重新编号一级轨道

        itemRestoreInfo.textItems = textItems;
        itemRestoreInfo.emojiItems = emojiItems;
        itemRestoreInfo.stickerItems = stickerItems;
        itemRestoreInfo.animationItems = animationItems;
        // The manager's unsupported item is kept as canvasInfo, outside the per-type lists.
        itemRestoreInfo.canvasInfo = graphicItemManager.getUnsupportedItem();

        return itemRestoreInfo;

    }

    /**
     * Sets each primary item's track index to its position in the manager.
     */
    private static void reindexPrimaryItems(GraphicItemManager graphicItemManager) {
        for (int i = 0; i < graphicItemManager.getPrimaryItemCount(); i++) {
            BaseItem primaryItem = graphicItemManager.getPrimaryItem(i);
            primaryItem.setTrackIndex(i);
        }
    }

    /**
     * Sets each secondary item's track index to its position in the manager.
     */
    private static void reindexSecondaryItems(GraphicItemManager graphicItemManager) {
        for (int i = 0; i < graphicItemManager.getSecondaryItemCount(); i++) {
            BaseItem secondaryItem = graphicItemManager.getSecondaryItem(i);
            secondaryItem.setTrackIndex(i);
        }
    }

    /**
     * Returns null for null info. Otherwise the result holds the text, sticker, emoji and
     * animation items plus the grid container, filtered and then sorted by z-order. The manager's
     * text list is replaced only when textItems is non-null, but its overlay list is always
     * cleared.
     */
    public static List<BaseItem> restoreItems(Context context, GraphicItemManager mGraphicItemManager, ItemRestoreInfo itemRestoreInfo) {
        if (itemRestoreInfo == null) {
            AppLogger.logError("ItemRestoreHelper", "restoreInstanceState: itemRestoreInfo == null || itemRestoreInfo.getBaseItemList() == null");
            return null;
        }
        List<BaseItem> returnItems = new ArrayList<>();

        // 重新部分初始化并添加TextItem
        if (itemRestoreInfo.textItems != null) {
            // Text items without custom text are removed from the info list itself, so they are
            // neither returned nor put back into the manager.
            for (Iterator<TextItem> iterator = itemRestoreInfo.textItems.iterator(); iterator.hasNext(); ) {
                TextItem textItem = iterator.next();
                if (!ItemTypeUtils.hasCustomText(textItem)) {
                    iterator.remove();
                    continue;
                }

                // For every kept text item, the stored font name is reassigned, then paint, style
                // renderer and layout are refreshed in that order.
                textItem.setFontName(textItem.getFontName());
                textItem.updateTextPaint();
                textItem.updateStyleRenderer();
                textItem.rebuildLayout();
            }
            returnItems.addAll(itemRestoreInfo.textItems);
            mGraphicItemManager.getTextItems().clear();
            mGraphicItemManager.getTextItems().addAll(itemRestoreInfo.textItems);
            AppLogger.logError("ItemRestoreHelper", "restoreInstanceState: textItems size=" + itemRestoreInfo.textItems.size());
        }

        // Cleared before the null checks, so afterwards it holds only the restored stickers, then
        // emojis, then animation items.
        mGraphicItemManager.getOverlayItems().clear();
        // 添加StickerItem
        if (itemRestoreInfo.stickerItems != null) {
            returnItems.addAll(itemRestoreInfo.stickerItems);
            mGraphicItemManager.getOverlayItems().addAll(itemRestoreInfo.stickerItems);
            AppLogger.logError("ItemRestoreHelper", "restoreInstanceState: stickerItems size=" + itemRestoreInfo.stickerItems.size());
        }
        // 重新初始化并添加EmojiItem
        if (itemRestoreInfo.emojiItems != null) {
            for (int i = 0; i < itemRestoreInfo.emojiItems.size(); i++) {
                EmojiItem emojiItem = itemRestoreInfo.emojiItems.get(i);
                // Null entries skip the paint update but are still added to both lists;
                // filterValidItems keeps nulls and both comparators accept them.
                if (emojiItem != null) {
                    emojiItem.updateTextPaint();
                }
            }
            returnItems.addAll(itemRestoreInfo.emojiItems);
            mGraphicItemManager.getOverlayItems().addAll(itemRestoreInfo.emojiItems);
            AppLogger.logError("ItemRestoreHelper", "restoreInstanceState: emojiItems size=" + itemRestoreInfo.emojiItems.size());
        }
        // 添加AnimationItem
        if (itemRestoreInfo.animationItems != null) {
            returnItems.addAll(itemRestoreInfo.animationItems);
            mGraphicItemManager.getOverlayItems().addAll(itemRestoreInfo.animationItems);
            AppLogger.logError("ItemRestoreHelper", "restoreInstanceState: animationItem size=" + itemRestoreInfo.animationItems.size());
        }

        // 初始化GridContainerItem及下级子类
        if (itemRestoreInfo.gridContainer != null) {
            if (itemRestoreInfo.background != null) {
                itemRestoreInfo.gridContainer.setBackground(itemRestoreInfo.background);
            }
            if (itemRestoreInfo.gridImages != null && itemRestoreInfo.gridImages.size() > 0) {
                for (int i = 0; i < itemRestoreInfo.gridImages.size(); i++) {
                    GridImageItem gridImageItem = itemRestoreInfo.gridImages.get(i);
                    // Border and radius come from settings only for multi-image grids; a single
                    // image gets 0 for both, and each image rebuilds its mask from its current
                    // shape points and row and column counts.
                    float border = itemRestoreInfo.gridImages.size() > 1 ? AppSettings.getPercentageBorder(context) : 0f;
                    float radius = itemRestoreInfo.gridImages.size() > 1 ? AppSettings.getPercentageRadius(context) : 0f;
                    gridImageItem.initMask(
                            gridImageItem.getMaskShape().getPoints(),
                            border,
                            radius, gridImageItem.getRowCount(), gridImageItem.getColumnCount()
                    );
                }
                itemRestoreInfo.gridContainer.setGridImageItems(itemRestoreInfo.gridImages);
            }
            // The container is returned whether or not grid images were present.
            returnItems.add(itemRestoreInfo.gridContainer);
        }

        // Removes emojis without custom text and stickers or animation items whose files are gone
        // before sorting; the boolean result is not used here.
        filterValidItems(returnItems);
        // 按照ZOrder正序排列Item
        Collections.sort(returnItems, timeComparator);
        // 将文本素材按照轨道序号正序排列
        if (itemRestoreInfo.textItems != null) {
            Collections.sort(itemRestoreInfo.textItems, orderComparator);
        }
        // The overlay list is filtered in place and sorted by track index only if something
        // remains.
        if (mGraphicItemManager.getOverlayItems() != null && filterValidItems(mGraphicItemManager.getOverlayItems())) {
            Collections.sort(mGraphicItemManager.getOverlayItems(), orderComparator);
        }

        return returnItems;
    }



    /**
     * Removes invalid entries in place and returns whether the list is non-empty afterwards.
     * Stickers stay when their path starts with android.resource or parses to an existing local
     * file; animation items stay when the file named by getEmojiName exists.
     */
    private static boolean filterValidItems(List<BaseItem> baseItemList) {
        AppLogger.logError("ItemRestoreHelper", "checkStickerItems");
        for (Iterator<BaseItem> iterator = baseItemList.iterator(); iterator.hasNext(); ) {
            BaseItem item = iterator.next();
            if (item == null) {
                continue;
            }
            if (item instanceof EmojiItem && !ItemTypeUtils.hasCustomText(item)) {
                iterator.remove();
            }
            if (item instanceof StickerItem) {
                StickerItem stickerItem = (StickerItem) item;
                if (!stickerItem.getStickerPath().startsWith("android.resource") &&
                    !FileUtils.isExistingLocalFile(Uri.parse(stickerItem.getStickerPath()))
                ) {
                    iterator.remove();
                    AppLogger.logError("ItemRestoreHelper", "checkStickerItems: remove stickerItem");
                }
            }
            if (item instanceof AnimationItem) {
                AnimationItem animationItem = (AnimationItem) item;
                if (!FileUtils.isFileExists(animationItem.getEmojiName())) {
                    iterator.remove();
                    AppLogger.logError("ItemRestoreHelper", "checkAnimationItems: remove animationItem");
                }
            }
        }
        return baseItemList.size() > 0;
    }
}
