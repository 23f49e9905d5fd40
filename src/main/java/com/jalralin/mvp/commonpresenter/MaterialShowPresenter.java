/*
 * Shows stored image materials in a grid and turns a chosen image into a sticker on the editing
 * canvas. It listens to the shared StorageMaterial instance. When materials are saved, added or
 * changed, it shows their paths as ImageFile entries led by one empty placeholder entry.
 * applyImageSticker builds and loads a StickerItem on a new thread. Then, on the main thread, it
 * either puts the sticker in place of the selected item, copying that item's timing, row, column
 * and animation, or, when nothing is selected and the view is editing, gives it clip times at the
 * playhead. On destroy it clears the materials and removes the listener.
 */
package com.jalralin.mvp.commonpresenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.instashot.common.EditorParams;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract.ImageWallView;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.workspace.material.MaterialListener;
import com.jalralin.workspace.material.StorageMaterial;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class MaterialShowPresenter extends BasePresenter<ImageWallView>
       implements MaterialListener {

    private final FetcherWrapper imageFetcher;
    private final StorageMaterial selectionManager;
    private final EditorParams canvasHelper;
    private final GraphicItemManager itemManager;
    private final AppClipManager timelineHelper;

    public MaterialShowPresenter(@NonNull ImageWallView view) {
        super(view);
        imageFetcher = new FetcherWrapper(mContext);
        itemManager = GraphicItemManager.getInstance(mContext);
        timelineHelper = AppClipManager.getInstance(mContext);
        canvasHelper = EditorParams.getInstance(mContext);
        selectionManager = StorageMaterial.getInstance(mContext);
        selectionManager.addListener(this);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        imageFetcher.clearMediaThumbnail();
        // Clears the shared material list on destroy, not only the selection.
        selectionManager.clearMaterials();
        selectionManager.removeListener(this);
    }

    @Override
    public void processPause() {
        super.processPause();
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();

    }

    @Override
    public void processResume() {
        super.processResume();
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    public String getTag() {
        return "MaterialShowPresenter";
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extras) {
        super.onCreate(intent, savedInstanceState, extras);
        selectionManager.reloadMaterials();
    }

    public boolean isLocked() {
        return false;
    }

    /**
     * Returns true in this class, so applyImageSticker always goes ahead unless a subclass
     * overrides this.
     */
    public boolean isApplyAllowed() {
        return true;
    }

    @SuppressLint("CheckResult")
    public void applyImageSticker(final String path) {
        if (!isApplyAllowed())
            return;

        // The item manager stays flagged as updating, and the view shows loading, until the
        // subscriber or the error handler resets both.
        itemManager.setUpdating(true);
        mView.setLoading(true);
        Observable
            .fromCallable((Callable<StickerItem>)() -> {
                if (!FileUtils.fileExists(path)) {
                    AppLogger.logError("MaterialShowPresenter", "apply image does not exist, path " + path);
                    return null;
                }

                StickerItem item = new StickerItem(mContext);
                // The sticker is sized to the current render rectangle and preview width, so
                // placement matches what is on screen.
                item.setLayoutWidth(AppGlobals.renderRect.width());
                item.setLayoutHeight(AppGlobals.renderRect.height());
                item.setBorderType(canvasHelper.getBorderType());
                item.isSticker();

                // Loads the sticker from the file Uri built from the path; a false result counts
                // as a failed load.
                boolean result = item.loadSticker(AppUtils.fileToUri(path));

                if (!result) {
                    AppLogger.logError("MaterialShowPresenter", "apply image initialization failed");
                    return null;
                }
                return item;
            })
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(item -> {
                    if (item != null) {
                        // Playhead position in microseconds, used both as the new clip start and
                        // for the duration display.
                        long timestampUs = VideoPlayer.getInstance().getCurrentPosition();
                        BaseItem current = itemManager.getSelectedItem();
                        // When an item is selected, the new sticker takes its slot: start time,
                        // cut times, row and column carry over before the old item is removed.
                        if (current != null) {
                            long inTime = current.startTime;
                            long outTime = current.cutStartTime;
                            long cutTime = current.cutEndTime;
                            int x = current.row;
                            int y = current.column;

                            itemManager.removeItem(current);

                            item.startTime = inTime;
                            item.cutStartTime = outTime;
                            item.cutEndTime = cutTime;
                            item.row = x;
                            item.column = y;
                            item.setAnimation(((BorderItem) current).getAnimation());
                            item.getMatrixValues();
                        } else if (mView.isEditing()) {
                            // default sticker duration: 4 seconds
                            TimelineLayout.setClipTimes(item, timestampUs, 0L, 4000000L);
                        }

                        // Added against the timeline's total duration, then made the only selected
                        // item.
                        itemManager.addItem(item, timelineHelper.getTotalDuration());
                        itemManager.deselectAll();
                        itemManager.selectItem(item);
                        mView.showDuration(timestampUs);
                        AppLogger.logError("MaterialShowPresenter", "apply image sticker path " + item.getStickerPath());
                    }
                    // Runs whether or not an item was produced, ending the updating and loading
                    // state.
                    itemManager.setUpdating(false);
                    mView.refresh();
                    mView.setLoading(false);
                }
            , e -> {
                // An error anywhere in the chain ends the updating and loading state and shows a
                // failure toast.
                AppLogger.logErrorWithError("MaterialShowPresenter", "apply image sticker failed", e);
                itemManager.setUpdating(false);
                mView.setLoading(false);
                Toast.makeText(mContext, R.string.open_image_failed_hint, Toast.LENGTH_SHORT).show();
            }, () -> {});
    }

    public void loadImage(MediaFile imageFile, ImageView imageView, int law, int textColor) {
        imageFetcher.loadThumbnail(imageFile, imageView, law, textColor);
    }

    @Override
    public void onMaterialsSaved(List<String> totalPaths) {
        // A non-empty list gets a leading placeholder, and an empty one also shows the empty view.
        mView.showImageList(buildImageFiles(totalPaths));
        if (totalPaths.size() == 0) {
            mView.showEmpty();
        }
    }

    @Override
    public void onItemAdded(List<String> totalPaths, String itemPath) {
        mView.showImageList(buildImageFiles(totalPaths));
    }

    @Override
    public void onListsChanged(List<String> removedPaths, List<String> selectedPaths) {
        // Shows the removedPaths argument.
        mView.showImageList(buildImageFiles(removedPaths));
    }

    /**
     * Selection callbacks have no effect on this screen.
     */
    @Override
    public void onItemDeselected(String path, int position) {

    }

    @Override
    public void onItemSelected(String path, int position) {

    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public void onSelectionChanged() {

    }

    /**
     * Adds one ImageFile with no path in front when there is at least one path, so three paths
     * give four entries and no paths give an empty list.
     */
    private List<ImageFile> buildImageFiles(List<String> paths) {
        List<ImageFile> list = new ArrayList<>();
        if (paths.size() > 0) {
            ImageFile emptyFile = new ImageFile();
            list.add(emptyFile);
        }
        for (String path : paths) {
            ImageFile image = new ImageFile();
            image.setPath(path);
            image.setMimeType("image/");
            list.add(image);
        }
        return list;
    }
}
