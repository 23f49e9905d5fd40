/*
 * Drives the one-at-a-time examination of clips picked in a gallery and their insertion into the
 * editing timeline. The selection lives in the shared VideoSelectionHelper singleton. Each
 * unexamined clip is loaded into the shared VideoPlayer, and either the player's rect callback
 * (states 2 to 4) marks it finished or a delayed timeout marks it failed. Both outcomes go through
 * dispatchNextExamine, which clears the examining clip and starts the first clip still unexamined.
 * It then runs the pending apply-all task once nothing is left unexamined. Applying copies
 * available clips into MediaClipManager at an append index and reloads every clip into the player.
 */
package com.jalralin.mvp.presenter2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.event.PositionHolder;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.EditorParams;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.CodedException;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.GalleryProcessFragment;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.delegate.BaseDelegate;
import com.jalralin.mvp.presenter.PlayerHelper;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.view2.VideoSelectionView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.TimeFormatUtils;

import java.util.List;

class VideoSelectionDelegate2
    extends BaseDelegate<VideoSelectionView, PresenterMarker>
    implements VideoPlayer.RectListener, PresenterMarker {
    private static final String TAG = "VideoSelectionDelegate";

    /**
     * Fires when an examine lasts longer than the delay chosen in examineClipInternal. It is
     * posted by postTimeoutCallback and cancelled by removeTimeoutCallback, which
     * dispatchNextExamine calls before each new examine.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // With player state 0 the runnable only logs and returns, so no error is dispatched
            // and the queue does not advance.
            if (videoPlayer.getPlayerState() == 0) {
                AppLogger.logError(TAG, "examine timeout, The player may have been released, STATE_IDLE");
                return;
            }

            // A timed-out clip is handled like a failed one: dispatchPreExamineError marks it -1
            // and moves on to the next clip.
            MediaClip currentClip = helper.getExaminingClip();
            if (currentClip != null) {
                AppLogger.logError(TAG, "examine timeout, index=" + helper.indexOfUri(currentClip.getUri()) + ", uri=" + currentClip.getUri());
                showToast("Timeout");
                dispatchPreExamineError(currentClip.getUri());
            } else {
                AppLogger.logError(TAG, "examine timeout, null currentClip");
            }
        }
    };
    /**
     * Created once by createApplyAllRunnable and run by runPendingApplyAll when the helper reports
     * ready. It is set to null after running, and again in onStart and onStop.
     */
    private Runnable applyAllRunnable;

    private VideoPlayer videoPlayer;
    private MediaClipManager clips;
    private VideoSelectionHelper helper;
    private EditorParams previewSizeHelper;
    /**
     * Bound to the looper of the thread that builds the delegate, so the timeout runs on that
     * thread.
     */
    private Handler timeoutHandler = new Handler(Looper.myLooper());

    VideoSelectionDelegate2(@NonNull Context context, @NonNull VideoSelectionView view, @NonNull PresenterMarker presenter) {
        super(context, view, presenter);
        videoPlayer = VideoPlayer.getInstance();
        clips = MediaClipManager.getInstance(this.context);
        helper = VideoSelectionHelper.getInstance();
        previewSizeHelper = EditorParams.getInstance(this.context);

        videoPlayer.setPositionListener(null);
    }

    /**
     * Creates the runnable only if none is pending, so later calls do nothing and the append index
     * of the first call wins. When run, it applies clips at that index, hides the selection
     * progress, posts a PositionHolder for that index at position 0 and resets the preview.
     */
    private void createApplyAllRunnable(final int appendIndex) {
        if (applyAllRunnable == null) {
            applyAllRunnable = new Runnable() {
                @Override
                public void run() {
                    AppLogger.logError(TAG, "execute mApplyAllAvailableClipRunnable, appendClipIndex=" + appendIndex);
                    applyAvailableClips(appendIndex);
                    view.updateSelectionState(false, 0, 0);
                    EventBusUtils.getInstance().post(new PositionHolder(appendIndex, 0));
                    view.resetPreview();
                }
            };
            AppLogger.logError(TAG, "newApplyAllAvailableClipRunnable");
        }
    }

    private void notifyClipIndex(int index) {
        view.updateClipCount(index, helper.getClipCount());
    }

    /**
     * Loads each clip of the manager into the player at its own index, from 0 to size-1. A clip
     * whose file is missing is logged and still loaded.
     */
    private void restoreClipToPlayer(int index) {
        for (int i = 0; i < clips.getSize(); i++) {
            VideoClip2 clip = clips.getClip(i);
            if (!FileUtils.fileExists(clip.getFileInfo().getPath())) {
                AppLogger.logError(TAG, "File " + clip.getFileInfo().getPath() + " does not exist!");
            }
            videoPlayer.setTimelineClip(clip, i);
        }
        AppLogger.logError(TAG, "restoreClipToPlayer");
    }

    /**
     * Acts only while the manager holds at most one clip. It takes the speed from getClipSpeed for
     * the ratio type, resizes the preview with it and stores it as the default speed when it
     * differs. For example, ratio type 7 uses the special speed, while any other preference value
     * maps to 1 and uses the default speed.
     */
    private void syncClipDuration() {
        if (clips.getSize() > 1) {
            return;
        }
        int type = getVideoRatioType();
        float speed = getClipSpeed(type);
        updatePreviewSize(speed);

        double durationSpeed = clips.getDefaultSpeed();
        if (durationSpeed != speed) {
            clips.setDefaultSpeed(speed);
        }
    }

    private void deleteAllClips() {
        // -10000 removes every clip from the player
        videoPlayer.setCurrentItem(-10000);
        AppLogger.logError(TAG, "delete all clips, state=" + videoPlayer.getPlayerState());
    }

    /**
     * Moves the player to item 0, releases the clip and clears it in the helper. The block flag is
     * left alone; setExaminingClip manages it.
     */
    private void deleteExaminingClip() {
        MediaClip clip = helper.getExaminingClip();
        if (clip != null) {
            videoPlayer.setCurrentItem(0);
            clip.release();
            AppLogger.logError(TAG, "deleteExaminingClip, examiningClip=" + AppUtils.getUriPath(clip.getUri()));
            helper.setExaminingClip(null);
        } else {
            AppLogger.logError(TAG, "No need to delete the current clip, mTempCutClip = null");
        }
    }

    /**
     * Acts only when a runnable is pending and nothing is left unexamined. With no available clips
     * it just hides the selection state instead of applying. The runnable is dropped either way,
     * so it runs at most once.
     */
    private void runPendingApplyAll() {
        if ((applyAllRunnable != null) && helper.isReadyToApply()) {
            if (helper.getSelectedClips().size() == 0) {
                view.updateSelectionState(false, 0, 0);
            } else {
                applyAllRunnable.run();
            }
            applyAllRunnable = null;
        }
    }

    /**
     * Player states 2, 3 and 4 all count as a finished examine of the current clip; any other
     * state is ignored.
     */
    @Override
    public void onRectChanged(int playerState, int width, int height, int rotation) {
        switch (playerState) {
            case 2:
            case 3:
            case 4:
                examineClipFinished(helper.getExaminingClip());
                break;
        }
    }

    /**
     * Available selections move to the helper's removed list, and the pending apply and the
     * timeout are dropped. The view then gets the manager's total duration formatted as text.
     */
    @Override
    public void onStop() {
        super.onStop();

        helper.destroySelectedClips();
        applyAllRunnable = null;

        removeTimeoutCallback();
        view.showErrorMessage(TimeFormatUtils.formatPreciseTime(clips.getDurationUs()));
    }

    @Override
    public void onStart() {
        super.onStart();

        if (applyAllRunnable != null) {
            applyAllRunnable = null;
            AppLogger.logError(TAG, "pause, reset mApplyAllAvailableClipRunnable=null");
        }
    }

    /**
     * Background type -1 uses the stored colours; any other type gives two black entries.
     */
    private int[] getBackgroundColors() {
        int bgType = Preferences.getBackgroundType(context);
        if (bgType == -1) {
            return Preferences.getBackgroundColors(context);
        }
        int[] color = new int[2];
        color[0] = Color.BLACK;
        color[1] = Color.BLACK;
        return color;
    }

    private int getVideoRatioType() {
        int type = Preferences.getRatioType(context);
        if (type != 7) {
            return 1;
        }
        return 7;
    }

    /**
     * The result is the helper's block flag alone; the examining clip is read only for the log.
     */
    private boolean isBlockingExamine() {
        MediaClip clip = helper.getExaminingClip();
        if (clip != null) {
            AppLogger.logError(TAG, "Blocking examine clip, index=" + helper.indexOfUri(clip.getUri())
                    + ", uri=" + AppUtils.getUriPath(clip.getUri())
                    + ", isBlockageExamine " + helper.isBlockageExamine());
        } else {
            AppLogger.logError(TAG, "Blocking examine clip, clip == null, isBlockageExamine " + helper.isBlockageExamine());
        }
        return helper.isBlockageExamine();
    }

    private void removeTimeoutCallback() {
        if (timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            AppLogger.logError(TAG, "remove TimeoutRunnable");
        }
    }

    public void onVisibilityChanged(boolean isVisibleActivity) {

    }

    /**
     * Leaves the block flag set after clearing the clip. Until setExaminingClip or
     * destroySelectedClips clears it, examineClipInternal refuses clips and checkVideoInfo rejects
     * loaded info. Detaching the rect listener stops onRectChanged from finishing anything.
     */
    void forceCancelExamine() {
        helper.setBlockageExamine(true);
        removeTimeoutCallback();
        deleteExaminingClip();
        videoPlayer.setRectListener(null);
        AppLogger.logError(TAG, "forceCancelExamine");
    }

    int getClipSize() {
        return clips.getSize();
    }


    void clearAllClips() {
        deleteAllClips();
    }

    boolean hasAvailableClips() {
        return helper.hasClips();
    }

    private void startPlayerForClip(MediaClip clip) {
        videoPlayer.setTimelineClip(clip, 0);
    }

    /**
     * Type 7 picks the manager's special speed; any other type picks the default speed.
     */
    private float getClipSpeed(int type) {
        return (float) (type == 7 ? clips.getSpecialSpeed() : clips.getDefaultSpeed());
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        helper.saveInstanceState(context, outState);
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        helper.restoreInstanceState(context, savedState);
    }

    /**
     * Shows progress as examined count out of total; for example, 5 selected with 2 unexamined
     * shows 3 of 5. Each unexamined clip is started from its stored clip info, or from its uri
     * when it has none. The block flag lets only one clip into the player at a time, and the rest
     * follow through dispatchNextExamine. Returns whether any clip was unexamined.
     */
    boolean examineRemainingClips(final int appendIndex) {
        int count = helper.countReadyClips();
        view.updateSelectionState(true, helper.getClipCount() - count, helper.getClipCount());
        if (count > 0) {
            for (int i = 0; i < helper.getClipCount(); i++) {
                final MediaExamineState clipWrapper = helper.getClipAt(i);
                if (clipWrapper.isUnexamined()) {
                    if (clipWrapper.clipInfo != null) {
                        examineClipInternal(new MediaClip(clipWrapper.clipInfo));
                    } else {
                        examineClip(clipWrapper.uri);
                    }
                    // Registers the apply-all step only when some clip was unexamined, so it runs
                    // after the last examine ends.
                    createApplyAllRunnable(appendIndex);
                }
            }
        }
        return count > 0;
    }

    boolean applyAvailableClipsIfReady(int appendIndex) {
        if (helper.isReadyToApply()) {
            applyAvailableClips(appendIndex);
            return true;
        }
        return false;
    }

    /**
     * Turns a timeline position into an offset within the clip, clamped at 0. For example,
     * clipPosition 7,000,000 with clip start 5,000,000 seeks to 2,000,000 inside clipIndex, and a
     * position before the start seeks to 0.
     */
    void restorePlayer(int clipIndex, long clipPosition) {
        removeTimeoutCallback();
        deleteExaminingClip();
        videoPlayer.clearFrame();
        if (clips.getSize() > 0) {
            restoreClipToPlayer(clipIndex);
            videoPlayer.updateClipPosition(clipIndex, Math.max(0, clipPosition - clips.getClipStart(clipIndex)), true);
            videoPlayer.requestRender();
            AppLogger.logError(TAG, "Player restored successfully, clipSize=" + clips.getSize());
        } else {
            AppLogger.logError(TAG, "The player does not need to restore, clipSize=0");
        }
    }

    /**
     * Marks the uri's entry with response -1, which countPendingClips counts. When the gallery
     * process fragment is shown, the view gets the new count and an entry with a null track;
     * otherwise it gets playUri. The next clip is always dispatched, even when the uri is no
     * longer selected.
     */
    private void dispatchPreExamineError(Uri uri) {
        MediaExamineState clipWrapper = helper.findClipByUri(uri);
        if (clipWrapper != null) {
            clipWrapper.examineResponse = -1;

            if (view.isShowFragment(GalleryProcessFragment.class)) {
                view.setCurrentClip(helper.countPendingClips());
                view.addFileWithTrack(clipWrapper.uri.toString(), null);
            } else {
                view.playUri(clipWrapper.uri);
            }
        }
        AppLogger.logError(TAG, "dispatchPreExamineError, clipWrapper=" + clipWrapper);
        dispatchNextExamine("error");
    }

    /**
     * Inserts the clips in selection order at consecutive indices; for example, append index 3
     * with two available clips puts them at 3 and 4. After each insert, syncClipDuration resizes
     * the preview only while the manager holds one clip.
     */
    boolean applyAvailableClips(int appendIndex) {
        List<MediaExamineState> selectedClips = helper.getSelectedClips();
        for (int i = 0; i < selectedClips.size(); i++) {
            addAvailableClip(appendIndex + i, selectedClips.get(i));

            // 更新preview尺寸
            syncClipDuration();
        }

        // With no available clips the loop did nothing, so the player is left as it was.
        if (selectedClips.size() <= 0) {
            helper.logClips();
            AppLogger.logError(TAG, "applyAvailableClips, No available clips");
            return false;
        }

        // Frees the examining clip from the player before every manager clip is reloaded and the
        // player seeks to the first appended clip at 0. The activity then restores its own player
        // at the same place.
        deleteExaminingClip();
        restoreClipToPlayer(appendIndex);
        videoPlayer.clearFrame();
        videoPlayer.updateClipPosition(appendIndex, 0, true);
        videoPlayer.requestRender();

        ((VideoEditActivity) view.getActivity()).restorePlayer(appendIndex, 0);
        AppLogger.logError(TAG, "apply all available clips, appendClipIndex=" + appendIndex
                + ", selected count=" + helper.getClipCount()
                + ", available count=" + selectedClips.size());
        return true;
    }

    /**
     * The toast shows only when AppUtils.isVersionNameValid returns false.
     */
    private void showToast(String message) {
        if (!AppUtils.isVersionNameValid(context)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns early while another clip holds the block flag. setExaminingClip frees the old clip,
     * stores this one and sets the flag, and the rect listener reports when the player has it. A
     * load failure is rethrown as CodedException 4107 with the examining clip still set.
     */
    private void examineClipInternal(MediaClip clip) {
        if (isBlockingExamine()) {
            return;
        }

        setExaminingClip(clip);
        videoPlayer.setRectListener(this);
        try {
            startPlayerForClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorWithError(TAG, "initVideoPlayer occur exception", e);
            throw new CodedException(4107);
        }

        AppLogger.logError(TAG, "examineClipInternal, seek after initVideoPlayer, " + AppUtils.getUriPath(clip.getUri()));

        videoPlayer.updateClipPosition(0, 0, true);

        // The timeout is twice the clip duration scaled by 1000, plus 10000 for photos or 5000
        // otherwise. For example, a video of duration 3 gives 3000 * 2 + 5000 = 11000 ms.
        long durationMillis = (long) (clip.getFileInfo().getDuration() * 1000);
        long additionalDelay = clip.isPhoto() ? 10000 : 5000;
        postTimeoutCallback(durationMillis * 2 + additionalDelay);
    }

    /**
     * Volume is set to 0 when the manager is all muted. Display mode 7 applies only to a clip
     * inserted at 0 that is the sole clip afterwards; otherwise the mode is 1, and the speed
     * follows the mode. Background type and colours come from preferences and take effect through
     * applyChanges.
     */
    private void addAvailableClip(int clipIndex, MediaExamineState clipWrapper) {
        MediaClip mediaClip = new MediaClip(clipWrapper.clipInfo);
        if (clips.isAllMuted()) {
            mediaClip.setVolume(0f);
        }

        clips.insertClip(clipIndex, mediaClip);

        int displayMode;
        if (clipIndex == 0 && clips.getSize() == 1) {
            displayMode = 7;
        } else {
            displayMode = 1;
        }

        mediaClip.setSpeed(getClipSpeed(displayMode));
        mediaClip.setDisplayMode(displayMode);
        mediaClip.setBgType(Preferences.getBackgroundType(context));
        mediaClip.setBgColors(getBackgroundColors());
        mediaClip.applyChanges();

    }

    private void updatePreviewSize(float duration) {
        Rect previewRect = previewSizeHelper.getRect(duration);
        view.showClipRange(previewRect.width(), previewRect.height());
    }

    boolean isUriSelected(Uri uri) {
        return helper.containsUri(uri);
    }

    public void swapClips(int start, int end) {
        helper.swapClips(start, end);
    }

    /**
     * toggleClip adds or removes the uri. Examining starts only when the toggle left the uri
     * selected and onlySelect is false.
     */
    void selectClip(Uri uri, int index, boolean onlySelect) {
        helper.toggleClip(uri, index);
        if (!onlySelect && helper.containsUri(uri)) {
            examineClip(uri);
        }
    }

    /**
     * Handles three cases by state. Unexamined clips get their info loaded by PlayerHelper.
     * Available ones go straight to the track. Others are reported to the view as in the error
     * path, but without dispatching the next clip.
     */
    private void examineClip(final Uri uri) {
        final MediaExamineState clipWrapper = helper.findClipByUri(uri);
        AppLogger.logError(TAG, "examineClip, " + clipWrapper);
        if (clipWrapper == null) {
            return;
        }

        if (clipWrapper.isUnexamined()) {
            new PlayerHelper(context, new PlayerHelper.Listener() {
                @Override
                public boolean checkVideoInfo(VideoFileInfo fileInfo) {
                    // Rejects missing info, and info that arrives while another clip blocks the
                    // examine.
                    return fileInfo != null && !helper.isBlockageExamine();
                }

                @Override
                public void onLoadStart() {

                }

                @Override
                public void onClipCreated(MediaClip mediaClip) {
                    // The info is kept even when the examine cannot start now, so a later dispatch
                    // can use examineClipInternal without loading again.
                    clipWrapper.clipInfo = mediaClip.copyClipInfo();
                    // Checked again because the selection may change while the info loads; a
                    // deselected or already examined uri is not examined.
                    MediaExamineState mostRecent = helper.findClipByUri(clipWrapper.uri);
                    if (mostRecent != null && mostRecent.isUnexamined()) {
                        examineClipInternal(mediaClip);
                    }
                    AppLogger.logError(TAG, "onMediaClipPrepared, clipWrapper=" + clipWrapper);
                }

                @Override
                public void onClipInitialized(MediaClip mediaClip) {
                    AppLogger.logError(TAG, "onMediaClipCompletion, mediaClip=" + mediaClip.getUri());
                }

                @Override
                public void onError(int errorCode) {
                    dispatchPreExamineError(uri);
                    showToast("Error: " + errorCode);
                    AppLogger.logError(TAG, "onMediaClipError, error " + errorCode + ", uri " + uri);
                }
            }, clipWrapper.index).initMediaClipInfo(uri);
        } else if (clipWrapper.isAvailable()) {
            view.addClipToTrack(uri, new MediaClip(clipWrapper.clipInfo));
        } else {
            if (view.isShowFragment(GalleryProcessFragment.class)) {
                view.setCurrentClip(helper.countPendingClips());
            } else {
                view.playUri(uri);
            }
        }
    }

    /**
     * Reattaches the rect listener first, so finished examines report here again after
     * forceCancelExamine detached it. It then starts unexamined clips like examineRemainingClips,
     * but without updating progress or registering apply-all.
     */
    boolean continueExamineRemainingClip() {
        videoPlayer.setRectListener(this);
        AppLogger.logError(TAG, "continueExamineRemainingClip: ");

        int count = helper.countReadyClips();
        if (count > 0) {
            for (int i = 0; i < helper.getClipCount(); i++) {
                MediaExamineState clipWrapper = helper.getClipAt(i);
                if (clipWrapper.isUnexamined()) {
                    if (clipWrapper.clipInfo != null) {
                        AppLogger.logError(TAG, "continueExamineRemainingClip: examineClipInternal");
                        examineClipInternal(new MediaClip(clipWrapper.clipInfo));
                    } else {
                        AppLogger.logError(TAG, "continueExamineRemainingClip: examineClipIfNecessary");
                        examineClip(clipWrapper.uri);
                    }
                }
            }
        }
        return count > 0;
    }

    /**
     * Looks up the entry by file path, copies the clip's info, marks response 0 and adds the clip
     * to the track. A clip that is not found is only logged. In every case the next examine is
     * dispatched.
     */
    private void examineClipFinished(MediaClip mediaClip) {
        if (mediaClip != null) {
            MediaExamineState clipWrapper = helper.findClipByMedia(mediaClip);
            if (clipWrapper != null) {
                clipWrapper.clipInfo = mediaClip.copyClipInfo();
                clipWrapper.examineResponse = 0;
                view.addClipToTrack(clipWrapper.uri, mediaClip);
            }
            AppLogger.logError(TAG, "examineClipFinished, clipWrapper=" + clipWrapper);
        } else {
            AppLogger.logError(TAG, "dispatchPreExamineFinish, mediaClip=null");
        }
        dispatchNextExamine("finish");
    }

    /**
     * The block flag follows the clip: it is set when a clip is stored and cleared when null is
     * stored. This is how dispatchNextExamine unblocks the queue.
     */
    private void setExaminingClip(MediaClip clip) {
        deleteExaminingClip();
        helper.setExaminingClip(clip);
        helper.setBlockageExamine(clip != null);
        if (clip != null) {
            AppLogger.logError(TAG, "setExaminingClip, index=" + helper.indexOfUri(clip.getUri())
                    + ", uri=" + AppUtils.getUriPath(clip.getUri()) + ", isBlockageExamine " + helper.isBlockageExamine());
        } else {
            AppLogger.logError(TAG, "setExaminingClip, null examiningClip, isBlockageExamine " + helper.isBlockageExamine());
        }
    }

    /**
     * True if any clip is available or any is still unexamined.
     */
    public boolean hasClipsOrExamining() {
        return helper.getSelectedClips().size() > 0 ? true : helper.findFirstReadyClip() != null;
    }

    /**
     * The order matters here. The timeout is removed and the examining clip cleared, which
     * unblocks the queue, before the first unexamined clip in list order starts. The 1-based
     * progress index follows; for example, the third entry gives 3. Apply-all runs only if nothing
     * is left unexamined.
     */
    private void dispatchNextExamine(String reason) {
        removeTimeoutCallback();

        setExaminingClip(null);
        MediaExamineState clipWrapper = helper.findFirstReadyClip();
        if (clipWrapper != null) {
            if (clipWrapper.isUnexamined()) {
                if (clipWrapper.clipInfo != null) {
                    examineClipInternal(new MediaClip(clipWrapper.clipInfo));
                } else {
                    examineClip(clipWrapper.uri);
                }
            }
            notifyClipIndex(helper.indexOfClip(clipWrapper) + 1);
        }

        AppLogger.logError(TAG, reason + ", dispatchPreExamineNext, clipWrapper=" + clipWrapper);
        runPendingApplyAll();
    }


    private void postTimeoutCallback(long timeoutMillis) {
        if (timeoutRunnable != null) {
            timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
            AppLogger.logError(TAG, "postDelayed TimeoutRunnable");
        }
    }
}
