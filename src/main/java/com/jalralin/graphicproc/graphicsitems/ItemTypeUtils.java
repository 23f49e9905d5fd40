/*
 * Classifies graphic items by their runtime type and answers layout and hit-test questions for the
 * editor. Every check that takes a BaseItem returns false for null. The compound checks (overlay,
 * decoration, adjustable) are built from the single-type tests, so a new item class has to be
 * added to each matching instanceof list. The Context-based helpers read the current layout index,
 * item group and item list from GraphicItemManager, and sizing values from AppSettings, so their
 * results follow that shared state.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.settings.AppSettings;
import com.jalralin.bitmap.TemplateChecker;

import java.util.List;

public class ItemTypeUtils {
    public static boolean sEnabled;

    public static boolean isAnimationItem(BaseItem item) {
        return item == null ? false : item instanceof AnimationItem;
    }

    public static boolean isBackgroundItem(BaseItem item) {
        return item == null ? false : item instanceof BackgroundItem;
    }

    public static boolean isBorderItem(BaseItem item) {
        return item == null ? false : item instanceof BorderItem;
    }

    public static boolean isDoodleItem(BaseItem item) {
        return item == null ? false : item instanceof DoodleItem;
    }

    public static boolean isEmojiItem(BaseItem item) {
        return item == null ? false : item instanceof EmojiItem;
    }

    public static boolean isEmojiStickerOrAnimation(BaseItem item) {
        // The conditional operator binds looser than ||, so the null test guards the whole
        // three-way instanceof chain.
        return item == null ? false : item instanceof EmojiItem || item instanceof StickerItem || item instanceof AnimationItem;
    }

    public static boolean isGridContainerItem(BaseItem item) {
        return item == null ? false : item instanceof GridContainerItem;
    }

    public static boolean isGridImageItem(BaseItem item) {
        return item == null ? false : item instanceof GridImageItem;
    }

    public static boolean isImageItem(BaseItem item) {
        // Also true for TranslucentImageItem, which extends GridImageItem.
        return item == null ? false : item instanceof GridImageItem || item instanceof ImageItem;
    }

    public static boolean isStickerItem(BaseItem item) {
        return item == null ? false : item instanceof StickerItem;
    }

    public static boolean isTextItem(BaseItem item) {
        return item == null ? false : item instanceof TextItem;
    }

    public static boolean hasCustomText(BaseItem item) {
        // True only for a TextItem whose text is non-empty and differs from
        // TextItem.getSeparator(). TextUtils.equals and TextUtils.isEmpty treat null text as empty
        // instead of throwing.
        if (!ItemTypeUtils.isTextItem(item)) {
            return false;
        }
        TextItem textItem = (TextItem)item;
        if(!TextUtils.equals(textItem.getText(), TextItem.getSeparator()) && !TextUtils.isEmpty(textItem.getText())) {
            return true;
        }
        return false;
    }

    public static boolean isTranslucentItem(BaseItem item) {
        return item == null ? false : item instanceof TranslucentImageItem;
    }

    public static boolean isAdjustable(BaseItem item) {
        // Because isLegacyItem is always false, only sticker, animation and text items can pass,
        // and they must also be interactive. A null item fails every type test, and && stops
        // before isInteractive is called, so null gives false.
        return (!ItemTypeUtils.isStickerItem(item) && !ItemTypeUtils.isAnimationItem(item) && !ItemTypeUtils.isTextItem(item) ? ItemTypeUtils.isLegacyItem(item) : true) && item.isInteractive();
    }

    public static boolean isTextOrOverlay(BaseItem item) {
        return ItemTypeUtils.isTextItem(item) || ItemTypeUtils.isEmojiStickerOrAnimation(item);
    }

    public static boolean isValidItem(BaseItem item) {
        return item != null;
    }

    public static boolean isDecorationItem(BaseItem item) {
        // With isLegacyItem fixed at false, this matches the same items as isTextItem,
        // isStickerItem or isAnimationItem.
        return ItemTypeUtils.isTextItem(item) || ItemTypeUtils.isStickerItem(item) || ItemTypeUtils.isAnimationItem(item) || ItemTypeUtils.isLegacyItem(item);
    }

    public static boolean isHiddenItem(BaseItem item) {
        return false;
    }

    public static boolean isLegacyItem(BaseItem item) {
        // Returns false for every item, so the checks that OR this in get nothing from it.
        return false;
    }

    public static boolean isPlainText(BaseItem item) {
        return ItemTypeUtils.isTextItem(item);
    }

    public static float getBorderOffset(Context context) {
        int layoutIndex = GraphicItemManager.getInstance(context).getLayoutIndex();
        // Only layout indices 1 through 9 can get a radius; 0, negatives and anything above 9
        // yield 0.
        if(layoutIndex <= 0 || layoutIndex > 9) {
            return 0f;
        }
        boolean isTemplate = TemplateChecker.isTemplate(AppSettings.getTemplateDrawableId(context, layoutIndex));
        // The radius applies only in collage mode and when the layout's drawable is not a
        // template. For example, index 3 in collage mode with a non-template drawable returns
        // AppSettings.getPercentageRadius.
        return AppSettings.isCollageMode(context) && !isTemplate ? AppSettings.getPercentageRadius(context) : 0f;
    }

    public static float getFallbackOffset(Context context) {
        // A group holding exactly one item gets no border. A larger group, or a null group, uses
        // the percentage border from AppSettings.
        return ItemTypeUtils.isSingleItemGroup(context) ? 0f : AppSettings.getPercentageBorder(context);
    }

    public static boolean isSingleItemGroup(Context context) {
        ItemGroup itemGroup = GraphicItemManager.getInstance(context).getItemGroup();
        return itemGroup != null && itemGroup.getItemCount() == 1;
    }

    public static boolean isTouchingItem(Context context, float x, float y) {
        // Skips image items, including translucent copies, so a touch counts only when a non-image
        // item contains the point. Null entries are skipped, and the first hit returns true.
        List<BaseItem> items = GraphicItemManager.getInstance(context).getItems();
        if(items != null && items.size() > 0) {
            for(BaseItem item: items) {
                if(!ItemTypeUtils.isImageItem(item)) {
                    if(item != null && item.containsPoint(x, y)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
