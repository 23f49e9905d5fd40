/*
 * Presents the trim screen for one clip and holds one of three delegates chosen by operation type:
 * 0 VideoTrimDelegate, 1 VideoCutDelegate, 2 VideoSplitDelegate. Gestures such as handle drags,
 * arrow seeks, play toggles and mode switches are forwarded to the current delegate. The presenter
 * in turn acts as the delegate's host, giving it the player, the view, copies of audio settings
 * and a snapshot of the clip. startSeeking and startProgressSeeking set a shared seeking flag,
 * which the cut delegate reads to ignore player progress; the flag is cleared 500 ms after a drag
 * ends. The snapshot, operation type and seek position are kept across recreation through the
 * saved-state bundle.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.AudioSettings;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.view.TimelineView;
import com.jalralin.utils.ClickDebouncer;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoCutPresenter extends SingleClipEditPresenter<TimelineView> implements PresenterContract2 {
    /**
     * Clip that a delegate hands back through setCurrentClip; the cut delegate stores its tail
     * copy here.
     */
    private MediaClip currentClip;
    /**
     * Snapshot from copyClipInfo taken on a fresh create; saved as JSON and read back in
     * onRestoreInstanceState.
     */
    private VideoClip2 currentVideoClip;
    /**
     * Copies of the audio settings of the edited clip and of the clip before it, the latter null
     * when getClip returns none; exposed through getTrackManager and getPlayerController.
     */
    private AudioSettings currentTrack;
    private AudioSettings previousTrack;
    private boolean isSeeking;
    private BaseCutDelegate cutDelegate;
    /**
     * Seek target in µs relative to the clip's timeline offset; -1 until it is set.
     */
    private long seekPositionUs;
    private long initialPositionUs;
    private int operationType;
    private Handler handler;
    private ClickDebouncer delayedRunner;
    /**
     * Last progress set by seekByDirection; reset to -1 500 ms after each such call.
     */
    private float currentProgress;
    /**
     * Reused list: it is cleared on every getProgressMarkers call, so a reference held by a caller
     * changes too.
     */
    private List<Float> progressMarkers;

    private void updateTracks() {
        int index = this.editingClipIndex - 1;
        VideoClip2 videoClip = this.clipManager.getClip(index);
        this.currentTrack = this.clip.getAudioSettings().copy();
        this.previousTrack = videoClip != null ? videoClip.getAudioSettings().copy() : null;
    }

    @Override
    public AudioSettings getPlayerController() {
        return this.previousTrack;
    }

    @Override
    public MediaClip getCurrentClip() {
        return this.currentClip;
    }

    public VideoCutPresenter(@NonNull TimelineView view) {
        super(view);
        this.isSeeking = false;
        this.seekPositionUs = -1;
        this.initialPositionUs = -1;
        this.operationType = 0;
        this.handler = new Handler(Looper.getMainLooper());
        this.currentProgress = 0.0f;
        this.progressMarkers = new ArrayList<>();
    }

    @Override
    public String getTag() {
        return "VideoCutPresenter";
    }

    /**
     * The audio check runs only when the video check returns 0.
     */
    private int getRestoreErrorCode() {
        int code = checkVideoFiles();
        return code != 0 ? code : checkAudioFiles();
    }

    private String getRestoreErrorMessage(int code) {
        return context.getString(R.string.original_video_not_found);
    }

    /**
     * Disposes the debouncer, then stops and detaches the player and returns it to default mode,
     * undoing what onCreate set up.
     */
    @Override
    public void processDestroy() {
        super.processDestroy();
        this.delayedRunner.dispose();
        this.videoPlayer.stop();
        this.videoPlayer.detach();
        this.videoPlayer.setDefaultMode(true);
        this.view.setViewActive(false);
    }

    /**
     * Returns true when a restore error is shown: 6405 gets the restore-failed dialog, and any
     * other nonzero code gets the error dialog with a video or music message. With no error, it
     * returns the result of the delegate's isValid, which may commit the edit. It returns false
     * when there is no delegate.
     */
    @Override
    public boolean hasRestorableWorkspace() {
        int errorCode = getRestoreErrorCode();
        boolean result = true;
        if (errorCode != 0) {
            if (errorCode == 6405) {
                this.view.showRestoreFailedDialog(errorCode, getRestoreErrorMessage(errorCode));
            } else {
                TimelineView timelineView = this.view;
                String message = errorCode == 6403
                        ? context.getString(R.string.original_video_not_found)
                        : context.getString(R.string.original_music_not_found);
                timelineView.showErrorDialog(4114, errorCode, message);
            }
            return true;
        }
        BaseCutDelegate cutDelegate = this.cutDelegate;
        if (cutDelegate == null || !cutDelegate.isValid()) {
            result = false;
        }
        return result;
    }

    /**
     * If getEditingClip returns null, it logs and returns before the delegate, the view or the
     * player is set up.
     */
    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);
        this.itemManager.setSelectable(false);
        this.clip = getEditingClip();
        this.delayedRunner = new ClickDebouncer();
        if (this.clip == null) {
            AppLogger.logError("VideoCutPresenter", "processInitVideoTrim failed: mediaClip == null");
            return;
        }
        // On a fresh start the clip is snapshotted, the audio settings are copied, and the
        // bundle's player position is made relative to the clip's timeline offset; an initial
        // position of 0 becomes 100. On recreation these values come from the saved bundle
        // instead.
        if (savedInstanceState == null) {
            this.currentVideoClip = this.clip.copyClipInfo();
            updateTracks();
            long playerCurrentTime = bundle != null ? bundle.getLong("Key.Player.Current.Position", -1) : -1;
            this.seekPositionUs = playerCurrentTime - this.clip.getTimelineOffset();
            this.initialPositionUs = this.seekPositionUs;
            if (this.initialPositionUs == 0) {
                this.initialPositionUs = 100L;
            }
        }
        this.view.setMediaClip(this.clip);
        this.view.setPlaybackState(0);
        this.view.setCutSetting(Preferences.getCutSetting(this.context));
        // The delegate is built before its state is restored, and its state is restored before
        // onSelectChanged builds the preview.
        this.cutDelegate = createCutDelegate(this.operationType, true);
        this.view.selectOperationTab(this.operationType);
        this.view.setClipSpeed(this.clip.getSpeed());
        this.view.setOperationType(this.operationType);
        BaseCutDelegate delegate = this.cutDelegate;
        if (delegate != null) {
            if (savedInstanceState != null) {
                delegate.restoreState(savedInstanceState);
            }
            this.cutDelegate.onSelectChanged();
        }
        this.videoPlayer.prepareForEdit();
        this.videoPlayer.setDefaultMode(false);
        // The screen hears the player's state and the clip's positions in the editor's place.
        this.videoPlayer.attach(this, this);
        long seekPosition = this.videoPlayer.getCurrentPosition() - this.clipManager.getClipStartTime(this.editingClipIndex);
        long splitPoint = this.clipManager.getClipEndTime(this.editingClipIndex);
        // 1,000,000 / 15 = 66,666 µs and 1,000,000 / 20 = 50,000 µs (integer division): a position
        // within 66,666 µs of the bound is moved 50,000 µs back.
        seekPosition = seekPosition + (TimeUnit.SECONDS.toMicros(1L) / 15) > splitPoint
                ? seekPosition - (TimeUnit.SECONDS.toMicros(1L) / 20)
                : seekPosition;
        seekPlayer(seekPosition, true, true);
        this.view.setViewActive(true);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        BaseCutDelegate delegate = this.cutDelegate;
        if (delegate != null) {
            delegate.saveState(bundle);
        }
        // A Gson failure is printed and skipped, and the snapshot is then absent from the bundle.
        if (this.currentVideoClip != null) {
            try {
                bundle.putString("mStoreClipInfo", new Gson().toJson(this.currentVideoClip));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The operation type is read from the view, not from the field.
        bundle.putInt("mStoreOperationType", this.view.getOperationType());
        bundle.putLong("mSpecifiedSeekPositionUs", this.seekPositionUs);
    }

    @Override
    public void setDuration(long j) {
        this.seekPositionUs = j;
    }

    @Override
    public VideoClip2 getMediaClip() {
        return this.currentVideoClip;
    }

    @Override
    public void replayFromStart() {
        BaseCutDelegate delegate = this.cutDelegate;
        if (delegate != null) {
            delegate.startPlayback();
        }
    }

    /**
     * Forwards a progress ratio to the delegate's setSpeed, which maps it to a seek position.
     */
    public void setCutFraction(float fraction) {
        BaseCutDelegate delegate = this.cutDelegate;
        if (delegate != null) {
            delegate.setSpeed(fraction);
        }
    }

    public void setCurrentProgress(float progress) {
        this.currentProgress = progress;
    }

    @Override
    public void togglePlay() {
        BaseCutDelegate cutDelegate = this.cutDelegate;
        if (cutDelegate != null) {
            cutDelegate.togglePlayback();
        }
    }

    @Override
    public AudioSettings getTrackManager() {
        return this.currentTrack;
    }

    /**
     * Selecting the current type does nothing. Any other type gets a fresh delegate (initial
     * false) and its preview rebuilt; an unknown type leaves the delegate null, and forwards that
     * check for null then do nothing.
     */
    public void setOperationType(int operationType) {
        if (this.operationType != operationType) {
            this.operationType = operationType;
            this.cutDelegate = createCutDelegate(operationType, false);
            BaseCutDelegate cutDelegate = this.cutDelegate;
            if (cutDelegate != null) {
                cutDelegate.onSelectChanged();
            }
        }
    }

    /**
     * Has the delegate seek to the player's position, then removes the trim fragment 200 ms later
     * on the main handler; always returns true.
     */
    public boolean onCloseCut() {
        BaseCutDelegate cutDelegate = this.cutDelegate;
        if (cutDelegate != null) {
            cutDelegate.seekToPosition(this.videoPlayer.getCurrentPosition());
        }
        this.mainHandler.postDelayed(() -> {
            this.view.removeFragment(VideoTrimFragment.class);
        }, 200L);
        return true;
    }

    @Override
    public MediaClip getClipInfo() {
        return this.clip;
    }

    public void clearSelection() {
        BaseCutDelegate delegate = this.cutDelegate;
        if (delegate != null) {
            delegate.onSelectionCleared();
        }
    }

    public float getCurrentProgress() {
        return this.currentProgress;
    }

    public void completeCut() {
        BaseCutDelegate delegate = this.cutDelegate;
        if (delegate != null) {
            delegate.onCutComplete();
            this.view.setPlaybackState(0);
        }
    }

    @Override
    public boolean isSeeking() {
        return this.isSeeking;
    }

    /**
     * startSeeking pauses everything through pauseAll, and the cut delegate also resets slot 0 to
     * the full clip; startProgressSeeking pauses only the timeline.
     */
    public void startSeeking() {
        this.isSeeking = true;
        BaseCutDelegate delegate = this.cutDelegate;
        if (delegate != null) {
            delegate.pauseAll();
        }
    }

    public void startProgressSeeking() {
        this.isSeeking = true;
        BaseCutDelegate delegate = this.cutDelegate;
        if (delegate != null) {
            delegate.pauseTimeline();
        }
    }

    @Override
    public long getSeekPositionUs() {
        return this.seekPositionUs;
    }

    /**
     * The flag is cleared 500 ms later rather than at once, so progress callbacks that arrive just
     * after the drag are still ignored; the delegate resets immediately.
     */
    public void stopSeeking() {
        this.handler.postDelayed(() -> this.isSeeking = false, 500L);
        BaseCutDelegate delegate = this.cutDelegate;
        if (delegate != null) {
            delegate.onReset();
        }
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return this.videoPlayer;
    }

    /**
     * Collects audio markers that fall inside the edited clip's window, as ratios from 0 to 1 of
     * that window. For track 0 the window end is extended by the trimmed-off tail (end minus cut
     * end, divided by speed); other tracks use the playback duration. Each marker is shifted by
     * the audio clip's start minus its cut start, and kept only when it lies within both the audio
     * clip's cut range and the window. Example: window 10–20 s and a marker at 15 s give 0.5.
     * Exceptions are printed, and whatever was collected is returned.
     */
    public List<Float> getProgressMarkers(int trackIndex) {
        try {
            if (this.clipManager != null) {
                this.progressMarkers.clear();
                VideoClip2 videoClip = this.clipManager.getClip(this.editingClipIndex);
                if (videoClip == null) {
                    return this.progressMarkers;
                }
                long startTime;
                long endTime;
                if (trackIndex == 0) {
                    startTime = this.clipManager.getClipStartTime(this.editingClipIndex);
                    endTime = (long) (this.clipManager.getClipEndTime(this.editingClipIndex)
                            + (videoClip.getEndTime() - videoClip.getCutEndTime()) / videoClip.getSpeed());
                } else {
                    startTime = this.clipManager.getClipStartTime(this.editingClipIndex);
                    endTime = startTime + videoClip.getPlaybackDuration();
                }
                for (AudioClip audioClip : this.audioClipManager.getClips()) {
                    long offset = audioClip.startTime - audioClip.cutStartTime;
                    long readStart = audioClip.cutStartTime + offset;
                    long readEnd = audioClip.cutEndTime + offset;
                    if (readEnd > startTime) {
                        for (Long playerCurrentTime : audioClip.markers) {
                            long byteOffset = playerCurrentTime + offset;
                            if (byteOffset >= readStart && byteOffset <= readEnd && byteOffset >= startTime && byteOffset <= endTime) {
                                this.progressMarkers.add(((float) (byteOffset - startTime)) / ((float) (endTime - startTime)));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.progressMarkers;
    }

    /**
     * Ends a handle drag: the seeking flag is cleared 500 ms later, and the delegate finishes
     * through postRunnable with its seek runnable. When the view's cut mode is 1, the edit control
     * follows isEditable.
     */
    public void updateCutState(boolean isStart) {
        this.handler.postDelayed(() -> this.isSeeking = false, 500L);
        BaseCutDelegate delegate = this.cutDelegate;
        if (delegate != null) {
            delegate.postRunnable(delegate.seekRunnable, isStart);
            if (this.view.getCutMode() == 1) {
                this.view.setEditEnabled(this.cutDelegate.isEditable());
            }
        }
    }

    @Override
    public TimelineView getTimelineView() {
        return this.view;
    }

    /**
     * The delegate receives the position unless the player state is 4.
     */
    @Override
    public void onSeek(long position) {
        super.onSeek(position);
        if (this.videoPlayer.getState() != 4) {
            if (this.cutDelegate != null) {
                this.cutDelegate.updateClipDuration(getClipInfo(), position);
            }
        }
    }

    /**
     * Passes the value as the first argument of updateClipPosition, with offset 0.
     */
    @Override
    public void setPlayState(int playState) {
        this.videoPlayer.updateClipPosition(playState, 0, true);
    }

    /**
     * Returns null for any type other than 0, 1 or 2; both callers check for that.
     */
    private BaseCutDelegate createCutDelegate(int operationType, boolean isRestored) {
        switch (operationType) {
            case 0:
                return new VideoTrimDelegate(this.context, this, isRestored);
            case 1:
                return new VideoCutDelegate(this.context, this, isRestored);
            case 2:
                return new VideoSplitDelegate(this.context, this, isRestored);
            default:
                return null;
        }
    }

    /**
     * Restores the delegate state and the snapshot; an unparsable JSON string is printed and the
     * previous snapshot kept. The operation type and the seek position fall back to -1 when
     * absent.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        BaseCutDelegate delegate = this.cutDelegate;
        if (delegate != null) {
            delegate.restoreState(savedInstanceState);
        }
        String clipInfo = savedInstanceState.getString("mStoreClipInfo");
        if (!TextUtils.isEmpty(clipInfo)) {
            try {
                this.currentVideoClip = (VideoClip2) new Gson().fromJson(clipInfo, VideoClip2.class);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        this.operationType = savedInstanceState.getInt("mStoreOperationType", -1);
        this.seekPositionUs = savedInstanceState.getLong("mSpecifiedSeekPositionUs", -1);
    }

    /**
     * Moves a handle through computeSpeed and returns the ratio it accepted, or the input ratio
     * when there is no delegate. For a non-seek call whose ratio was changed by more than 0.001,
     * the speed toast is scheduled through the debouncer with a 2000 ms delay.
     */
    public float seekTo(double position, boolean fromClipStart, boolean isSeek) {
        float speed = (float) position;
        BaseCutDelegate delegate = this.cutDelegate;
        if (delegate != null) {
            speed = delegate.computeSpeed(position, fromClipStart);
            if (!isSeek && Math.abs(position - ((double) speed)) > 0.001f) {
                this.delayedRunner.runDelayed(2000L, runner -> {
                    BaseCutDelegate current = this.cutDelegate;
                    current.showSpeedToast(current.timelineClip.getSpeed());
                });
            }
        }
        return speed;
    }

    @Override
    public void seekPlayer(long timeUs, boolean ignoreSeek, boolean forceSeek) {
        updateTimeline(timeUs, ignoreSeek, forceSeek);
    }

    @Override
    public void addMediaClip(VideoClip2 videoClip2) {
        this.currentVideoClip = videoClip2;
    }

    @Override
    public void setCurrentClip(MediaClip mediaClip) {
        this.currentClip = mediaClip;
    }

    /**
     * Moves a handle or the split point to an exact time, branching on the view's cut mode.
     */
    public void seekByDirection(long seekTime, int seekDirection, long startOffset, long endOffset) {
        startSeeking();
        MediaClip clip = getClipInfo();
        if (clip == null) {
            return;
        }
        int playState = this.view.getCutMode();
        if (playState == 0) {
            // A seek time equal to exactly 1 s of playback (1,000,000 µs / speed) is moved up by
            // 1,000 µs.
            float minimumSeekTime = TimeUnit.SECONDS.toMicros(1L) / clip.getSpeed();
            if (seekTime == minimumSeekTime) {
                seekTime += 1000;
            }
            // The time becomes a ratio of the source span, scaled by speed. Example: speed 1, a 10
            // s span and a seek time of 2.5 s give 0.25.
            double seekFraction = ((double) seekTime) / ((double) (clip.getEndTime() - clip.getStartTime())) * ((double) clip.getSpeed());
            seekTo(seekFraction, seekDirection == 1, true);
            this.currentProgress = (float) seekFraction;
            this.cutDelegate.onSelectChanged();
            this.view.setProgress((float) seekFraction);
            updateCutState(seekDirection == 1);
            boolean isLeft;
            if (seekDirection == 1) {
                isLeft = true;
            } else {
                isLeft = false;
            }
            this.view.updateCutPosition(isLeft, (long) (seekTime * clip.getSpeed()));

            this.mainHandler.postDelayed(() -> {
                ((TimelineView) this.view).setProgress((float) seekFraction);
            }, 100L);

            this.view.setCutSetting(Preferences.getCutSetting(this.context));
        } else if (playState == 1) {
            // The start handle (direction 1) is capped at endOffset, and the end handle (direction
            // 2) is floored at startOffset.
            long limitedTime = seekTime;
            if (seekDirection == 1 && seekTime > endOffset) {
                limitedTime = endOffset;
            } else if (seekDirection == 2 && seekTime < startOffset) {
                limitedTime = startOffset;
            }

            double seekFraction = ((double) limitedTime) / ((double) (clip.getEndTime() - clip.getStartTime())) * ((double) clip.getSpeed());
            seekTo(seekFraction, seekDirection == 1, true);
            this.currentProgress = (float) seekFraction;
            this.view.setProgress((float) seekFraction);
            if (seekDirection == 1) {
                this.view.setStartProgress((float) seekFraction);
            } else {
                this.view.setEndProgress((float) seekFraction);
            }
            updateCutState(seekDirection == 1);
            seekCutBounds(limitedTime, playState, clip);
            this.mainHandler.postDelayed(() -> {
                ((TimelineView) this.view).setProgress((float) seekFraction);
            }, 100L);
        } else {
            float minimumSeekTime = TimeUnit.SECONDS.toMicros(1L) / clip.getSpeed();
            if (seekTime == minimumSeekTime) {
                seekTime += 1000;
            }
            // In the remaining mode the ratio is taken over the playback duration, and direction 0
            // counts as the start.
            double seekFraction = ((double) seekTime) / ((double) clip.getPlaybackDuration());
            seekTo(seekFraction, seekDirection == 0, true);
            this.currentProgress = (float) seekFraction;
            this.view.setSplitProgress((float) seekFraction);
            this.view.setProgress((float) seekFraction);
            seekCutBounds((long) (seekTime * clip.getSpeed()), playState, clip);
            updateCutState(true);

            this.mainHandler.postDelayed(() -> {
                ((TimelineView) this.view).setProgress((float) seekFraction);
            }, 100L);
        }
        // In every mode, currentProgress is reset to -1 after 500 ms and the edit control follows
        // isEditable.
        this.mainHandler.postDelayed(() -> {
            this.currentProgress = -1.0f;
        }, 500L);
        this.view.setEditEnabled(this.cutDelegate.isEditable());
    }

    /**
     * Moves the timeline to offset, measured from the cut start in mode 2 and from the clip start
     * otherwise. Both flags are true only when offset is at least 50,000 µs and offset + 50,000 µs
     * stays within the timeline duration; near either edge both are false.
     */
    private void seekCutBounds(long offset, int playState, MediaClip clip) {
        long clampedOffset = offset + (TimeUnit.SECONDS.toMicros(1L) / 20);
        long targetTime = playState == 2 ? offset - clip.getCutStartTime() : offset - clip.getStartTime();
        if (offset < TimeUnit.SECONDS.toMicros(1L) / 20 || clampedOffset > clip.getTimelineDuration()) {
            updateTimeline(targetTime, false, false);
        } else {
            updateTimeline(targetTime, true, true);
        }
    }
}
