package com.jalralin.graphicproc.graphicsitems;

import com.jalralin.bitmap.DataSource;

import android.content.Context;
import android.graphics.Typeface;

import com.jalralin.EditListener;
import com.jalralin.adjust.ItemRestoreHelper;
import com.jalralin.adjust.ItemRestoreInfo;
import com.jalralin.track.TrackScrollCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The graphic items of the project (texts, stickers, emoji, animations and the canvas items), in
 * drawing order, with the item being edited (current) and the item selected on the canvas.
 * Texts are the primary items of the track panel and the other overlays the secondary ones.
 * Listeners hear about items added, removed and selected.
 */
public class GraphicItemManager {
    private DataSource textDataSource;
    private DataSource stickerDataSource;

    private static volatile GraphicItemManager instance;

    private final List<BaseItem> items = new ArrayList<>();
    private final List<EditListener> listeners = new ArrayList<>();
    private final List<TrackScrollCallback> callbacks = new ArrayList<>();
    private BaseItem currentItem;
    private BaseItem selectedItem;
    private boolean restored;
    private boolean editMode;
    private boolean textEditMode;
    private boolean showBorder = true;
    private boolean updating;
    private Typeface emojiTypeface;
    /** While false, item borders are not drawn and items cannot be picked on the canvas. */
    private boolean enabled = true;
    private boolean selectable = true;
    private boolean locked;
    private boolean rotatable = true;
    private boolean editable = true;

    private GraphicItemManager() {
    }

    public static GraphicItemManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GraphicItemManager.class) {
                if (instance == null) {
                    instance = new GraphicItemManager();
                }
            }
        }
        return instance;
    }

    // ---- listeners ----

    public void registerListener(EditListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(EditListener listener) {
        listeners.remove(listener);
    }

    public void registerCallback(TrackScrollCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(TrackScrollCallback callback) {
        callbacks.remove(callback);
    }

    @SuppressWarnings("unchecked")
    private void notifyAdded(BaseItem item) {
        for (EditListener l : new ArrayList<>(listeners)) {
            l.onItemAdded(item);
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyRemoved(BaseItem item) {
        for (EditListener l : new ArrayList<>(listeners)) {
            l.onItemRemoved(item);
        }
    }

    @SuppressWarnings("unchecked")
    private void notifySelection(BaseItem oldItem, BaseItem newItem) {
        for (EditListener l : new ArrayList<>(listeners)) {
            if (oldItem != null && oldItem != newItem) {
                l.onItemDeselected(oldItem);
            }
            if (newItem != null) {
                l.onItemSelected(newItem);
            }
        }
    }

    // ---- lookups ----

    public List<BaseItem> getItems() {
        return items;
    }

    public List<BaseItem> getAllItems() {
        return new ArrayList<>(items);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getTotalItemCount() {
        return items.size();
    }

    public BaseItem getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public BaseItem getItemAt(int index) {
        return getItem(index);
    }

    public int getItemIndex(BaseItem item) {
        return items.indexOf(item);
    }

    public int indexOf(BaseItem item) {
        return items.indexOf(item);
    }

    /** Items shown at the given time, in microseconds. */
    public List<BaseItem> getItemsAt(long timeUs) {
        List<BaseItem> result = new ArrayList<>();
        for (BaseItem item : items) {
            if (item.isActiveAt(timeUs)) {
                result.add(item);
            }
        }
        return result;
    }

    private <T> T findFirst(Class<T> type) {
        for (BaseItem item : items) {
            if (type.isInstance(item)) {
                return type.cast(item);
            }
        }
        return null;
    }

    private List<BaseItem> findAll(Class<?>... types) {
        List<BaseItem> result = new ArrayList<>();
        for (BaseItem item : items) {
            for (Class<?> type : types) {
                if (type.isInstance(item)) {
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }

    public List<BaseItem> getTextItems() {
        return findAll(TextItem.class);
    }

    /** Items shown on the track panel: texts and the other overlays. */
    public List<BaseItem> getTrackItems() {
        return findAll(TextItem.class, StickerItem.class, EmojiItem.class, AnimationItem.class);
    }

    /**
     * Puts a new item (a copy or a split part) on a track where it overlaps none of trackItems:
     * its own track when that one is free, else the lowest free one.
     */
    public void assignTrack(BaseItem item, List<BaseItem> trackItems) {
        int track = Math.max(0, item.getTrackIndex());
        if (!isTrackFree(item, track, trackItems)) {
            track = 0;
            while (!isTrackFree(item, track, trackItems)) {
                track++;
            }
        }
        item.setTrackIndex(track);
    }

    private boolean isTrackFree(BaseItem item, int track, List<BaseItem> trackItems) {
        for (BaseItem other : trackItems) {
            if (other != item && other.getTrackIndex() == track
                    && other.getStartTime() < item.getEndTime() && item.getStartTime() < other.getEndTime()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The track sources the timeline lays the text and the sticker items out from.
     */
    public void setTextDataSource(DataSource dataSource) {
        textDataSource = dataSource;
    }

    public void setStickerDataSource(DataSource dataSource) {
        stickerDataSource = dataSource;
    }

    public List<BaseItem> getStickerItems() {
        return findAll(StickerItem.class, AnimationItem.class);
    }

    /** Items placed over the video other than texts: stickers, emoji and animations. */
    public List<BaseItem> getOverlayItems() {
        return findAll(StickerItem.class, EmojiItem.class, AnimationItem.class);
    }

    public List<BaseItem> getBorderItems() {
        return findAll(BorderItem.class);
    }

    public int getTextCount() {
        return getTextItems().size();
    }

    public int getTextItemCount() {
        return getTextCount();
    }

    public int getEmojiCount() {
        return findAll(EmojiItem.class).size();
    }

    public int getOtherItemCount() {
        return getOverlayItems().size();
    }

    public int getPrimaryItemCount() {
        return getTextItems().size();
    }

    public BaseItem getPrimaryItem(int index) {
        List<BaseItem> list = getTextItems();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public int getSecondaryItemCount() {
        return getOverlayItems().size();
    }

    public BaseItem getSecondaryItem(int index) {
        List<BaseItem> list = getOverlayItems();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public BackgroundItem getBackgroundItem() {
        return findFirst(BackgroundItem.class);
    }

    public DoodleItem getDoodleItem() {
        return findFirst(DoodleItem.class);
    }

    public GridContainerItem getContainerItem() {
        return getGridContainerItem();
    }

    public GridContainerItem getGridContainerItem() {
        return findFirst(GridContainerItem.class);
    }

    /** The collage grid, or null when the project has none. */
    public ItemGroup<GridImageItem> getItemGroup() {
        return getGridContainerItem();
    }

    /** Layout of the collage grid: its number of images, 0 when there is no grid. */
    public int getLayoutIndex() {
        GridContainerItem container = getGridContainerItem();
        return container != null ? container.getItemCount() : 0;
    }

    /** Takes the selection off the collage grid's images. */
    public void hideGrid() {
        GridContainerItem container = getGridContainerItem();
        if (container != null) {
            container.setSelectedItem(null);
        }
    }

    public TranslucentImageItem getTranslucentItem() {
        return findFirst(TranslucentImageItem.class);
    }

    public UnsupportedItem getUnsupportedItem() {
        return findFirst(UnsupportedItem.class);
    }

    // ---- current and selected item ----

    public BaseItem getCurrentItem() {
        return currentItem;
    }

    public int getCurrentIndex() {
        return items.indexOf(currentItem);
    }

    public void setCurrentItem(BaseItem item) {
        currentItem = item;
    }

    public BaseItem getSelectedItem() {
        return selectedItem;
    }

    public TextItem getSelectedTextItem() {
        return selectedItem instanceof TextItem ? (TextItem) selectedItem : null;
    }

    public GridImageItem getCurrentGridItem() {
        return currentItem instanceof GridImageItem ? (GridImageItem) currentItem : null;
    }

    public GridImageItem getSelectedGridImageItem() {
        return selectedItem instanceof GridImageItem ? (GridImageItem) selectedItem : null;
    }

    public boolean isSelecting() {
        return selectedItem != null;
    }

    /** Selects the item (it must be in the list) and makes it the current one. */
    public void selectItem(BaseItem item) {
        BaseItem old = selectedItem;
        if (old != null && old != item) {
            old.setSelected(false);
        }
        selectedItem = items.contains(item) ? item : null;
        currentItem = selectedItem;
        if (selectedItem != null) {
            selectedItem.setSelected(true);
        }
        notifySelection(old, selectedItem);
    }

    public int getSelectedIndex() {
        return items.indexOf(selectedItem);
    }

    public void selectIndex(int index) {
        selectItem(getItem(index));
    }

    /** Selects the item, e.g. when it is tapped on the track panel. */
    public void focusItem(BaseItem item) {
        selectItem(item);
    }

    public void clearTextSelection() {
        if (selectedItem instanceof TextItem) {
            selectItem(null);
        }
    }

    public void clearStickerSelection() {
        if (selectedItem instanceof StickerItem || selectedItem instanceof EmojiItem
                || selectedItem instanceof AnimationItem) {
            selectItem(null);
        }
    }

    public void clearBorderSelection() {
        if (selectedItem instanceof BorderItem) {
            selectItem(null);
        }
    }

    public void setSelectedItem(BaseItem item) {
        selectItem(item);
    }

    public void deselectItem(BaseItem item) {
        if (item != null && item == selectedItem) {
            selectItem(null);
        } else if (item != null) {
            item.setSelected(false);
        }
    }

    public void clearSelection() {
        selectItem(null);
    }

    public void deselectAll() {
        for (BaseItem item : items) {
            item.setSelected(false);
        }
        selectItem(null);
    }

    // ---- changes ----

    public void addItem(BaseItem item) {
        if (item == null || items.contains(item)) {
            return;
        }
        // A copy comes with its original's selection: only the item selected here draws the frame.
        item.setSelected(false);
        items.add(item);
        notifyAdded(item);
    }

    /**
     * Adds the item with its end cut so it does not run past maxDuration, the end of the video.
     * An item starting at or after maxDuration keeps its length.
     */
    public void addItem(BaseItem item, long maxDuration) {
        if (item != null && item.startTime < maxDuration && item.getEndTime() > maxDuration) {
            item.cutEndTime = item.cutStartTime + (maxDuration - item.startTime);
        }
        addItem(item);
    }

    public void removeItem(BaseItem item) {
        if (item == null || !items.remove(item)) {
            return;
        }
        if (item == selectedItem) {
            selectedItem = null;
        }
        if (item == currentItem) {
            currentItem = null;
        }
        notifyRemoved(item);
    }

    /** Puts the items back in their z-order; a new item (-1, no order yet) stays above them, in the order added. */
    public void refreshItems() {
        java.util.Collections.sort(items, (a, b) -> Integer.compare(a.getZOrder() < 0 ? Integer.MAX_VALUE : a.getZOrder(),
                b.getZOrder() < 0 ? Integer.MAX_VALUE : b.getZOrder()));
    }

    public void refresh() {
        refreshItems();
    }

    /** Puts the item back in its z-order after a change. */
    public void refreshItem(BaseItem item) {
        if (items.contains(item)) {
            refreshItems();
        }
    }

    // ---- modes ----

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /** Lets every item take canvas gestures, or none. */
    public void setInteractive(boolean interactive) {
        for (BaseItem item : items) {
            item.setInteractive(interactive);
        }
    }

    public void setVisible(boolean visible) {
        for (BaseItem item : items) {
            item.setVisible(visible);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setTextEditMode(boolean textEditMode) {
        this.textEditMode = textEditMode;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public Typeface getEmojiTypeface() {
        return emojiTypeface;
    }

    /** The typeface emoji text items are drawn with (see getEmojiTypeface). */
    public Typeface getTypeface() {
        return emojiTypeface;
    }

    public void setEmojiTypeface(Typeface typeface) {
        emojiTypeface = typeface;
    }

    // ---- drafts ----

    /**
     * Replaces the text, emoji, sticker and animation items with those of a draft, made ready to
     * draw and checked by ItemRestoreHelper; null only removes them.
     */
    public void restoreItems(Context context, ItemRestoreInfo info) {
        for (BaseItem item : getTextItems()) {
            items.remove(item);
        }
        for (BaseItem item : getOverlayItems()) {
            items.remove(item);
        }
        selectedItem = null;
        currentItem = null;
        if (info != null) {
            items.addAll(ItemRestoreHelper.restoreItems(context, this, info));
        }
    }

    public boolean isRestored() {
        return restored;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }
}
