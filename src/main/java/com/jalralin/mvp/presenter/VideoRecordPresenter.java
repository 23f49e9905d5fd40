/*
 * Records voice-overs while the video plays and turns them into audio clips on the project.
 * startRecording checks the position and the overlap limit, registers a snapshot as the current
 * one, mutes the player, starts the recorder on the snapshot's file and plays the video.
 * stopRecording stops both and hands the file to the converter. Its callback then adds the result
 * as an audio clip to the record manager, the audio clip manager and the player, or drops the
 * snapshot. The record manager is a shared instance, cleared on construction and on each exit
 * path; its current snapshot marks the recording in progress.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MusicLoader;
import com.jalralin.instashot.fragment.video.VideoRecordFragment;
import com.jalralin.instashot.record.AudioRecorder;
import com.jalralin.instashot.record.RecordClipManager;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.mvp.view.TimelineView2;
import com.jalralin.track.config.ClipSnapshot;
import com.jalralin.utils.AppUtils;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Video 录音
 */
public class VideoRecordPresenter extends MultipleClipEditPresenter<TimelineView2> {

    /**
     * Null when construction failed in createRecorder.
     */
    private AudioRecorder recorder;
    private RecordClipManager timelineManager;

    private MusicLoader converter;
    /**
     * Timeline start of the last recording and the end read when it stopped; both -1 until set,
     * and saved so the marked range can be redrawn after restore.
     */
    private long startPositionUs = -1;
    private long endPositionUs = -1;
    /**
     * The existing music clip named by the arguments, if any, which is loaded into the record
     * manager on a fresh start.
     */
    private AudioClip recordedClip;

    /**
     * Set once a converted recording long enough to keep has been added.
     */
    private boolean recorderUsed = false;

    public VideoRecordPresenter(@NonNull TimelineView2 view) {
        super(view);
        timelineManager = RecordClipManager.getInstance(context);
        timelineManager.clear();
    }

    @Override
    public String getTag() {
        return "VideoRecordPresenter";
    }

    private void createRecorder() {
        try {
            recorder = new AudioRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(context, "Recording function is not available");
            // Without a recorder the screen is closed, since nothing else here can record.
            view.removeFragment(VideoRecordFragment.class);
        }
    }

    private void stopRecordingIfActive() {
        if (recorder != null && recorder.isRecording())
            stopRecording();
    }

    private void resetPlaybackSpeed() {
        videoPlayer.exitEditMode();
        videoPlayer.setVolume(1.0F);
    }

    /**
     * Despite its name, it only hides the preview when the recorder is busy, and its true result
     * makes startRecording refuse.
     */
    private boolean pauseRecordingIfActive() {
        if (recorder != null && recorder.isBusy()) {
            view.hidePreview();
            return true;
        }
        return false;
    }

    private long getTimelinePositionUs() {
        // The view's trim times are read as [clip index, offset within that clip]: index 2
        // starting at 4,000,000 with offset 500,000 gives 4,500,000. Without them, the player's
        // position is used.
        long[] trimBounds = view.getTrimTimes();
        if (trimBounds != null) {
            int index = (int) trimBounds[0];
            long startTimeUs = clipManager.getClipStartTimeUs(index);
            return startTimeUs + trimBounds[1];
        } else {
            return videoPlayer.getCurrentPosition();
        }
    }


    private MusicLoader.ConvertListener convertCallback = new MusicLoader.ConvertListener() {

        @Override
        public void onStartConvert() {
            view.setPlayControl(true);
        }

        @Override
        public void onFinishConvert(VideoClipInfo sourceClip, int errorId) {
            view.setSpeedEnabled(false);
            view.setPlayControl(false);
            view.setPlayControlAt(false, timelineManager.getRecordCount());
            view.showSpeedPanel();

            // A null result means conversion failed, and the snapshot started by startRecording is
            // removed.
            if (sourceClip != null) {
                ClipSnapshot clip = timelineManager.getCurrentSnapshot();
                AudioClip newClip = createRecordedClip(sourceClip);
                // Recordings under 300,000 are discarded, the same margin startRecording requires
                // before the project end.
                if (newClip.getDuration() >= 3 * 100000) {
                    recorderUsed = true;
                    timelineManager.addAudioClip(newClip);
                    timelineManager.setCurrentDuration((long) sourceClip.getDuration());
                    audioClipManager.addClip(newClip);
                    videoPlayer.addAudioClip(newClip);
                    view.seekToPosition(newClip.getEndTime());
                    // The timeline moves one unit past the new clip's end so the position falls
                    // after it rather than on its last instant.
                    updateTimeline(newClip.getEndTime() + 1, true, true);
                } else {
                    AppLogger.logError(getTag(), "onFinishConvert: duration to short " + newClip.getDuration());
                    timelineManager.removeSnapshot(clip);
                }
            } else {
                AppLogger.logError(getTag(), "onFinishConvert: error");
                ClipSnapshot clip = timelineManager.getCurrentSnapshot();
                if (clip != null)
                    timelineManager.removeSnapshot(clip);
            }


            // Always cleared, so no recording is left marked as in progress whatever the outcome.
            timelineManager.setCurrentSnapshot(null);
        }
    };

    /**
     * Requires a current snapshot, which supplies the title and timeline start; the clip spans the
     * whole converted file at normal volume and speed.
     */
    private AudioClip createRecordedClip(VideoClipInfo sourceClip) {
        ClipSnapshot currentClip = timelineManager.getCurrentSnapshot();
        AudioClip audio = new AudioClip(null);
        audio.title = currentClip.sourceTitle;
        audio.path = sourceClip.getPath();
        audio.startTime = currentClip.startTime;
        audio.duration = (long) sourceClip.getDuration();
        audio.cutStartTime = 0;
        audio.cutEndTime = audio.duration;
        audio.volume = 1.0f;
        audio.speed = 1.0f;
        audio.clipType = 2;
        return audio;
    }

    @Override
    public void processPause() {
        super.processPause();
        // Leaving the screen ends any running recording, which also starts conversion of what was
        // captured.
        stopRecordingIfActive();
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Undoes the attach made in onCreate.
        videoPlayer.detach();

        if (recorder != null) {
            recorder.release();
        }
    }

    @Override
    public boolean hasRestorableWorkspace() {
        // Exiting keeps the recordings: the timeline item is updated to the current clip index and
        // offset, and the record manager is cleared afterwards.
        videoPlayer.pause();
        if (recordedClip != null && timelineManager.getAudioClips().size() == 1) {
            timelineManager.getAudioClips().contains(recordedClip);
        }

        long currentUs = videoPlayer.getCurrentPosition();
        view.removeFragment(VideoRecordFragment.class);

        int index = clipManager.getClipIndex(currentUs);
        long clipStartUs = clipManager.getClipStartTimeUs(index);
        long relativeUs = currentUs - clipStartUs;
        view.updateItemTime(index, relativeUs);

        // After new recordings, the selected audio clip is selected again, or, when none is, the
        // speed index points at the last audio clip.
        if (recorderUsed && timelineManager.getSnapshots().size() > 0) {
            AudioClip firstAudio = audioClipManager.getSelectedClip();
            if (firstAudio != null) {
                audioClipManager.selectClip(firstAudio);
            } else {
                view.setSpeedIndex(audioClipManager.getClipCount() - 1);
            }
        }
        timelineManager.clear();
        return true;
    }

    @Override
    public boolean isPlaybackStopped() {
        // Also counts as stopped while the effect manager is processing.
        return super.isPlaybackStopped() || effectManager.isProcessing();
    }

    public void discardRecording() {
        videoPlayer.pause();
        timelineManager.clear();
        view.removeFragment(VideoRecordFragment.class);
        // Unlike cancelRecording, the audio clip manager is restored as a whole instead of having
        // each recorded clip removed.
        audioClipManager.restoreClips();
        view.hideSpeedPanel();
    }

    public boolean handleBack() {
        videoPlayer.pause();
        // With any recordings present, the user is asked to confirm instead of closing; the back
        // press is always consumed.
        if (timelineManager.getRecordCount() != 0) {
            view.showCancel();
        } else {
            timelineManager.clear();
            videoPlayer.pause();
            view.removeFragment(VideoRecordFragment.class);
        }

        return true;
    }

    public void goToNextStep() {
        if (timelineManager.getRecordCount() != 0)
            view.showTrimPanel();
    }

    public void cancelRecording() {
        videoPlayer.pause();

        // Recorded clips leave both the player and the audio clip manager before the record
        // manager is cleared, because clearing it loses the list.
        removeAllRecordedClips();
        if (recordedClip != null) {
            view.hideTrimPanel();
        }
        view.removeFragment(VideoRecordFragment.class);
    }

    private void removeAllRecordedClips() {
        List<AudioClip> cache = timelineManager.getAudioClips();
        for (AudioClip clip : cache) {
            videoPlayer.removeAudioClip(clip);
            audioClipManager.removeClip(clip);
        }
        timelineManager.clear();
    }

    /**
     * Deletes the recording under the playhead, or does nothing when there is none.
     */
    public void deleteClipAtPosition() {
        ClipSnapshot clip = timelineManager.findSnapshot(videoPlayer.getCurrentPosition());
        if (clip == null)
            return;

        if (audioClipManager.getSelectedClip() != null) {
            view.setSpeedIndex(audioClipManager.getClipCount() - 1);
        }

        videoPlayer.pause();
        // The deleted clip's start is kept so the timeline can be moved there after removal.
        long timelineUs = clip.startTime;
        timelineManager.removeSnapshot(clip);
        AudioClip audio = timelineManager.getAudioClip(clip);
        if (audio != null) {
            videoPlayer.removeAudioClip(audio);

            int index = clipManager.getClipIndex(timelineUs);
            long clipStartUs = clipManager.getClipStartTimeUs(index);
            long relativeUs = timelineUs - clipStartUs;
            updateTimeline(timelineUs, true, true);
            view.updateItemTime(index, relativeUs);
            // -1 is the same unset value the start and end fields use, so both markers are
            // cleared.
            view.setTrimPosition(-1);
            view.seekToPosition(-1);
            audioClipManager.removeClip(audio);
            timelineManager.removeAudioClip(audio);
        }
        view.showSpeedPanel();
        view.setPlayControlAt(false, timelineManager.getRecordCount());
        updateRecordState();
    }

    @Override
    public void onRectChanged(int action, int index, int outPoint, int inPoint) {
        super.onRectChanged(action, index, outPoint, inPoint);
        // Action 3 disables trimming, action 2 refreshes the trim state, and action 4 also ends
        // any running recording first.
        if (action == 3) {
            view.setTrimEnabled(false);
        } else if (action == 2) {
            updateRecordState();
        } else if (action == 4) {
            stopRecordingIfActive();
            updateRecordState();
        }
    }

    public int getSelectedMusicIndex() {
        if (view.getArguments() != null)
            return view.getArguments().getInt("Key.Selected.Music.Index", -1);
        return -1;
    }

    /**
     * A recording may start only where the record manager allows it and fewer than 3 audio clips
     * overlap the position.
     */
    public boolean canAddRecording() {
        long currentPosition = videoPlayer.getCurrentPosition();

        if (!timelineManager.canAddAt(currentPosition, false))
            return false;

        List<AudioClip> list = AudioClipManager.getInstance(context).getClipsAt(currentPosition);
        return list.size() < 3;
    }

    public boolean isRecording() {
        return (recorder != null && recorder.isRecording());
    }

    /**
     * Replaces the recorder with a new one; if creating it fails, the screen is closed.
     */
    public void resetRecorder() {
        if (recorder != null) {
            recorder.release();
        }

        try {
            recorder = new AudioRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            view.removeFragment(VideoRecordFragment.class);
        }
    }

    public boolean startRecording() {
        if (isPlayerIdle())
            return false;

        if (pauseRecordingIfActive())
            return false;

        startPositionUs = videoPlayer.getCurrentPosition();

        long currentPosition = videoPlayer.getCurrentPosition();
        ClipSnapshot clip = null;
        // A snapshot is made only outside player state 4 and with more than 300,000 left: total
        // 10,000,000 at position 9,800,000 leaves 200,000, so no snapshot and the "can't add"
        // message shows.
        if (videoPlayer.getState() != 4
                && clipManager.getTotalDurationUs() - currentPosition > 300000) {
            List<AudioClip> list = audioClipManager.getClipsAt(currentPosition);
            if (list.size() >= 3) {
                boolean overlapped = false;
                for (AudioClip audio : list) {
                    // Any overlapping clip starting at or after the position picks the "can not
                    // add new item" message; otherwise the limit-of-3 message shows.
                    if (audio.getStartTime() >= currentPosition) {
                        overlapped = true;
                        break;
                    }
                }

                if (overlapped) {
                    AppUtils.showToast(context,
                            String.format(context.getResources().getString(R.string.can_not_add_new_item), "1.0"));
                } else {
                    AppUtils.showToast(context, String.format(context.getResources().getString(R.string.exceed_the_max_numbers), "3"));
                }

                return false;
            }

            if (!timelineManager.canAddAt(currentPosition, true)) {
                AppUtils.showToast(context, context.getResources().getString(R.string.can_not_add_item));
                return false;
            } else
                clip = timelineManager.createSnapshot(currentPosition);
        }

        if (clip == null) {
            AppUtils.showToast(context, context.getResources().getString(R.string.can_not_add_item));
            return false;
        }

        view.setPlayControlAt(true, timelineManager.getRecordCount());
        // The snapshot becomes current before recording starts, because stopRecording and the
        // convert callback read it back.
        timelineManager.setCurrentSnapshot(clip);
        timelineManager.addSnapshot(clip);

        // The video plays muted under the recording so its sound is not captured;
        // resetPlaybackSpeed reverses this.
        stopAndMute();
        recorder.start(clip.sourcePath);
        videoPlayer.start();
        view.setTrimPosition(startPositionUs);
        return true;
    }

    private void stopAndMute() {
        videoPlayer.enterEditMode();
        videoPlayer.setVolume(0.0f);
    }

    public void stopRecording() {
        view.setPlayControl(true);
        view.setSpeedEnabled(false);
        try {
            videoPlayer.pause();
            recorder.stop();
            resetPlaybackSpeed();
            // The end is read after the recorder stops; the converted clip arrives later in
            // convertCallback, which also resets the play control.
            endPositionUs = getTimelinePositionUs();
            converter.convert(this.context, 2, timelineManager.getCurrentSnapshot().sourcePath, convertCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, the play control state set at the top is reverted, the player is
            // unmuted and the unfinished snapshot is dropped.
            view.setPlayControl(false);
            resetPlaybackSpeed();
            ClipSnapshot clip = timelineManager.getCurrentSnapshot();
            if (clip != null)
                timelineManager.removeSnapshot(clip);
            timelineManager.setCurrentSnapshot(null);
        }
    }

    public void updateRecordState() {
        long currentPosition = videoPlayer.getCurrentPosition();
        ClipSnapshot clip = timelineManager.findSnapshot(currentPosition);
        // Trimming is offered only on an existing recording, where no new one could start, and
        // while the player is paused.
        view.setTrimEnabled(clip != null && !canAddRecording() && !videoPlayer.isPlaying());
    }

    @Override
    public void onSeek(long currentUs) {
        super.onSeek(currentUs);
        if (isRecording()) {
            // While recording, the view's end marker follows playback.
            view.seekToPosition(currentUs);
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        createRecorder();
        converter = new MusicLoader();

        videoPlayer.pause();
        // The screen hears the player's state and positions in the editor's place.
        videoPlayer.attach(this, this);
        view.setPlayControlAt(false, timelineManager.getRecordCount());

        // The selected music clip is loaded only on a fresh start.
        if (savedInstanceState == null) {
            addSelectedMusicClip();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mStartPositionUs", startPositionUs);
        outState.putLong("mEndPositionUs", endPositionUs);
        outState.putBoolean("mIsRecorderUsed", recorderUsed);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        startPositionUs = savedState.getLong("mStartPositionUs", -1);
        endPositionUs = savedState.getLong("mEndPositionUs", -1);
        recorderUsed = savedState.getBoolean("mIsRecorderUsed", false);
        // The recorded range is redrawn only when both ends were set.
        if (startPositionUs != -1 && endPositionUs != -1) {
            view.setTrimPosition(startPositionUs);
            view.seekToPosition(endPositionUs);
        }
    }

    private void addSelectedMusicClip() {
        int index = getSelectedMusicIndex();
        recordedClip = audioClipManager.getClip(index);

        if (recordedClip == null) {
            return;
        }

        ClipSnapshot clip = new ClipSnapshot(recordedClip);
        timelineManager.setCurrentSnapshot(clip);
        timelineManager.addSnapshot(clip);
        timelineManager.addAudioClip(recordedClip);
        updateRecordState();
        // Its start is converted to a clip index and offset: 6,200,000 in a clip starting at
        // 6,000,000 gives 200,000.
        long timelineUs = recordedClip.getStartTime();
        int index2 = clipManager.getClipIndex(timelineUs);
        long clipStartUs = clipManager.getClipStartTimeUs(index2);
        long relativeUs = timelineUs - clipStartUs;
        // The timeline item is updated later on the main handler, while the player seeks
        // immediately.
        mainHandler.post(() -> ((TimelineView2)view).updateItemTime(index2, relativeUs));
        setPlaybackPosition(index2, relativeUs, true, true);
    }
}
