/*
 * Adjusts the opacity of the selected sticker, animation or emoji item through a curve control,
 * and loads an emoji typeface for the selected text item. Opacity and control position are linked
 * by progress = alpha * 100 - 10 and its inverse (progress + 10) / 100; emoji opacity is stored on
 * a 0-255 scale. onAdjustClick selects the last listed item whose time range covers the playback
 * position, unless AppClipManager refuses an item there. Cancelling removes the selected item,
 * posts a sticky closed event and resyncs the control.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.event.IntHolder;
import com.jalralin.event.StickerAdjustClosedEvent;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.video.VideoStickerAdjustFragment;
import com.jalralin.mvp.view.CurveView;
import com.jalralin.utils.EventBusUtils;

import java.util.List;

public class VideoStickerAdjustPresenter extends BasePresenter<CurveView> {

    private final VideoPlayer playbackController = VideoPlayer.getInstance();
    private final GraphicItemManager itemManager = GraphicItemManager.getInstance(context);
    private final AppClipManager featureChecker = AppClipManager.getInstance(context);
    /**
     * Last typeface delivered by EmojiFontHelper; it stays null if loading fails, since onFailed
     * does nothing.
     */
    private Typeface typeface;

    public VideoStickerAdjustPresenter(@NonNull CurveView stickerAdjustView) {
        super(stickerAdjustView);
    }

    private void setupTypefaceSelector() {
        // onLoaded also hands the typeface to the item manager and applies it to the selected text
        // item on the UI thread. onAlreadyLoaded applies it directly on the calling thread without
        // updating the manager.
        new EmojiFontHelper(context, new EmojiFontHelper.TypefaceCallback() {
            @Override
            public void onFailed(int error) {
            }

            @Override
            public void onLoaded(Typeface source) {
                typeface = source;
                itemManager.setEmojiTypeface(source);
                ThreadUtils.runOnUiThread(() -> {
                    TextItem txtItem = itemManager.getSelectedTextItem();
                    if (txtItem == null) {
                        return;
                    }
                    txtItem.setTypeface(typeface);
                });
            }

            @Override
            public void onAlreadyLoaded(Typeface source) {
                typeface = source;
                TextItem txtItem = itemManager.getSelectedTextItem();
                if (txtItem == null) {
                    return;
                }
                txtItem.setTypeface(typeface);
            }
        });
    }

    /**
     * Cancelling is the same as removeStickerAndClose, so it removes the selected item rather than
     * restoring it.
     */
    public boolean onCancel() {
        return removeStickerAndClose();
    }

    public boolean removeStickerAndClose() {
        view.removeFragment(VideoStickerAdjustFragment.class);
        EventBusUtils.getInstance().postSticky(new StickerAdjustClosedEvent());

        // Whatever item is selected at this point is removed; the following syncOpacityUi reflects
        // the selection left afterwards.
        BaseItem item = itemManager.getSelectedItem();
        itemManager.removeItem(item);
        syncOpacityUi();
        view.resetCurve();
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Intent intent, @Nullable Bundle args, @Nullable Bundle previousState) {
        super.onCreate(intent, args, previousState);
        setupTypefaceSelector();
        view.resetCurve();
    }

    @Override
    public String getTag() {
        return "VideoStickerAdjustPresenter";
    }

    public void onItemSelected(BaseItem fromItem, BaseItem toItem) {
        syncOpacityUi();
    }

    public void syncOpacityUi() {
        BaseItem selectedItem = itemManager.getSelectedItem();
        itemManager.setSelectedItem(selectedItem);
        // Sticker and animation items are cast to BorderItem for their alpha, so both must
        // subclass it or the cast throws. Alpha 0.5 gives 0.5 * 100 - 10 = 40.
        if (selectedItem instanceof StickerItem || selectedItem instanceof AnimationItem) {
            view.setCurveEnabled(true);
            view.setCurveIndex(opacityToProgress(((BorderItem) selectedItem).getAlpha()));
        } else if (selectedItem instanceof EmojiItem) {
            view.setCurveEnabled(true);
            view.setCurveIndex(opacityToProgress(((EmojiItem) selectedItem).getTextProperties().getOpacity() / 255.0f));
        } else {
            view.setCurveIndex(0);
            view.setCurveEnabled(false);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Writes the inverse mapping back into the selected item. For emoji, progress 40 gives 0.5,
     * times 255 is 127.5, stored as 127. Other item types are left unchanged, though the curve is
     * still reset.
     */
    public void onOpacityChanged(int progress) {
        BaseItem selectedItem = itemManager.getSelectedItem();
        if (selectedItem instanceof StickerItem || selectedItem instanceof AnimationItem) {
            ((BorderItem) selectedItem).setAlpha(progressToOpacity(progress));
        } else if (selectedItem instanceof EmojiItem) {
            ((EmojiItem) selectedItem).getTextProperties().setOpacity((int) (progressToOpacity(progress) * 255f));
        }
        view.resetCurve();
    }

    public void onAdjustClick() {
        long timestamp = playbackController.getCurrentPosition();
        // When no item can be added here, a sticky IntHolder built from a saved preference is
        // posted and nothing is selected.
        if (!featureChecker.canAddItem(8, timestamp)) {
            EventBusUtils.getInstance().postSticky(new IntHolder(Preferences.getSavedValue(context)));
            return;
        }
        // When no item covers the position, the current selection and the control are left as they
        // are.
        BaseItem item = findItemAt(timestamp);
        if (item != null) {
            itemManager.selectItem(item);
            syncOpacityUi();
            view.resetCurve();
        }
    }

    private BaseItem findItemAt(long timestamp) {
        List<BaseItem> allItems = itemManager.getAllItems();
        // Scans from the end with inclusive bounds, so when several items cover the timestamp, the
        // one with the highest index is returned.
        for (int i = allItems.size() - 1; i >= 0; i--) {
            BaseItem targetItem = allItems.get(i);
            if (targetItem.startTime <= timestamp && timestamp <= targetItem.getEndTime()) {
                return targetItem;
            }
        }
        return null;
    }

    /**
     * Truncates toward zero: 1.0 gives 90, 0.1 gives 0, and 0.155 gives 5.
     */
    public int opacityToProgress(float alpha) {
        return (int) (alpha * 100f - 10f);
    }

    /**
     * Progress 0 gives 0.1 and 90 gives 1.0, the inverse of opacityToProgress for those values.
     */
    public float progressToOpacity(int progress) {
        return (progress + 10f) / 100f;
    }
}
