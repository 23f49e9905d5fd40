/*
 * Builds the item listener for the edit screen's sticker and text overlays. It turns taps, edits,
 * selection changes and drags into item-manager calls, and into sticky bus events that open or
 * update the sticker, sticker-animation and text fragments. Which fragment is on screen decides
 * most branches: the same gesture either updates an open fragment through the bus or changes the
 * items directly and refreshes the view. Items are addressed by their index in graphicItemManager,
 * and an index of -1 stops any fragment launch. Several callbacks are left empty.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.mvp.delegate.ReceiverDelegate;
import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.event.IndexedHolder;
import com.jalralin.event.ItemPair;
import com.jalralin.event.SelectedTextChangedEvent;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.fragment.video.VideoStickerAnimationFragment;
import com.jalralin.instashot.fragment.video.VideoStickerFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.mvp.view.EditActivityView;
import com.jalralin.utils.ActionThrottle;
import com.jalralin.utils.EventBusUtils;

class ItemOperationPresenter extends ReceiverDelegate<EditActivityView, BaseItemListener> {

    public ItemOperationPresenter(@NonNull Context context, @NonNull EditActivityView editActivityView, @NonNull BaseItemListener baseItemListener) {
        super(context, editActivityView, baseItemListener);
    }

    /**
     * Each call returns a new listener that reads view, data, graphicItemManager and videoPlayer
     * from the delegate.
     */
    public ItemView.ItemListener registerCloseDialogReceiver() {
        return new ItemView.ItemListener() {
            @Override
            public void onItemMenuRequested(View view, BaseItem baseItem) {
                ((BaseItemListener) data).onItemUpdated(baseItem);
            }

            @Override
            public void onItemActionRequested(View view, BaseItem baseItem) {
                // Only text items fit their width; other items ignore the action.
                if (baseItem instanceof TextItem) {
                    ((TextItem) baseItem).autoFitWidth();
                }
            }

            // The View parameter is named itemView so that view inside the body resolves to the
            // delegate's EditActivityView.
            @Override
            public void onItemEditRequested(View itemView, final BaseItem baseItem) {
                // For stickers there are three cases. With the sticker fragment open, the item's
                // index is posted with flag true. With the animation fragment open, that fragment
                // closes and the item is removed. Otherwise the item is removed, the selection is
                // cleared and the view refreshes.
                if (ItemTypeUtils.isEmojiStickerOrAnimation(baseItem)) {
                    if (((EditActivityView) view).isShowFragment(VideoStickerFragment.class)) {
                        EventBusUtils.getInstance().postSticky(new IndexedHolder(graphicItemManager.indexOf(baseItem), true));
                    } else if (((EditActivityView) view).isShowFragment(VideoStickerAnimationFragment.class)) {
                        ((EditActivityView) view).removeFragment(VideoStickerAnimationFragment.class);
                        graphicItemManager.removeItem(baseItem);
                    } else {
                        graphicItemManager.removeItem(baseItem);
                        graphicItemManager.clearSelection();
                        ((EditActivityView) view).refresh();
                    }
                } else if (ItemTypeUtils.isTextItem(baseItem)) {
                    // With the text fragment open, a text item's index is posted with flag false;
                    // otherwise the item is removed like a sticker. Items of neither kind reach
                    // only notifyChanged.
                    if (((EditActivityView) view).isShowFragment(VideoTextFragment.class)) {
                        EventBusUtils.getInstance().postSticky(new IndexedHolder(graphicItemManager.indexOf(baseItem), false));
                    } else {
                        graphicItemManager.removeItem(baseItem);
                        graphicItemManager.clearSelection();
                        ((EditActivityView) view).refresh();
                    }
                }

                ((BaseItemListener) data).notifyChanged();
            }

            @Override
            public void onItemTapped(View view, BaseItem baseItem) {

            }

            @Override
            public void onItemDoubleTapped(View view, BaseItem baseItem) {

            }

            @Override
            public void onItemLongPressed(View view, BaseItem baseItem) {

            }

            @Override
            public void onItemSelected(View itemView, BaseItem oldItem, BaseItem newItem) {
                // When the throttle's allowActionB returns true, the selection is dropped before
                // the player is even paused.
                if (ActionThrottle.getDefaultInstance().allowActionB()) {
                    return;
                }

                if (videoPlayer != null) {
                    videoPlayer.pause();
                }

                // While the sticker animation fragment is shown, a selection only pauses the
                // player.
                if (((EditActivityView) view).isShowFragment(VideoStickerAnimationFragment.class)) {
                    return;
                }

                if (ItemTypeUtils.isEmojiStickerOrAnimation(newItem)) {
                    // A launch request for the sticker fragment is posted only for an item held by
                    // the manager; its bundle carries the index and the item's addType.
                    int itemIndex = graphicItemManager.indexOf(newItem);
                    if (itemIndex != -1) {
                        graphicItemManager.hideGrid();
                        ((EditActivityView) view).setFooterVisible(true);
                        ((EditActivityView) view).setToolbarEnabled(false);
                        BundleBuilder builder = BundleBuilder.create();
                        builder.put("Key.Selected.Text.Index", itemIndex);
                        builder.put("Key.Add.Type", newItem.addType);
                        Bundle args = builder.build();
                        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoStickerFragment.class, args, true, false, true));
                    }
                } else if (ItemTypeUtils.isTextItem(newItem)) {
                    // When the text fragment is already open, the item is selected and a change
                    // event is posted instead of a new launch request.
                    if (((EditActivityView) view).isShowFragment(VideoTextFragment.class)) {
                        graphicItemManager.selectItem(newItem);
                        EventBusUtils.getInstance().postSticky(new SelectedTextChangedEvent());
                        return;
                    }
                    int itemIndex = graphicItemManager.indexOf(newItem);
                    if (itemIndex != -1) {
                        graphicItemManager.hideGrid();
                        ((EditActivityView) view).setFooterVisible(true);
                        ((EditActivityView) view).setToolbarEnabled(false);
                        BundleBuilder builder = BundleBuilder.create();
                        builder.put("Key.Selected.Text.Index", itemIndex);
                        Bundle args = builder.build();
                        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoTextFragment.class, args, true, false, true));
                    }
                }
            }

            @Override
            public void onItemSwipedOut(View view, BaseItem baseItem) {

            }

            @Override
            public void onItemMoved(View view, BaseItem baseItem, int dx, int dy) {
                // Only text items react to a move or a release.
                if (baseItem instanceof TextItem) {
                    ((TextItem) baseItem).adjustPosition(dx, dy);
                }
            }

            @Override
            public void onItemReleased(View view, BaseItem baseItem) {
                if (baseItem instanceof TextItem) {
                    ((TextItem) baseItem).resetWidthAuto();
                }
            }

            @Override
            public void onItemDeselected(View view, BaseItem baseItem) {
                // Uses the same throttle check as onItemSelected.
                if (ActionThrottle.getDefaultInstance().allowActionB()) return;

                // Deselecting a sticker posts a launch request for the animation fragment;
                // deselecting any other item posts one for the text fragment.
                if (ItemTypeUtils.isEmojiStickerOrAnimation(baseItem)) {
                    int itemIndex = graphicItemManager.indexOf(baseItem);
                    if (itemIndex != -1) {
                        BundleBuilder builder = BundleBuilder.create();
                        builder.put("Key.Selected.Text.Index", itemIndex);
                        Bundle args = builder.build();
                        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoStickerAnimationFragment.class, args, true, false, true));
                    }
                } else {
                    int itemIndex = graphicItemManager.indexOf(baseItem);
                    if (itemIndex != -1) {
                        BundleBuilder builder = BundleBuilder.create();
                        builder.put("Key.Selected.Text.Index", itemIndex);
                        Bundle args = builder.build();
                        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoTextFragment.class, args, true, false, true));
                    }
                }
            }

            @Override
            public void onItemsSwapped(View view, BaseItem oldItem, BaseItem newItem) {

            }

            @Override
            public void onItemsCompared(View itemView, BaseItem oldItem, BaseItem newItem) {
                ((EditActivityView) view).resetUi();
                ((EditActivityView) view).setTopMargin(96);

                // Four cases are handled: a first selection, a switch between two items, a
                // deselection, and the selected item reported again. Both items null matches none
                // of them and only reaches the closing event and refresh.
                if (oldItem == null && newItem != null) {
                    graphicItemManager.hideGrid();
                    ((EditActivityView) view).setFooterVisible(true);
                    ((EditActivityView) view).setToolbarEnabled(false);
                    graphicItemManager.selectItem(newItem);
                    videoPlayer.pause();
                } else if (oldItem != null && newItem != null && oldItem != newItem) {
                    // With the text or animation fragment open, a switch changes nothing and
                    // returns before the bus event and the refresh.
                    if (((EditActivityView) view).isShowFragment(VideoTextFragment.class) || ((EditActivityView) view).isShowFragment(VideoStickerAnimationFragment.class)) {
                        return;
                    }

                    // An emoji without custom text is removed when focus leaves it. Other items
                    // are kept and, when the sticker fragment is open, only deselected.
                    boolean keepOldItem = !(oldItem instanceof EmojiItem) || ItemTypeUtils.hasCustomText(oldItem);
                    if (!keepOldItem) {
                        graphicItemManager.removeItem(oldItem);
                    }
                    if (keepOldItem && ((EditActivityView) view).isShowFragment(VideoStickerFragment.class)) {
                        graphicItemManager.deselectItem(oldItem);
                    }
                    graphicItemManager.selectItem(newItem);
                    videoPlayer.pause();
                } else if (oldItem != null && newItem == null) {
                    if (((EditActivityView) view).isShowFragment(VideoTextFragment.class) || ((EditActivityView) view).isShowFragment(VideoStickerAnimationFragment.class)) {
                        return;
                    }

                    // Applies the same rule as a switch: a bare emoji is removed, then the
                    // selection is cleared.
                    if (oldItem instanceof EmojiItem && !ItemTypeUtils.hasCustomText(oldItem)) {
                        graphicItemManager.removeItem(oldItem);
                    }
                    graphicItemManager.clearSelection();
                } else if (newItem != null && graphicItemManager.getSelectedItem() == newItem) {
                    videoPlayer.pause();
                }

                // Every path that does not return ends here, so an open sticker fragment receives
                // each old and new pair.
                if (((EditActivityView) view).isShowFragment(VideoStickerFragment.class)) {
                    EventBusUtils.getInstance().postSticky(new ItemPair(oldItem, newItem));
                }

                ((EditActivityView) view).refresh();
            }

            @Override
            public void onBlankTapped() {

            }

            @Override
            public void onItemsChanged(BaseItem oldItem, BaseItem newItem) {

            }
        };
    }
}
