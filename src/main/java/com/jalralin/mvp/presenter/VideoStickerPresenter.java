/*
 * Runs an image-sticker session over itemManager. onCreate takes the item index from saved state
 * or arguments, moves the playhead to the nearer edge of that item when it lies outside it,
 * selects the item, turns off interaction, editing and rotation, and pauses the player;
 * lockItemControls, run on destroy, turns interaction back on with the items locked and visible.
 * applyImageSticker imports an image on a new thread, builds a StickerItem sized to
 * AppGlobals.renderRect, and on the main thread either replaces the selected item, keeping its
 * timing, layout size and animation, or places the sticker at the playhead. previousItemIndex
 * records the selection on pause and is kept through instance state.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.ResultView;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.workspace.material.StorageMaterial;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoStickerPresenter extends MultipleClipEditPresenter<ResultView> {

    /**
     * -1 means no item; this value is what gets saved and restored.
     */
    private int previousItemIndex = -1;
    /**
     * Used only in onCreate to pick and select the starting item.
     */
    private int currentItemIndex = -1;

    private StorageMaterial workspaceHelper;

    @Override
    public String getTag() {
        return "VideoStickerPresenter";
    }

    public VideoStickerPresenter(@NonNull ResultView view) {
        super(view);

        this.workspaceHelper = StorageMaterial.getInstance(context);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Gives the item controls back to the main editor when this screen goes away.
        lockItemControls();
    }

    @Override
    public void processPause() {
        super.processPause();
        // Records the selection at pause so onSaveInstanceState writes the latest index.
        previousItemIndex = itemManager.getSelectedIndex();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        // A saved state takes priority over the index passed in the arguments.
        if (savedInstanceState != null) {
            previousItemIndex = savedInstanceState.getInt("mPreviousItemIndex", -1);
            currentItemIndex = previousItemIndex;
        } else if (args != null) {
            previousItemIndex = args.getInt("Key.Selected.Text.Index", -1);
            currentItemIndex = previousItemIndex;
        }

        if (currentItemIndex != -1) {
            // The playhead is moved before selection so that the selected item is shown at a time
            // where it exists.
            seekToItemEdge(currentItemIndex);
            itemManager.selectIndex(currentItemIndex);

            // 没有选中项，使用lastIndex选中
            if (itemManager.getSelectedItem() == null) {
                itemManager.setSelectedItem(itemManager.getItemAt(currentItemIndex));
            }
        } else {
            itemManager.clearSelection();
        }

        // While this screen is open, items cannot be touched, edited or rotated.
        itemManager.setInteractive(false);
        itemManager.setEditable(false);
        itemManager.setRotatable(false);
        videoPlayer.pause();

        if (hasSavedState) {
            // Only a restored session moves the timeline back to its saved position.
            updateTimeline(restorePositionUs, true, true);
        }
    }

    public void isInvalidIndex(int index) {
        // A null item at that index is skipped, but a render is still requested.
        removeItem(itemManager.getItemAt(index));
    }

    /**
     * Stays put when the playhead is strictly inside the item; otherwise it jumps to the nearer
     * edge, with ties going to the end. Example: item 2,000,000–6,000,000 and playhead 7,000,000
     * give distances 5,000,000 and 1,000,000, so it goes to 6,000,000, capped at the total
     * duration.
     */
    private void seekToItemEdge(int index) {
        final VideoClip item = itemManager.getItemAt(index);
        if (item == null) {
            return;
        }
        long currentPos = videoPlayer.getCurrentPosition();
        if (currentPos > item.getStartTime() && currentPos < item.getEndTime()) {
            return;
        }
        if (Math.abs(currentPos - item.getStartTime()) < Math.abs(currentPos - item.getEndTime())) {
            updateTimeline(item.getStartTime(), true, true);
        } else {
            updateTimeline(
                    Math.min(clipManager.getTotalDuration(), item.getEndTime()), true, true);
        }
    }

    public void lockItemControls() {
        itemManager.setInteractive(true);
        itemManager.setLocked(true);
        itemManager.setVisible(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPreviousItemIndex", previousItemIndex);
    }

    @SuppressLint("CheckResult")
    public void applyImageSticker(final Uri originalUri) {
        if (!isReady()) {
            return;
        }

        view.setLoadingVisible(true);

        // Returns null when the imported file is missing or loading fails; RxJava 2 does not allow
        // null items, so that case reaches the error callback, which hides the loading view and
        // shows the hint toast.
        Observable.fromCallable(new Callable<StickerItem>() {
            @Override
            public StickerItem call() throws Exception {
                String path = workspaceHelper.importMaterial(context, originalUri);
                if (!FileUtils.fileExists(path)) {
                    AppLogger.logError("VideoStickerPresenter", "apply image does not exist, path " + path);
                    return null;
                }

                StickerItem item = new StickerItem(context);
                // The sticker is laid out against the render rectangle and uses the default
                // duration of 4 s.
                item.setLayoutWidth(AppGlobals.renderRect.width());
                item.setLayoutHeight(AppGlobals.renderRect.height());
                item.setDuration(4_000_000L);
                item.isSticker();
                if (item.loadSticker(AppUtils.fileToUri(path))) {
                    return item;
                }

                AppLogger.logError("VideoStickerPresenter", "apply image initialization failed");
                return null;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                           // Replacing the selected item: its three timing fields and layout size
                           // are copied onto the new sticker before it is removed. The cast
                           // expects the selected item to be a BorderItem.
                           BaseItem lastItem = itemManager.getSelectedItem();
                           if (lastItem != null) {
                               long start = lastItem.startTime;
                               long end = lastItem.cutStartTime;
                               long duration = lastItem.cutEndTime;
                               int width = lastItem.getLayoutWidth();
                               int height = lastItem.getLayoutHeight();

                               itemManager.removeItem(lastItem);
                               if (item != null) {
                                   item.startTime = start;
                                   item.cutStartTime = end;
                                   item.cutEndTime = duration;
                                   item.setLayoutWidth(width);
                                   item.setLayoutHeight(height);
                                   item.setAnimation(((BorderItem) lastItem).getAnimation());
                                   item.getMatrixValues();
                               }
                           } else if (item != null) {
                               // With nothing selected, the sticker starts at the playhead and
                               // lasts 4,000,000, i.e. four seconds.
                               long pos = videoPlayer.getCurrentPosition();
                               TimelineLayout.setClipTimes(item, pos, 0L, 4_000_000L);
                           }

                           // The new sticker is added against the effect manager's total duration,
                           // and the selection is moved to it.
                           itemManager.addItem(item, effectManager.getTotalDuration());
                           itemManager.clearSelection();
                           itemManager.setSelectedItem(item);

                           AppLogger.logError("VideoStickerPresenter", "apply image sticker path " + item.getStickerPath());

                           view.showResult();
                           view.setLoadingVisible(false);
                           view.requestRender();
                   }, throwable -> {
                           AppLogger.logErrorWithError("VideoStickerPresenter", "apply image sticker failed", throwable);
                           view.setLoadingVisible(false);
                           Toast.makeText(context, R.string.open_image_failed_hint, Toast.LENGTH_SHORT).show();
                   }, () -> {
                   }
                );
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Expects a non-null bundle and falls back to -1 when the key is absent.
        previousItemIndex = savedInstanceState.getInt("mPreviousItemIndex", -1);
    }

    @Override
    public void onRectChanged(int newWidth, int newHeight, int oldX, int oldY) {
        super.onRectChanged(newWidth, newHeight, oldX, oldY);
        if (newWidth == 3) {
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        }
    }

    private void removeItem(BaseItem item) {
        if (item != null) {
            itemManager.removeItem(item);
        }

        view.requestRender();
    }

    @Override
    public boolean hasRestorableWorkspace() {
        // Always true, so the screen can close at any time with nothing to commit.
        return true;
    }

    public boolean isReady() {
        // Always true, so the guard in applyImageSticker never stops it.
        return true;
    }
}
