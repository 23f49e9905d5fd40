/*
 * Shared presenter base for video editing screens: it binds the VideoPlayer to the clip, audio,
 * effect and filter managers, and keeps the view's canvas, timestamp and play button in step with
 * playback. Every seek follows one pattern. It cancels pending runnables, locks the view with
 * setInteractive(false) and moves the player. It then posts either progressRunnable, which unlocks
 * the view after 500 ms if the player has started, or ForceSeekRunnable, which repeats the seek
 * accurately and unlocks 400 ms later. Player state changes arrive in onRectChanged and drive the
 * same locking, while the playback position is kept in restorePositionUs and the instance-state
 * Bundle.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.mvp.base.BaseEditPresenter;
import com.jalralin.instashot.common.FixedTimeToPxDiff;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.QAndAFragment;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.view.IBaseVideoView;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.workspace.VideoWorkspace;
import com.jalralin.workspace.BaseWorkspace;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import videoeditor.videoeditorforyoutube.videomaker.R;

public abstract class BaseVideoPresenter<V extends IBaseVideoView> extends BaseEditPresenter<V> implements AudioPlayerCallbacks {
    /**
     * Ten milliseconds in microseconds, 10,000 µs. adjustSeekTime pulls a seek back by this amount
     * when it lands at or past the end of the timeline.
     */
    protected static final long PREPARE_OFFSET_US = TimeUnit.MILLISECONDS.toMicros(10);

    /**
     * Set in onCreate when a saved instance state was passed. When it is set, reloadCurrentClips
     * uses restorePositionUs instead of the live player position.
     */
    boolean hasSavedState;
    /**
     * Timeline position in microseconds, filled by onSeek, the two setters and
     * onRestoreInstanceState. A bundle without the key yields -1.
     */
    long restorePositionUs = 0;

    /**
     * Posted about 500 ms after a seek or a start to unlock the view. It unlocks only when the
     * player reports it has started, so a player that is still paused leaves the view
     * non-interactive.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoPlayer.isStarted()) {
                view.setInteractive(true);
            }
        }
    };

    /**
     * One instance is reused by every non-forced seek. A newer seek therefore overwrites the
     * seekTimeUs of a pending one instead of queuing a second runnable.
     */
    final ForceSeekRunnable forceSeekRunnable = new ForceSeekRunnable();

    /**
     * Cleared by togglePlay when playback starts. updateProgressUi skips its per-clip update while
     * this is true.
     */
    boolean playbackStopped = false;
    boolean isFinished = false;
    protected VideoPlayer videoPlayer;

    protected final AudioClipManager audioClipManager;
    protected final MediaClipManager clipManager;
    protected final AppClipManager effectManager;
    protected final FilterHelper cacheManager;
    protected FixedTimeToPxDiff timeToPxDiff;

    /**
     * The player and managers are fetched through getInstance rather than created for each
     * presenter.
     */
    public BaseVideoPresenter(@NonNull V view) {
        super(view);
        videoPlayer = VideoPlayer.getInstance();

        audioClipManager = AudioClipManager.getInstance(mContext);
        clipManager = MediaClipManager.getInstance(mContext);
        effectManager = AppClipManager.getInstance(mContext);
        cacheManager = FilterHelper.getInstance(mContext);
        timeToPxDiff = new FixedTimeToPxDiff(mContext);
    }

    /**
     * Called for player state 1. It cancels both pending runnables, locks the view and schedules
     * progressRunnable, so the view unlocks 500 ms later if playback is running.
     */
    private void startProgressUpdate() {
        ThreadUtils.removeCallbacks(progressRunnable);
        ThreadUtils.removeCallbacks(forceSeekRunnable);
        view.setInteractive(false);

        long delay = 500;
        ThreadUtils.postDelayed(progressRunnable, delay);
    }

    /**
     * Called for states 2, 3 and 4. It drops only the pending unlock, leaves any forced re-seek
     * scheduled and keeps the view locked.
     */
    private void stopProgressUpdate() {
        ThreadUtils.removeCallbacks(progressRunnable);
        view.setInteractive(false);
    }

    @Override
    public void processDestroy() {
        // Pending runnables are removed so they cannot touch the view after destruction, and the
        // selection is cleared on the clip manager.
        super.processDestroy();
        mainHandler.removeCallbacks(progressRunnable);
        mainHandler.removeCallbacks(forceSeekRunnable);
        if (clipManager != null) {
            clipManager.setSelectedClip(null);
        }
    }

    @Override
    public void processPause() {
        if (audioClipManager != null) {
            // Audio clips are persisted before the base pause handling runs.
            audioClipManager.save(mContext);
        }
        isFinished = false;
        super.processPause();
    }

    @Override
    protected BaseWorkspace createWorkspace() {
        return new VideoWorkspace(mContext);
    }

    Rect getCanvasRect() {
        float viewRatio = (float) clipManager.getRatio();
        return editorParams.getRect(viewRatio);
    }

    public void updateCanvasRect() {
        float viewRatio = (float) clipManager.getRatio();
        Rect rect = editorParams.getRect(viewRatio);
        view.setCanvasSize(rect.width(), rect.height());
        // Unlike updateCanvasSize, this passes true to setRenderRect. The render request is posted
        // to the main handler, so it runs on a later main-thread turn after the resize.
        exitSaver.setRenderRect(rect, true);

        mainHandler.post(() -> videoPlayer.requestRender());
    }

    /**
     * Returns 0 when every audio file exists, otherwise 6404. The loop stops at the first missing
     * file, so only that file is logged.
     */
    int checkAudioFiles() {
        int errorCode = 0;
        for (AudioClip audioClip : audioClipManager.getClips()) {
            if (!FileUtils.fileExists(audioClip.path)) {
                AppLogger.logError("BaseVideoPresenter", "InputAudioFile " + audioClip.path + " does not exist!");
                errorCode = 6404;
                break;
            }
        }
        if (errorCode != 0 && !audioClipManager.isAudioOptional()) {
            return 6404;
        }
        return errorCode;
    }

    /**
     * Stops at the first clip with a missing source: 6403 for a video, and 6406 for an image or a
     * missing background file. When a file is missing and the clip manager reports it is not
     * available, 6405 replaces that code; if all files exist the result is 0.
     */
    int checkVideoFiles() {
        int errorCode = 0;
        for (VideoClip2 clip : clipManager.getClips()) {
            if (!FileUtils.fileExists(clip.getFileInfo().getPath())) {
                AppLogger.logError("BaseVideoPresenter", "InputVideoFile " + clip.getFileInfo().getPath() + " does not exist!");
                errorCode = !clip.isImage() ? 6403 : 6406;
                break;
            } else if (!TextUtils.isEmpty(clip.getBackgroundPath()) && !FileUtils.fileExists(clip.getBackgroundPath())) {
                AppLogger.logError("BaseVideoPresenter", "InputBackgroundFile " + clip.getBackgroundPath() + " does not exist!");
                errorCode = 6406;
                break;
            }
        }
        if (errorCode != 0 && !clipManager.isAvailable(mContext)) {
            return 6405;
        }
        return errorCode;
    }

    public int getClipCount() {
        return clipManager.size();
    }

    /**
     * A background type of -1 reads the stored colour pair; any other type gives two blacks.
     */
    int[] getBackgroundColors() {
        int canvasColor = Preferences.getBackgroundType(mContext);
        if (canvasColor == -1) {
            return Preferences.getBackgroundColors(mContext);
        } else {
            return new int[]{Color.BLACK, Color.BLACK};
        }
    }

    /**
     * Only ratio type 7 is kept; any other stored value, such as 3, is reported as 1.
     */
    public int getRatioType() {
        int ratio = Preferences.getRatioType(mContext);
        if (ratio != 7) {
            ratio = 1;
        }
        return ratio;
    }

    public boolean isPlaybackStopped() {
        return playbackStopped;
    }

    /**
     * Returns true when there is no player or when the player reports it has started.
     */
    public boolean isPlayerIdle() {
        return videoPlayer == null || videoPlayer.isStarted();
    }

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Resizes the canvas first, then stores the new ratio on the clip manager only if it differs
     * from the current one.
     */
    public void changeCanvasRatio(float newViewRatio) {
        updateCanvasSize(view.getRatioIndex(), newViewRatio);
        double video = clipManager.getRatio();
        if (video != newViewRatio) {
            clipManager.setRatio(newViewRatio);
        }
    }

    /**
     * The casts require the concrete presenter to implement both player listener interfaces;
     * otherwise a ClassCastException is thrown here.
     */
    public void registerListeners() {
        videoPlayer.setFilterEnabled(true);
        videoPlayer.setRectListener((VideoPlayerListeners.RectListener) this);
        videoPlayer.setPositionListener((VideoPlayerListeners.PositionListener) this);
    }

    // Drops the clips before the given index from the front and the ones after it from position 1
    protected void removeOtherClips(int index) {
        // The loop counts clipManager.size(), not the player's clip count. With four clips and
        // index 2, i=0 and i=1 each remove position 0, i=2 keeps the target (now at position 0),
        // and i=3 removes position 1, leaving only the chosen clip.
        for (int i = 0; i < clipManager.size(); i++) {
            if (index > i) {
                videoPlayer.removeClip(0);
            } else if (index < i) {
                videoPlayer.removeClip(1);
            }
        }
    }

    public void replayFromStart() {
        videoPlayer.restartPlayback();
    }

    /**
     * Pushes only updated clip properties for the listed indexes, and skips any index the manager
     * has no clip for.
     */
    void setSelectedIndexes(List<Integer> selectedIndexes) {
        for (Integer index : selectedIndexes) {
            VideoClip2 clip = clipManager.getClip(index);
            if (clip != null) {
                videoPlayer.setClipProperty(index, clip.getClipProperty());
            }
        }
    }

    public void refreshPlayer() {
        if (videoPlayer != null) {
            videoPlayer.requestRender();
        }
    }

    /**
     * With a null list, every clip is reset on the player timeline. With a list, the listed
     * indexes get only a property update and all other clips are reset. A missing source file is
     * logged, but the clip is still passed to the player.
     */
    protected void reloadClips(List<Integer> selectedIndexes) {
        for (int index = 0; index < clipManager.size(); index++) {
            VideoClip2 clip = clipManager.getClip(index);
            if (!FileUtils.fileExists(clip.getFileInfo().getPath())) {
                AppLogger.logError("BaseVideoPresenter", "File " + clip.getFileInfo().getPath() + " does not exist!");
            }

            if (selectedIndexes == null) {
                videoPlayer.setTimelineClip(clip, index);
            } else if (!selectedIndexes.contains(index)) {
                videoPlayer.setTimelineClip(clip, index);
            } else {
                VideoClipProperty filterProperty = clip.getClipProperty();
                videoPlayer.setClipProperty(index, filterProperty);
            }
        }
    }

    public void reloadCurrentClips() {
        // After a restore the saved position is shown; otherwise the player's current position is
        // used.
        updateProgressUi(hasSavedState ? restorePositionUs : videoPlayer.getCurrentPosition());
    }

    void seekAndUpdate(int timeMs) {
        seekPlayer(timeMs);
        view.updateItemTime(timeMs, 0);
    }

    /**
     * Starting clears playbackStopped; pausing leaves it unchanged.
     */
    public void togglePlay() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        } else {
            playbackStopped = false;
            videoPlayer.start();
        }
    }

    /**
     * Follows the common seek sequence: cancel pending runnables, lock the view, move the player
     * and schedule the unlock 500 ms later. With no player it returns at once.
     */
    void seekPlayer(int timeMs) {
        if (videoPlayer == null) {
            return;
        }
        ThreadUtils.removeCallbacks(progressRunnable);
        ThreadUtils.removeCallbacks(forceSeekRunnable);
        view.setInteractive(false);
        videoPlayer.updateClipPosition(timeMs, 0, true);
        ThreadUtils.postDelayed(progressRunnable, 500);
    }

    /**
     * Copies each clip's start, as computed by the manager, into the clip's own timeline start so
     * both agree.
     */
    protected void syncClipDurations() {
        List<MediaClip> clips = clipManager.getClips();
        for (int i = 0; i < clips.size(); ++i) {
            MediaClip clip = clips.get(i);
            long duration = clipManager.getClipStartTime(i);
            clip.setTimelineStart(duration);
        }
    }

    void setRestorePosition(int value) {
        this.restorePositionUs = value;
    }

    /**
     * Pauses playback, then requests a QAndAFragment through a sticky event post, passing type
     * under the expand-type key along with the colour resources.
     */
    public void showMessage(int type) {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        BundleBuilder builder = BundleBuilder.create();
        builder.putInt("Key.QA.Title.Color", R.color.bg_tool_bar_color);
        builder.putInt("Key.QA.Background.Color", R.color.white_color);
        builder.putInt("Key.QA.Text.Color", R.color.white_color);
        builder.putInt("Key.QA.Expend.Type", type);
        Bundle bundle = builder.build();
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(QAndAFragment.class, bundle, true, true));
    }

    /**
     * State 3 shows the stop icon and states 2 and 4 show the play icon; any other state leaves
     * the button unchanged.
     */
    void updatePlayButton(int playerState) {
        switch (playerState) {
            case 3:
                view.setBackgroundRes(R.drawable.icon_video_stop);
                break;
            case 2:
            case 4:
                view.setBackgroundRes(R.drawable.icon_video_play);
                break;
        }
    }

    /**
     * Pauses, then re-seeks to the same point expressed relative to the clip under the playhead.
     * When no clip is found, the index stays -1 and the absolute time is used.
     */
    protected void resetPlayer() {
        videoPlayer.pause();

        long currentPosition = videoPlayer.getCurrentPosition();
        MediaClip clip = clipManager.getClipAt(currentPosition);
        int clipIndex = clipManager.indexOf(clip);
        // Find corresponding item by time
        if (clipIndex != -1) {
            // Relative position to current clip
            currentPosition = toClipTime(clipIndex, currentPosition);
        }
        videoPlayer.updateClipPosition(clipIndex, currentPosition, true);
    }

    /**
     * Applies the rect for newViewRatio to the view and the exit saver, without posting a render
     * request.
     */
    void updateCanvasSize(int oldViewRatio, float newViewRatio) {
        Rect rect = editorParams.getRect(newViewRatio);
        view.setCanvasSize(rect.width(), rect.height());
        exitSaver.setRenderRect(rect, false);
    }

    /**
     * Example: a clip starts at 5,000,000 µs with a 3,000,000 µs play duration, and the time is
     * 8,000,000. That gives 3,000,000, which is the clip's end, so it becomes 2,999,999 unless
     * this is the last clip. Negative results clamp to 0, and index -1 returns the time unchanged.
     */
    protected long toClipTime(int clipIndex, long timeUs) {
        if (clipIndex == -1) {
            return timeUs;
        }
        long start = clipManager.getClipStartTime(clipIndex);
        // Relative position to current clip
        long clipTime = timeUs - start;
        VideoClip2 clip = clipManager.getClip(clipIndex);
        if (clip != null) {
            long duration = clip.getPlayDuration();
            // Last frame
            if (clipTime >= duration && clipIndex < clipManager.size() - 1) {
                clipTime -= 1;
            }
        }
        return Math.max(0, clipTime);
    }

    public void refreshTimeline() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    void setRestorePositionUs(long restorePositionUs) {
        this.restorePositionUs = restorePositionUs;
    }

    /**
     * getPosition returns the total timeline duration, so only seeks at or past the end move back
     * by 10,000 µs. With a 20,000,000 µs timeline, 20,000,000 becomes 19,990,000.
     */
    protected long adjustSeekTime(long timeUs) {
        return timeUs >= getPosition() ? timeUs - PREPARE_OFFSET_US : timeUs;
    }

    /**
     * Adds the clip's start to a clip-relative time: a start of 2,000,000 plus 500,000 gives
     * 2,500,000. Index -1 returns the time as given.
     */
    long toGlobalTime(int clipIndex, long timeUs) {
        long start = clipManager.getClipStartTime(clipIndex);
        if (clipIndex != -1) {
            timeUs += start;
        }
        return timeUs;
    }

    public void onClipUpdated(MediaClip clip) {
        flipClip(clip, false);
    }

    /**
     * Locks the view and shows the time without moving the player; negative times are ignored.
     */
    void setProgress(long timeUs) {
        if (videoPlayer == null || timeUs < 0) {
            return;
        }
        view.setInteractive(false);
        view.setTimestamp(timeUs);
        view.refresh();
    }

    protected void setSelectedItem(int selectedIndex) {
        reloadClips(Collections.singletonList(selectedIndex));
    }

    /**
     * Seeks the whole timeline with index -1. When force is false, ForceSeekRunnable repeats the
     * seek accurately 500 ms later and unlocks the view 400 ms after that. When force is true,
     * only the 500 ms unlock is scheduled.
     */
    void updateTimeline(long timeUs, boolean force, boolean accurate) {
        if (videoPlayer == null || timeUs < 0) {
            return;
        }

        ThreadUtils.removeCallbacks(progressRunnable);
        ThreadUtils.removeCallbacks(forceSeekRunnable);
        view.setInteractive(false);
        view.setTimestamp(timeUs);
        view.refresh();
        videoPlayer.updateClipPosition(-1, timeUs, accurate);

        if (!force) {
            forceSeekRunnable.setSeekTime(timeUs);
            ThreadUtils.postDelayed(forceSeekRunnable, 500);
        } else {
            ThreadUtils.postDelayed(progressRunnable, 500);
        }
    }

    /**
     * The view shows the timeline time from toGlobalTime, while the player gets the clip index
     * with the clip-relative time. updateSeekBar chooses between the delayed forced re-seek and
     * the plain unlock, as force does in updateTimeline.
     */
    protected void setPlaybackPosition(int clipIndex, long timeUs, boolean updateSeekBar, boolean accurate) {
        if (videoPlayer == null || timeUs < 0) {
            return;
        }

        // Convert current clip time to timeline time
        long newTime = toGlobalTime(clipIndex, timeUs);

        // remove pending
        ThreadUtils.removeCallbacks(progressRunnable);
        ThreadUtils.removeCallbacks(forceSeekRunnable);

        view.setInteractive(false);
        view.setTimestamp(newTime);
        view.refresh();
        videoPlayer.updateClipPosition(clipIndex, timeUs, accurate);

        if (!updateSeekBar) {
            forceSeekRunnable.setSeekTime(timeUs);
            ThreadUtils.postDelayed(forceSeekRunnable, 500);
        } else {
            ThreadUtils.postDelayed(progressRunnable, 500);
        }
    }

    /**
     * Returns a ratio: ratio type 7 uses the original ratio, and any other type uses the current
     * one.
     */
    float getClipDuration(int ratioType) {
        if (ratioType == 7) {
            return (float) clipManager.getOriginalRatio();
        } else {
            return (float) clipManager.getRatio();
        }
    }

    /**
     * The per-clip time and the toast appear only while playback is not stopped, the player has
     * not started and a clip covers timeUs. The total-duration message is always shown.
     */
    private void updateProgressUi(long timeUs) {
        MediaClip clip = clipManager.getClipAt(timeUs);
        int clipIndex = clipManager.indexOf(clip);
        if (!playbackStopped && !videoPlayer.isStarted() && clipIndex >= 0) {
            view.setItemDuration(clipIndex, timeUs - clip.getStartTime());
            view.showToast(TimeFormatUtils.formatClipTime(timeUs));
        }
        view.showMessage(TimeFormatUtils.formatClipTime(clipManager.getTotalDuration()));
    }

    @Override
    public void onSeek(long timeUs) {
        AppLogger.logError("BaseVideoPresenter", "onVideoUpdated: " + timeUs);
        setRestorePositionUs(timeUs);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (videoPlayer != null) {
            // Saved under the same key that onRestoreInstanceState reads.
            bundle.putLong("mRestorePositionUs", videoPlayer.getCurrentPosition());
            AppLogger.logError("BaseVideoPresenter", getTag() + ", saveVideoState-mRestorePositionUs=" + videoPlayer.getCurrentPosition());
        }
    }

    public long getPosition() {
        return clipManager.getTotalDuration();
    }

    /**
     * Inclusive on both ends: start 1 and end 3 update clips 1, 2 and 3.
     */
    void setSurface(int start, int end) {
        for (int index = start; index <= end; index++) {
            VideoClip2 clip = clipManager.getClip(index);
            if (clip != null) {
                videoPlayer.setClipProperty(index, clip.getClipProperty());
            }
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);
        hasSavedState = savedInstanceState != null;
    }

    /**
     * Rotates the clip by 90 degrees. For a ratio-type-7 clip that is first on the timeline, the
     * original-mode ratio is inverted (0.5 becomes 2.0) and the canvas is resized to match.
     */
    public void rotateClip(MediaClip currentClip, boolean update) {
        if (currentClip == null) {
            AppLogger.logError("BaseVideoPresenter", "doRotate90: The currently obtained clip is null");
            return;
        }
        currentClip.rotate90(update);
        if (currentClip.getRatioType() == 7) {
            int index = clipManager.indexOf(currentClip);
            if (index == 0) {
                clipManager.setOriginalModeRatio(1.0 / clipManager.getOriginalModeRatio());
                changeCanvasRatio((float) clipManager.getOriginalRatio());
            }
        }
        videoPlayer.requestRender();
    }

    @Override
    public void onFinishActivity(Runnable runnable) {
        super.onFinishActivity(runnable);
        mainHandler.removeCallbacks(progressRunnable);
        mainHandler.removeCallbacks(forceSeekRunnable);
        if (clipManager != null) {
            clipManager.setSelectedClip(null);
        }
    }

    /**
     * The play icon is updated first. State 1 then starts the delayed unlock, and states 2, 3 and
     * 4 cancel it.
     */
    @Override
    public void onRectChanged(int state, int left, int top, int right) {
        updatePlayButton(state);
        switch (state) {
            case 1:
                startProgressUpdate();
                break;
            case 2:
            case 3:
            case 4:
                stopProgressUpdate();
                break;
        }
    }

    public void onClipSelected(MediaClip currentClip) {
        rotateClip(currentClip, false);
    }

    /**
     * Binds the render surface and viewport, then requests a frame; a null surface is only logged.
     */
    public void setSurface(Object surface, int coreWidth, int coreHeight) {
        if (surface == null) {
            AppLogger.logError("BaseVideoPresenter", "nativeWindow is not available");
            return;
        }

        videoPlayer.setSurface(surface);
        videoPlayer.setViewport(coreWidth, coreHeight);
        videoPlayer.requestRender();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // -1 marks a bundle that was saved without a player position.
        restorePositionUs = bundle.getLong("mRestorePositionUs", -1);
        AppLogger.logError("BaseVideoPresenter", getTag() + ", restoreVideoState-mRestorePositionUs=" + restorePositionUs);
    }

    public void flipClip(MediaClip currentClip, boolean update) {
        if (currentClip == null) {
            AppLogger.logError("BaseVideoPresenter", "doFlip: The currently obtained clip is null");
            return;
        }
        currentClip.flip(update);
        videoPlayer.requestRender();
    }

    public boolean hasRestorableWorkspace() {
        return false;
    }

    /**
     * seekTimeUs holds the latest requested time. run repeats it as an accurate whole-timeline
     * seek and schedules the unlock 400 ms later.
     */
    private class ForceSeekRunnable implements Runnable {
        long seekTimeUs = 0;

        void setSeekTime(long value) {
            seekTimeUs = value;
        }

        @Override
        public void run() {
            if (videoPlayer != null) {
                AppLogger.logError("BaseVideoPresenter", "forceSeekTo:" + seekTimeUs);
                videoPlayer.updateClipPosition(-1, seekTimeUs, true);
                ThreadUtils.postDelayed(progressRunnable, 400);
            }
        }
    }
}
