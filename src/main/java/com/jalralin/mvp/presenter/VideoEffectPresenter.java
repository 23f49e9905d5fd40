/*
 * Runs the video effect panel. The constructor registers with OnlineStoreClient for store data and
 * with FilterHelper for clip selection, and processDestroy removes both. onCreate either snapshots
 * the effects on a fresh start or restores saved FilterHelper state. Adding an effect is a pair:
 * startAddEffect places and previews it at the playhead and plays, and finishAddEffect sets its
 * end from the playhead. Each redo, restore, revert or removal goes through FilterHelper, then
 * videoPlayer.syncEffects and requestRender, then refreshes the revert and restore buttons.
 * processApply commits the effects and closeEffectPanel discards them.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.bitmap.NoOpListener;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.filter.model.EffectItem;
import com.jalralin.instashot.fragment.video.VideoEffectFragment;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.StoreDownloadView;
import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoEffectPresenter extends MultipleClipEditPresenter<StoreDownloadView> implements StoreDataListener {
    /**
     * Ties the view's refreshing state to selection: on when an effect clip is selected, off when
     * it is deselected.
     */
    NoOpListener playbackListener = new NoOpListener() {
        @Override
        public void onClipDeselected(@Nullable VideoClip item) {
            super.onClipDeselected(item);
            view.setRefreshing(false);
        }

        @Override
        public void onClipSelected(@Nullable VideoClip item) {
            super.onClipSelected(item);
            view.setRefreshing(true);
        }
    };
    private FilterHelper filterHelper;
    private OnlineStoreClient materialManager;
    /**
     * A copy of the type 9 store elements last given to the view.
     */
    private List<StoreElement> storeElements;

    public VideoEffectPresenter(@NonNull StoreDownloadView view) {
        super(view);
        materialManager = OnlineStoreClient.getInstance();
        materialManager.addListener(this);
        filterHelper = FilterHelper.getInstance(context);
        filterHelper.addListener(playbackListener);
    }


    private void dismissEditor() {
        view.showEmptyState();
    }

    private void showEndOfVideoToast() {
        AppUtils.showToastWithOffset(context, view.getLocalizedResources().getString(R.string.the_end_of_video), DimensionUtils.dpToPx(context, 172.0f));
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        filterHelper.removeListener(playbackListener);
        materialManager.removeListener(this);
    }

    @Override
    public boolean processApply() {
        // Committing is allowed when GooglePayChecker reports a purchase or no effects exist.
        // Otherwise showEmptyState runs, false is returned and the fragment stays open.
        if (GooglePayChecker.isPurchased(context) || !hasEffects()) {
            filterHelper.applyEffects();
            filterHelper.clearSnapshot();
            // The view's seek position is set to the playhead as a clip index plus an offset. For
            // example, a clip starting at 4,000,000 with the playhead at 5,500,000 gives an offset
            // of 1,500,000.
            if (hasSavedState) {
                long currentPlayTime = videoPlayer.getCurrentPosition();

                int clipIndex = clipManager.getClipIndex(currentPlayTime);
                long seekPos = currentPlayTime - clipManager.getClipStartTime(clipIndex);
                view.setSeekPosition(clipIndex, seekPos);
            }
            view.removeFragment(VideoEffectFragment.class);
            return true;
        }
        dismissEditor();
        return false;
    }

    @Override
    public boolean isBusy() {
        // The panel also counts as busy while effectManager is processing.
        return super.isBusy() || effectManager.isProcessing();
    }

    /**
     * Drops recorded operations when effects exist, clears the snapshot, restores the seek
     * position, closes the fragment, and always returns true.
     */
    public boolean closeEffectPanel() {
        if (effectManager.hasEffect()) {
            this.operationRecorder.discard();
        }
        filterHelper.clearSnapshot();
        if (hasSavedState) {
            long currentTs = videoPlayer.getCurrentPosition();

            int clipIndex = clipManager.getClipIndex(currentTs);
            long currentPlayTime = currentTs - clipManager.getClipStartTime(clipIndex);
            view.setSeekPosition(clipIndex, currentPlayTime);
        }
        view.removeFragment(VideoEffectFragment.class);
        return true;
    }

    public void finishAddEffect() {
        AppLogger.logError("VideoEffectPresenter", "finishAddEffect: ");
        // Playback is paused before the position is read, so the effect's end matches the frame
        // shown.
        this.videoPlayer.pause();
        this.videoPlayer.syncEffects();
        videoPlayer.setPreviewEffect(null);
        view.onAddEffectFinished();
        VideoClip effect = filterHelper.getCurrentEffect();
        if (effect != null) {
            // Stores the effect's length from its start to the playhead. For example, start
            // 2,000,000 and playhead 3,200,000 give 1,200,000.
            effect.cutEndTime = videoPlayer.getCurrentPosition() - effect.startTime;
            filterHelper.updateEffect(effect);
        }
        filterHelper.finishCurrentEffect();
        view.setRestoreEnabled(filterHelper.canRestore());
        view.setRevertEnabled(filterHelper.canRevert());
    }


    public boolean canUndo() {
        return filterHelper.getUndoCount() > 0;
    }

    public boolean hasEffects() {
        return filterHelper.getEffects().size() > 0;
    }

    public boolean canRedo() {
        return filterHelper.canRedo();
    }

    /**
     * True while playing or while playbackStopped is set.
     */
    public boolean isPlayerBusy() {
        return videoPlayer.isPlaying() || playbackStopped;
    }

    public void removeAllEffects() {
        AppLogger.logError("VideoEffectPresenter", "removeAllEffects: ");
        filterHelper.removeAllEffects();
        videoPlayer.syncEffects();
        videoPlayer.requestRender();
    }

    public void resetEffects() {
        // Removes only the effect clip currently selected in FilterHelper.
        filterHelper.removeEffect(filterHelper.getSelectedClip());
        videoPlayer.syncEffects();
        videoPlayer.requestRender();
        view.setRefreshing(effectManager.hasEffect());
        view.setRevertEnabled(filterHelper.canRevert());
        view.setRestoreEnabled(filterHelper.canRestore());
    }

    public void redoEffect() {
        filterHelper.redo();
        videoPlayer.syncEffects();
        videoPlayer.requestRender();
        view.setRefreshing(effectManager.hasEffect());
        view.setRevertEnabled(filterHelper.canRevert());
        view.setRestoreEnabled(filterHelper.canRestore());
    }

    public void restoreEffect() {
        AppLogger.logError("VideoEffectPresenter", "restoreEffect: ");
        // Selection is cleared and playback paused before restoring, and the same happens in
        // revertEffect.
        view.clearSelection();
        videoPlayer.pause();
        filterHelper.restore();
        videoPlayer.syncEffects();
        view.setRefreshing(effectManager.hasEffect());
        view.setRestoreEnabled(filterHelper.canRestore());
        view.setRevertEnabled(filterHelper.canRevert());
        videoPlayer.requestRender();
    }

    public void restoreLastAddEffects() {
        AppLogger.logError("VideoEffectPresenter", "restoreLastAddEffects: ");
        filterHelper.restoreLastAdded();
        videoPlayer.syncEffects();
        videoPlayer.requestRender();
    }

    public void revertEffect() {
        AppLogger.logError("VideoEffectPresenter", "revertEffect: ");
        view.clearSelection();
        videoPlayer.pause();
        filterHelper.revert();
        videoPlayer.syncEffects();
        view.setRefreshing(effectManager.hasEffect());
        view.setRestoreEnabled(filterHelper.canRestore());
        view.setRevertEnabled(filterHelper.canRevert());
        videoPlayer.requestRender();
    }

    public void refreshEffectViews() {
        view.setRevertEnabled(filterHelper.canRevert());
        view.setRestoreEnabled(filterHelper.canRestore());
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // A null savedInstanceState means a fresh entry, so a snapshot is taken. Otherwise
        // FilterHelper reloads the state saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            filterHelper.createSnapshot();
        } else {
            filterHelper.restoreState(context);
        }
        view.setRevertEnabled(filterHelper.canRevert());
        view.setRestoreEnabled(filterHelper.canRestore());
        // A new ArrayList, so the list shown is not the manager's own list.
        storeElements = new ArrayList<>(materialManager.getElements(9));
        view.showStoreElements(storeElements);
        view.setRefreshing(effectManager.hasEffect());
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        filterHelper.saveState(context);
    }

    @Override
    public void onStoreElementsLoaded(int type, List<StoreElement> elements) {
        // Only type 9 reloads. The elements argument is ignored and the list is read again from
        // the manager.
        if (type == 9) {
            storeElements = new ArrayList<>(materialManager.getElements(9));
            view.showStoreElements(storeElements);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    public void startAddEffect(EffectItem effectItem) {
        AppLogger.logError("VideoEffectPresenter", "startAddEffect: ");
        videoPlayer.pause();
        long currentPlayTime = videoPlayer.getCurrentPosition();
        // Adding is refused within 200,000 of the end, on either side. For example, a total of
        // 10,000,000 and a playhead of 9,850,000 differ by 150,000, so a toast is shown.
        if (Math.abs(clipManager.getTotalDuration() - currentPlayTime) < 200000.0d) {
            showEndOfVideoToast();
            return;
        }
        // FilterHelper is prepared before the effect is added at the playhead. The effect is
        // shown, synced and set as preview, then playback starts, and finishAddEffect later fixes
        // its end.
        filterHelper.prepareAddEffect();
        EffectClip effect = filterHelper.addEffect(currentPlayTime, effectItem);
        view.showSelectedVideo(effect);
        this.videoPlayer.syncEffects();
        videoPlayer.setPreviewEffect(effect);
        videoPlayer.start();
    }

    @Override
    public String getTag() {
        return "VideoEffectPresenter";
    }
}
