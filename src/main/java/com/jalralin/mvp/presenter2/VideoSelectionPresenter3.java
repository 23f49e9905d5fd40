/*
 * Drives a gallery screen where the user picks videos and images to add as clips. Each picked file
 * is checked on disk, wrapped in a SelectionItem tagged with its URI string, shown by the view and
 * passed to VideoSelectionDelegate2, which holds the clip list. The GalleryFileManager singleton
 * keeps the picked files across pauses, state saves and recreation. MediaClipManager's clip count
 * decides whether exiting goes back to MainActivity. onCreate reads the current and append clip
 * indices and the player position that applying, cancelling and long-file selection later use.
 */
package com.jalralin.mvp.presenter2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.cart.SelectionItem;
import com.jalralin.event.PositionHolder;
import com.jalralin.event.PreviewResetEvent;
import com.jalralin.event.SelectionExitEvent;
import com.jalralin.event.SizedPlaceholder;
import com.jalralin.exception.IllegalAppendClipIndexException;
import com.jalralin.exception.IllegalCurrentClipIndexException;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view2.VideoSelectionView;
import com.jalralin.gallery.adapter.GalleryCartAdapter;
import com.jalralin.gallery.fragments.GalleryPreviewFragment;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.fragment.ImagePressFragment;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.utils.ActionThrottle;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import app.gallery.GalleryFileManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoSelectionPresenter3 extends BasePresenter<VideoSelectionView> implements PresenterMarker {

    /**
     * Player position to restore on cancel; it is -1 until onCreate sets it from
     * "Key.Player.Current.Position", or to 0 when that is missing.
     */
    private long mPlayerPosition = -1;
    private MediaClipManager clipManager;
    private GalleryFileManager selectionManager;

    /**
     * Built with this presenter and the view; selecting, swapping, applying, examining and
     * restoring clips all go through it.
     */
    private VideoSelectionDelegate2 clipHelper;
    /**
     * Set from GooglePayChecker.isPurchased in onCreate and loadSettings; inside this class only
     * isHardwareEnabled reads it.
     */
    private boolean hardwareEnabled;

    public VideoSelectionPresenter3(@NonNull VideoSelectionView view) {
        super(view);
        clipManager = MediaClipManager.getInstance(context);

        selectionManager = GalleryFileManager.getInstance(context);
        clipHelper = new VideoSelectionDelegate2(context, view, this);
    }

    /**
     * Runs on resume, so a file deleted while the screen was paused is reported with a toast; the
     * presenter only asks the view to remove the item.
     */
    private void removeMissingFiles() {
        for (MediaFile file : selectionManager.getSelectedFiles()) {
            if (!FileUtils.isFileExists(file.getPath())) {
                Toast.makeText(context, getMissingFileMessage(file), Toast.LENGTH_SHORT).show();
                view.removeItem(file);
            }
        }
    }

    /**
     * Clamps the append index to the delegate's clip count and reports a non-fatal to Crashlytics
     * when it overshoots. An index equal to the count is kept and means append at the end.
     * Example: appendClipIndex 5 with 3 clips gives 3.
     */
    private int getAppendClipIndex() {
        int clipSize = clipHelper.getClipSize();
        if (appendClipIndex > clipSize) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalAppendClipIndexException(
                    "appendClipIndex=" + appendClipIndex + ", clipSize=" + clipSize));
            return clipSize;
        }
        return appendClipIndex;
    }

    /**
     * The index must point at an existing clip, so anything at or past the count becomes the last
     * one: currentClipIndex 3 with 3 clips gives 2. With no clips the result is -1.
     */
    private int getCurrentClipIndex() {
        int clipSize = clipHelper.getClipSize();
        if (currentClipIndex >= clipSize) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalCurrentClipIndexException(
                    "mCurrentClipIndex=" + currentClipIndex + ", clipSize=" + clipSize));
            return clipSize - 1;
        }
        return currentClipIndex;
    }

    /**
     * Called from onCreate on recreation. It calls the delegate's onStop, then re-adds each stored
     * file through addSelectedFile. That path does not record the file again, so the manager's
     * list does not grow.
     */
    private void reapplySelectedFiles() {
        List<MediaFile> files = selectionManager.getSelectedFiles();
        clipHelper.onStop();
        for (MediaFile file : files) {
            addSelectedFile(file);
        }
    }

    /**
     * Null arguments or a missing key give 0.
     */
    private int readAppendClipIndex(Bundle args) {
        return args != null ? args.getInt("Key.Append.Clip.Index", 0) : 0;
    }

    //当前的index
    private int currentClipIndex;
    /**
     * Read from "Key.Append.Clip.Index" in onCreate; it is only used through getAppendClipIndex,
     * which clamps it.
     */
    private int appendClipIndex;

    private int readCurrentClipIndex(Bundle args) {
        return args != null ? args.getInt("Key.Current.Clip.Index", 0) : 0;
    }

    /**
     * Records the file in the shared selection manager; only selectFile calls this, so
     * reapplySelectedFiles can find the file after recreation.
     */
    private <T extends MediaFile> void cacheSelectedFile(T file) {
        selectionManager.selectFile(file);
    }

    /**
     * Durations are in milliseconds and are converted to microseconds for isOverThreeMinutes.
     * Types other than VideoFile and VideoOrImageFile count as short.
     */
    private boolean hasLongDuration(MediaFile file) {
        if (file instanceof VideoFile) {
            return isOverThreeMinutes(TimeUnit.MILLISECONDS.toMicros(((VideoFile) file).getDuration()));
        }
        if (file instanceof VideoOrImageFile) {
            return isOverThreeMinutes(TimeUnit.MILLISECONDS.toMicros(((VideoOrImageFile) file).getDuration()));
        }
        return false;
    }

    /**
     * The limit is inclusive: 3 minutes is 180,000,000 µs, and a 180,000 ms video converts to
     * exactly that, so it counts as long.
     */
    private boolean isOverThreeMinutes(long duration) {
        return duration >= TimeUnit.MINUTES.toMicros(3);
    }

    /**
     * && binds tighter than ||, so the video message covers every VideoFile plus any
     * VideoOrImageFile that is not an image. ImageFile and all other types get the image message.
     */
    private String getMissingFileMessage(MediaFile file) {
        if (file instanceof VideoFile || file instanceof VideoOrImageFile && !((VideoOrImageFile) file).isImage()) {
            return context.getString(R.string.original_video_not_found);
        }
        return context.getString(R.string.original_image_not_found);
    }

    // 0 = video, 1 = image
    private int getMediaType(MediaFile file) {
        if (file instanceof VideoFile) {
            return 0;
        }
        if (file instanceof ImageFile) {
            return 1;
        }
        if (file instanceof VideoOrImageFile && ((VideoOrImageFile) file).isImage()) {
            return 1;
        }
        // Any type not matched above falls back to video, including a VideoOrImageFile that is not
        // an image.
        return 0;
    }

    /**
     * Used only when re-adding after recreation. Unlike selectFile it skips the UI guard, the
     * duplicate-URI check and caching. Missing files are toasted and skipped.
     */
    private void addSelectedFile(MediaFile file) {
        if (!FileUtils.isFileExists(file.getPath())) {
            Toast.makeText(context, getMissingFileMessage(file), Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = AppUtils.fileToUri(file.getPath());
        // The tag is the URI string; syncCartAdapter later matches items by this tag.
        SelectionItem<MediaFile> selection = new SelectionItem<>(file, uri.toString());

        view.addMediaFile(selection);
        clipHelper.selectClip(uri, getMediaType(file), hasLongDuration(file));
    }

    @Override
    public String getTag() {
        return "VideoSelectionPresenter";
    }

    /**
     * Drops queued handler work and resets the selection manager before stopping the delegate. It
     * then posts exit, preview-reset and SizedPlaceholder(-1) events through appSettings.
     */
    @Override
    public void processDestroy() {
        super.processDestroy();
        clearPendingTasks();
        clipHelper.onStop();
        appSettings.post(new SelectionExitEvent());
        appSettings.post(new PreviewResetEvent());
        appSettings.post(new SizedPlaceholder(-1));
        AppLogger.logError("VideoSelectionPresenter", "postMessage ResetNativeWindowEvent");

    }

    /**
     * Clears the manager's directories before the base pause handling.
     */
    @Override
    public void processPause() {
        selectionManager.clearDirectories();
        super.processPause();
    }

    @Override
    public void processResume() {
        super.processResume();
        removeMissingFiles();
    }

    public boolean isClipListFull() {
        return clipHelper.hasClipsOrExamining();
    }

    /**
     * While the import UI is showing, nothing is undone and an error is only logged. Otherwise the
     * preview is reset, and the player goes back to the clamped current clip at the position read
     * in onCreate.
     */
    public void cancelSelection() {
        if (!view.isShowFragment(VideoImportFragment.class)) {
            view.resetPreview();
            clipHelper.restorePlayer(getCurrentClipIndex(), mPlayerPosition);
        } else {
            AppLogger.logError("VideoSelectionPresenter", "Cancel failed, showing import ui");
        }
    }

    public void clearSelection() {
        selectionManager.clearSelection();
        clipHelper.onStop();
    }

    public void updateSelectionUi() {
        clipHelper.continueExamineRemainingClip();
    }

    /**
     * Clears the whole frame-extraction cache first. If MediaClipManager holds zero clips,
     * MainActivity is started and this activity finishes; otherwise the exit is handled as
     * cancelSelection.
     */
    public void onExit() {
        ExtractMpegFrames.getInstance().clearAllCache(true);
        if (clipManager.getClipCount() <= 0) {
            view.getActivity().startActivity(new Intent(context, MainActivity.class));
            view.getActivity().finish();
        } else {
            cancelSelection();
        }
    }

    public void resetClipPreview() {
        clipHelper.forceCancelExamine();
    }

    public int getSelectedCount() {
        return selectionManager.getSelectedCount();
    }

    public boolean isHardwareEnabled() {
        return hardwareEnabled;
    }

    /**
     * Does nothing when the default ActionThrottle's allowActionB returns true. Otherwise it
     * removes GalleryPreviewFragment if shown, else ImagePressFragment.
     */
    public void closePreviewFragment() {
        if (ActionThrottle.getDefaultInstance().allowActionB()) {
            return;
        }
        if (view.isShowFragment(GalleryPreviewFragment.class)) {
            view.removeFragment(GalleryPreviewFragment.class);
        } else {
            view.removeFragment(ImagePressFragment.class);
        }
    }

    /**
     * Commits the picked clips at the clamped append index. If the delegate applies them and
     * MediaClipManager then holds clips, the preview is reset and PositionHolder(index, 0) is
     * posted on the event bus. If they cannot be applied yet, the delegate is asked to keep
     * examining the rest. Nothing happens while the import UI shows or when no clips are
     * available.
     */
    public void applySelection() {
        if (!view.isShowFragment(VideoImportFragment.class)) {
            if (!clipHelper.hasAvailableClips()) {
                AppLogger.logError("VideoSelectionPresenter", "No videos or images selected");
                return;
            }

            int clipIndex = getAppendClipIndex();
            if (clipHelper.applyAvailableClipsIfReady(clipIndex)) {
                if (clipManager.getClipCount() == 0) {
                    return;
                }
                view.resetPreview();

                EventBusUtils.getInstance().post(new PositionHolder(clipIndex, 0));
            } else if (clipHelper.examineRemainingClips(clipIndex)) {
                AppLogger.logError("VideoSelectionPresenter", "Continue to check the remaining clips");
            }

        } else {
            AppLogger.logError("VideoSelectionPresenter", "apply failed, showing import ui");
        }
    }

    /**
     * A null token makes removeCallbacksAndMessages drop every pending callback and message on
     * mainHandler. processDestroy also calls this.
     */
    public void clearPendingTasks() {
        mainHandler.removeCallbacksAndMessages(null);
        selectionManager.reset();
    }

    public void loadSettings() {
        hardwareEnabled = GooglePayChecker.isPurchased(context);
    }

    /**
     * Refreshes each cart item's file from the manager's image or video map, looked up by the
     * item's tag. Items without a match keep their file, and the adapter is redrawn either way.
     */
    public void syncCartAdapter(GalleryCartAdapter adapter, boolean isImage) {
        List<SelectionItem> selections = adapter.getData();

        if (isImage) {
            Map<String, ? extends MediaFile> images = selectionManager.getSelectedImageMap();
            for (SelectionItem item : selections) {
                if (images.containsKey(item.getTag())) {
                    item.setFile(images.get(item.getTag()));
                }
            }
        } else {
            Map<String, ? extends MediaFile> videos = selectionManager.getSelectedVideoMap();
            for (SelectionItem item : selections) {
                if (videos.containsKey(item.getTag())) {
                    item.setFile(videos.get(item.getTag()));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public <T extends MediaFile> void deselectFile(T file) {
        selectionManager.deselectFile(file);
    }

    private long restorePlayerPosition(Bundle args) {
        // Also stores the position in mPlayerPosition. onCreate assigns the result as well,
        // so with null arguments the position becomes 0, not -1.
        return args != null ? (mPlayerPosition = args.getLong("Key.Player.Current.Position", 0L)) : 0L;
    }

    /**
     * The selection manager saves its own state without the bundle, while the delegate writes into
     * the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        selectionManager.saveState();
        if (clipHelper != null) {
            clipHelper.saveState(args);
        }
    }

    //当选择了一个文件时
    public void selectFile(MediaFile file) {
        // A missing file only gets a toast; nothing is recorded.
        if (!FileUtils.isFileExists(file.getPath())) {
            Toast.makeText(context, getMissingFileMessage(file), Toast.LENGTH_SHORT).show();
            return;
        }

        // Selection is ignored while the import, gallery preview or image press UI is on screen.
        if (view.isShowFragment(VideoImportFragment.class) || view.isShowFragment(GalleryPreviewFragment.class) || view.isShowFragment(ImagePressFragment.class)) {
            AppLogger.logError("VideoSelectionPresenter", "selectedFile, Blocking-in import or Press preview UI");
            return;
        }

        Uri uri = AppUtils.fileToUri(file.getPath());
        // Picking the same file again gives the same URI, so a repeat only shows a toast.
        if (clipHelper.isUriSelected(uri)) {
            AppUtils.showToast(context, view.getLocalizedResources().getString(R.string.repeatedly_selected_file));
            return;
        }

        SelectionItem<MediaFile> selection = new SelectionItem<>(file, uri.toString());

        // Recorded before the view and delegate see the file, so a state save from here on
        // includes it for reapplySelectedFiles.
        cacheSelectedFile(file);
        view.addMediaFile(selection);

        clipHelper.selectClip(uri, getMediaType(file), hasLongDuration(file));
        view.refreshUi();

        // The delegate may not have accepted the clip, so it is checked again. Only an accepted
        // file of three minutes or more goes to view.addClip, with the clamped indices and
        // scaleLongImage false.
        if (clipHelper.isUriSelected(uri) && hasLongDuration(file)) {
            int appendIndex = getAppendClipIndex();
            int currentIndex = getCurrentClipIndex();
            view.addClip(uri, currentIndex, appendIndex, false);
        }
    }

    //强制走一遍添加流程
    public void extractFrames(MediaFile file) {
        // There is no existence, UI or duplicate check here. The path's cached frames are removed
        // before the delegate selects the clip again.
        Uri uri = AppUtils.fileToUri(file.getPath());
        ExtractMpegFrames.getInstance().removeCacheForPaths(Arrays.asList(file.getPath()));
        clipHelper.selectClip(uri, getMediaType(file), hasLongDuration(file));
    }

    /**
     * Starts the delegate and reads the indices and player position from the arguments, with
     * missing ones becoming 0. It then refreshes the view and, on recreation, re-adds the saved
     * selection before reading the purchase flag.
     */
    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        clipHelper.onStart();
        currentClipIndex = readCurrentClipIndex(args);
        appendClipIndex = readAppendClipIndex(args);
        mPlayerPosition = restorePlayerPosition(args);
        view.refreshUi();
        if (savedInstanceState != null) {
            reapplySelectedFiles();
        }
        hardwareEnabled = GooglePayChecker.isPurchased(context);
    }

    /**
     * On recreation it fetches the selection manager singleton again and restores it; the delegate
     * gets the bundle even when it is null.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            selectionManager = GalleryFileManager.getInstance(context);
            selectionManager.restoreState(context);
        }
        if (clipHelper != null) {
            clipHelper.restoreState(savedInstanceState);
        }
    }

    /**
     * Passes both positions unchanged to the delegate's swapClips.
     */
    public void setClipRange(int oldPos, int newPos) {
        clipHelper.swapClips(oldPos, newPos);
    }

    /**
     * Null is ignored. Images go to view.removeMediaFile, and everything else, videos included,
     * goes to view.addMediaFile(MediaFile).
     */
    public void dispatchSelected(MediaFile media) {
        if (media == null) return;
        if (media instanceof ImageFile || (media instanceof VideoOrImageFile && ((VideoOrImageFile) media).isImage())) {
            view.removeMediaFile(media);
        } else {
            view.addMediaFile(media);
        }
    }
}
