/*
 * Holds the cut state of one timeline clip and drives the player, the timeline view and the clip
 * manager while that clip's range changes. The constructor takes its collaborators from the host
 * contract, finds the clip's index and can move the player to that clip. Subclasses supply the
 * cut-specific steps through the abstract methods. A range change goes through applyClipRange or
 * applyTrimRange, which write to the clip manager first and then to the player. seekToPosition is
 * the full reset path: it reloads the other clips, copies the host clip's bounds, reapplies the
 * trim and seeks. The five cut fields travel through a Bundle via saveState and restoreState.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.ClipTimeUtils;
import com.jalralin.instashot.common.FixedTimeToPxDiff;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.AudioSettings;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.view.TimelineView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.TimeFormatUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import videoeditor.videoeditorforyoutube.videomaker.R;

abstract class BaseCutDelegate {
    TimelineView view;
    PresenterContract2 host;
    VideoPlayer player;
    MediaClip mediaClip;
    MediaClip timelineClip;
    AudioSettings startClipInfo;
    AudioSettings endClipInfo;
    int currentClipIndex;
    /**
     * The cut start and end share a time base with the clip's start time, because
     * notifyTrimChanged subtracts timelineClip's start from them.
     */
    long currentCutStartTime = 0L;
    long currentCutEndTime = 0L;
    long currentCutPositionUs = 0L;
    long currentSeekPositionUs = 0L;
    Context context;
    Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            view.setTotalDuration(clipManager.getTotalDuration());
        }
    };
    FixedTimeToPxDiff pixelDiff;
    MediaClipManager clipManager;

    static {
        TimeUnit.MILLISECONDS.toMicros(100L);
    }

    BaseCutDelegate(Context context, PresenterContract2 presenterContract, boolean initState) {
        this.context = context;
        this.host = presenterContract;
        this.view = presenterContract.getTimelineView();
        this.player = presenterContract.getVideoPlayer();
        this.mediaClip = presenterContract.getCurrentClip();
        this.timelineClip = presenterContract.getClipInfo();
        this.startClipInfo = presenterContract.getTrackManager();
        this.endClipInfo = presenterContract.getPlayerController();
        this.clipManager = MediaClipManager.getInstance(context);
        this.pixelDiff = new FixedTimeToPxDiff(context);
        // The index must be known before initClipState runs, because initClipState reads
        // currentClipIndex.
        updateCurrentIndex();

        if (initState) {
            initClipState(currentClipIndex);
        }
    }

    public abstract void onCutComplete();

    public abstract boolean isEditable();

    public abstract boolean isValid();

    public abstract void onSelectChanged();

    public abstract void onSelectionCleared();

    public abstract void setSpeed(float speed);

    public abstract float computeSpeed(double value, boolean update);

    public abstract void updateClipDuration(MediaClip mediaClip, long duration);

    /**
     * Seeks to the clip's timeline start, then calls setCurrentItem(0) once for each clip before
     * index and setCurrentItem(1) once for each clip after it; the clip at index adds no call.
     * With 3 clips and index 1, that is one call with 0 and one call with 1.
     */
    private void initClipState(int index) {
        player.seekTo(clipManager.getClipStartTime(index));
        for (int i = 0; i < clipManager.size(); i++) {
            if (index > i) {
                player.setCurrentItem(0);
            } else if (index < i) {
                player.setCurrentItem(1);
            }
        }
    }

    /**
     * The current clip takes startClipInfo's audio settings back, and the previous clip
     * endClipInfo's when both exist; the clip's place on the timeline is then refreshed.
     */
    void removeCurrentClip() {
        int previousIndex = currentClipIndex - 1;
        VideoClip2 clip = this.clipManager.getClip(previousIndex);
        timelineClip.setAudioSettings(startClipInfo);
        if (endClipInfo != null && clip != null) {
            clip.setAudioSettings(endClipInfo);
        }
        clipManager.refreshClip(this.currentClipIndex);
    }

    public void postRunnable(Runnable runnable, boolean delay) {
        ThreadUtils.runOnMainThread(runnable);
    }

    public void startPlayback() {
        // The host is moved to position 0 with both flags true before playback starts.
        seekPlayerTime(0, true, true);
        player.start();
    }

    public void pauseAll() {
        player.pause();
    }

    public void pauseTimeline() {
        player.pause();
    }

    public void togglePlayback() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    public void saveState(Bundle bundle) {
        bundle.putInt("mCurrentCutClipIndex", currentClipIndex);
        bundle.putLong("mCurrentCutStartTime", currentCutStartTime);
        bundle.putLong("mCurrentCutEndTime", currentCutEndTime);
        bundle.putLong("mCurrentCutPositionUs", currentCutPositionUs);
        bundle.putLong("mCurrentSeekPositionUs", currentSeekPositionUs);
    }

    public void restoreState(Bundle bundle) {
        // A missing index reads back as -1 and the missing times as 0.
        currentClipIndex = bundle.getInt("mCurrentCutClipIndex", -1);
        currentCutStartTime = bundle.getLong("mCurrentCutStartTime");
        currentCutEndTime = bundle.getLong("mCurrentCutEndTime");
        currentCutPositionUs = bundle.getLong("mCurrentCutPositionUs");
        currentSeekPositionUs = bundle.getLong("mCurrentSeekPositionUs");
    }

    void seekTimeline(long position) {
        // Timeline positions are the clip position divided by the clip speed, so 2,000,000 at
        // speed 2.0 becomes 1,000,000.
        view.setTimelinePosition((long) (position / timelineClip.getSpeed()));
    }

    void seekWithFlag(long position, boolean flag) {
        view.setTimelinePosition((long) (position / timelineClip.getSpeed()), flag);
    }

    float timeToRatio(MediaClip mediaClip, long time) {
        return ClipTimeUtils.computeRatio(time, mediaClip.getStartTime(), mediaClip.getEndTime());
    }

    void onClipChanged() {

    }

    void releaseClip(int index) {
        clipManager.detach(timelineClip);
        player.pause();
    }

    /**
     * Returns true when the clip manager rejects the range and false once the range is applied. On
     * success, the pixel mapping and the player's duration for index follow the new range.
     */
    boolean applyClipRange(int index, long startTime, long endTime) {
        player.pause();

        if (!clipManager.setRange(timelineClip, startTime, endTime)) {
            return  true ;
        }

        pixelDiff.updateClip(timelineClip, index, true);
        player.setClipDuration(index, timelineClip.getDurationUs());
        return false;
    }

    /**
     * Same convention as applyClipRange. On success the current clip's audio settings are put
     * back, the range is applied again with true, and the clips from the previous to the next
     * index are put on the player again, range and all.
     */
    boolean applyTrimRange(int index, long startTime, long endTime) {
        player.pause();

        // This first call passes false; a rejected range returns before anything else changes.
        if (!clipManager.setRange(timelineClip, startTime, endTime, false)) {
            return true;
        }
        removeCurrentClip();
        clipManager.setRange(timelineClip, startTime, endTime, true);
        refreshRange(this.currentClipIndex - 1, this.currentClipIndex + 1);
        return false;
    }

    void clearPendingClip() {
        // Acts only when a clip is pending, and it clears the host's current clip too, so both end
        // up null together.
        if (mediaClip != null) {
            player.setCurrentItem(1);
            mediaClip = null;
            host.setCurrentClip((MediaClip)null);
        }
    }

    void refreshRange(int from, int to) {
        // Both ends are inclusive; indices with no clip are skipped.
        while (from <= to) {
            VideoClip2 clip = clipManager.getClip(from);
            if (clip != null) {
                player.setClipProperty(from, clip.getClipProperty());
            }
            from++;
        }
    }

    /**
     * Rebuilds the player around the current clip and seeks timeLeft into it; it does nothing when
     * there is no timeline clip.
     */
    public void seekToPosition(long timeLeft) {
        if (timelineClip == null) {
            return;
        }
        player.pause();
        clearPendingClip();
        // Every clip except the current one is handed to the player again; the list holds the
        // boxed index, so contains matches it.
        prepareClips(Arrays.asList(currentClipIndex));
        player.stop();
        // The change flag is taken before the host clip's bounds are copied over, because after
        // the copy they would always match.
        boolean isClipChanged = timelineClip.getStartTime() != getCurrentClip().getStartTime() ||
                timelineClip.getEndTime() != getCurrentClip().getEndTime();
        timelineClip.setStartTime(getCurrentClip().getStartTime());
        timelineClip.setEndTime(getCurrentClip().getEndTime());
        // A rejected trim returns here, before any seek or view update.
        if (applyTrimRange(currentClipIndex, getCurrentClip().getTrimStart(), getCurrentClip().getTrimEnd())) {
            return;
        }
        if (isClipChanged) {
            timelineClip.resetLayout();
        }
        // Clamps to 10 below the clip's duration and to no less than 0. With a 5,000,000 duration,
        // 6,000,000 becomes 4,999,990 and -5 becomes 0; a duration under 10 always gives 0.
        timeLeft = Math.max(0, Math.min(timeLeft, timelineClip.getDuration() - 10));
        // The seek is made in timeline time, so the clip's timeline start is added to the in-clip
        // offset.
        long seekPosition = timeLeft + clipManager.getClipStartTime(currentClipIndex);
        seekPlayer(seekPosition, true, true);
        view.setClipProgress(currentClipIndex, timeLeft);
        view.setTimeText(TimeFormatUtils.formatPreciseTime(seekPosition));
        view.setTotalDuration(clipManager.getTotalDuration());
        onClipChanged();
        final RecyclerView recyclerView = AppClipManager.getInstance(context).getRecyclerView();
        if (recyclerView != null) {
            try {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so refreshLayout runs on the next
                        // layout pass only.
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        view.refreshLayout();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        view.setTotalDuration(clipManager.getTotalDuration());
    }

    void seekToScaledTime(long timeLeft) {
        view.setTimelinePosition((long)(timeLeft / timelineClip.getSpeed()), true);
    }

    void selectClipAt(int idx) {
        if (host != null) {
            host.setPlayState(idx);
            view.setClipProgress(idx, 0);
        }
    }

    void seekPlayer(long position, boolean invalidate, boolean lockPosition) {
        if (host != null) {
            host.seekPlayer(position, invalidate, lockPosition);
        }
    }

    void showSpeedToast(float speed) {
        String string;
        // A speed of exactly 1.0 uses the plain message; any other speed appends the speed with
        // one decimal, so 2.0 adds "(2.0x)".
        if (speed == 1.0f) {
            string = view.getLocalizedResources().getString(R.string.video_duration_is_least_than_1s);
        } else {
            string = String.format(view.getLocalizedResources().getString(R.string.video_duration_is_least_than_xs), 1.0f) + String.format("(%.1fx)", speed);
        }
        AppUtils.showToast(context, (CharSequence) string);
    }

    /**
     * Clips whose index is in result are skipped. Every other clip is sent to the player again
     * even when its source file is missing, which is only logged. The player then seeks to 0.
     */
    void prepareClips(List<Integer> result) {
        player.pause();
        for (int i = 0; i < clipManager.size(); i++) {
            VideoClip2 clip = clipManager.getClip(i);
            if (!result.contains(i)) {
                if (!FileUtils.fileExists( clip.getSource().getPath() )) {
                    AppLogger.logError("BaseCutDelegate", "File " + clip.getSource().getPath() + " does not exist!" );
                }
                this.player.updateClipAt(clip, i);
            }
        }
        player.seekTo(0L);
    }

    /**
     * Sends the start or end cut relative to the clip's start: a clip starting at 1,000,000 with a
     * cut start of 3,000,000 shows 2,000,000.
     */
    void notifyTrimChanged(boolean isStart) {
        long cutTime;
        TimelineView cutView = view;
        long clipStartTime = timelineClip.getStartTime();
        long cutStartTime = currentCutStartTime;
        if (isStart) {
            cutTime = cutStartTime;
        } else {
            cutTime = currentCutEndTime;
        }
        cutView.setCutTime(isStart, cutTime - clipStartTime);
    }

    /**
     * The position is relative to the clip; the time text adds the clip's timeline start to show
     * an absolute time.
     */
    protected void updateClipProgress(int index, long position) {
        player.updateClipPosition(index, position, false);
        view.setClipProgress(index, position);
        view.setTimeText(TimeFormatUtils.formatPreciseTime(clipManager.getClipStartTime(index) + position));
    }

    void updateCurrentIndex() {
        currentClipIndex = clipManager.indexOf(timelineClip);
    }

    void refreshClip(int idx) {
        VideoClip2 clip = clipManager.getClip(idx);
        if (clip != null) {
            player.setClipDuration(idx, clip.getDurationUs());
        }
    }

    VideoClip2 getCurrentClip() {
        // The host's clip is the source that seekToPosition copies bounds and trim points from.
        return host.getMediaClip();
    }

    void seekPlayerTime(long position, boolean invalidate, boolean lockPosition) {
        // Divides by the speed in the same way as seekTimeline, then hands the position to the
        // host; without a host nothing is sought.
        long scaledPosition = (long) (position / timelineClip.getSpeed());
        if (host != null) {
            host.seekPlayer(scaledPosition, invalidate, lockPosition);
        }
    }

    public void onReset() {

    }

}
