/*
 * Base presenter for screens that edit one clip of the project in isolation. onCreate reads the
 * clip index from the arguments, saves the project position and switches the player into edit mode
 * with update callbacks, tracks and graphic items disabled. startEditing then narrows the player
 * to that clip, offsetting time by the clip's start, and seeks within it. finishEditing and
 * processDestroy undo this in that order, and a second finishEditing call does nothing because the
 * editing flag is cleared by setSelectedItem.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.view.BaseView;
import com.jalralin.utils.AppUtils;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public abstract class SingleClipEditPresenter<V extends BaseView> extends BaseVideoPresenter<V>
    {
        protected MediaClip clip;
        /**
         * Index of the edited clip in the clip manager; -1 when the arguments named none.
         */
        protected int editingClipIndex = -1;
        /**
         * Project time at which the edited clip begins, used to turn project positions into
         * clip-relative ones.
         */
        protected long clipStartUs;
        protected boolean editing;
        /**
         * Project position captured in onCreate before edit mode; -1 until then.
         */
        private long savedPositionUs = -1;
        /**
         * Last clip-relative position seen by onSeek or restored from state; -1 means none, which
         * makes clampRelativeUs fall back to savedPositionUs.
         */
        private long relativeUs = -1;

        SingleClipEditPresenter(@NonNull V view) {
            super(view);
        }

        private int getClipIndexFromBundle(Bundle args) {
            if (args != null)
                return args.getInt("Key.Selected.Clip.Index", -1);
            return -1;
        }

        @Override
        public void onRestoreInstanceState(Bundle savedState) {
            super.onRestoreInstanceState(savedState);
            editingClipIndex = savedState.getInt("mEditingClipIndex", -1);
            relativeUs = savedState.getLong("mRelativeUs", -1);
        }

        private void updateProgressUi(long currentUs) {
            relativeUs = currentUs;
        }

        @Override
        public void processDestroy() {
            super.processDestroy();
            // Teardown restores everything onCreate disabled; finishEditing is a no-op when a
            // subclass already finished editing.
            view.setEnabledState(true);
            if (videoPlayer != null) {
                videoPlayer.setUpdateEnabled(true);
                finishEditing(editingClipIndex);
                videoPlayer.exitEditMode();
                videoPlayer.setTracksEnabled(true);
            }

            // The 200 ms delay lets the player settle after exiting edit mode before its position
            // is read for the timestamp.
            mainHandler.postDelayed(() -> {
                view.setTimestamp(videoPlayer.getCurrentPosition());
                itemManager.setEnabled(true);
                view.refresh();
            }, 200);
        }

        @Override
        public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
            super.onCreate(intent, args, savedInstanceState);
            editingClipIndex = getClipIndexFromBundle(args);
            // clip and clipStartUs come from the manager using the index, so an index of -1
            // depends on how the manager treats it.
            clip = clipManager.getClip(editingClipIndex);
            clipStartUs = clipManager.getClipStartTimeUs(editingClipIndex);

            savedPositionUs = videoPlayer.getCurrentPosition();
            // The editor hears no positions of the clip alone, which are not the project's.
            videoPlayer.setUpdateEnabled(false);
            videoPlayer.enterEditMode();
            videoPlayer.setTracksEnabled(false);
            itemManager.setEnabled(false);
            view.refresh();

            AppLogger.logError("SingleClipEditPresenter", "clipSize=" + clipManager.getClipCount() + ", editedClipIndex=" + editingClipIndex);

            view.setEnabledState(false);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("mEditingClipIndex", editingClipIndex);
            outState.putLong("mRelativeUs", relativeUs);
        }

        protected void onClipRemoved(int oldIndex) {
            // The player's clock is shifted by the clip's start so project times map onto the lone
            // clip; reloadClips resets this offset to 0.
            videoPlayer.setTimeOffset(clipStartUs);
            removeOtherClips(oldIndex);
        }

        MediaClip getEditingClip() {
            return clip;
        }

        public int startProgressUpdate() {
            return editingClipIndex;
        }

        public MediaClip stopProgressUpdate() {
            return clip;
        }

        /**
         * The clip being edited; null when the arguments named no clip.
         */
        MediaClip getCurrentClip() {
            return clip;
        }

        /**
         * Converts the project position to a clip-relative one before the player is narrowed:
         * project 7,400,000 with clipStartUs 5,000,000 gives 2,400,000, and a position before the
         * clip clamps to 0.
         */
        void startEditing(int oldIndex) {
            editing = true;
            long relativeUs = Math.max(0, videoPlayer.getCurrentPosition() - clipStartUs);

            videoPlayer.pause();
            onClipRemoved(oldIndex);

            // The player now holds the edited clip at index 0; a restored session seeks to the
            // base class's restored position instead of the computed one.
            setPlaybackPosition(0, hasSavedState ? restorePositionUs : relativeUs, true, true);
        }

        /**
         * Picks a clip-relative position kept clear of transition overlaps. Example: duration
         * 5,000,000 and own transition 1,000,000 give an upper limit of 4,500,000; an enabled
         * left-neighbour transition of 600,000 gives a lower limit of 300,000; a position of
         * 100,000 becomes 300,000. The own transition is halved whether or not it is enabled.
         */
        long clampRelativeUs() {
            long result = relativeUs;
            // Only when no seek was recorded is the position recomputed from the saved project
            // position, capped at the clip's duration.
            if (result == -1 && savedPositionUs != -1 && editingClipIndex != -1 && clip != null) {
                long timestampUs = savedPositionUs;
                long relativeUs = toClipTime(editingClipIndex, timestampUs);
                result = Math.min(relativeUs, clip.getDurationUs());
            }

            int firstIndex = clipManager.indexOf(clip);
            MediaClip left = clipManager.getClip(firstIndex - 1);
            long leftMinUs = (left != null && left.getTransition().isEnabled()) ? (left.getTransition().getDurationUs() / 2) : 0;
            // With no clip the upper limit equals the candidate itself, so only the lower limit
            // can move it.
            long rightMinUs = clip != null ? (clip.getDurationUs() - clip.getTransition().getDurationUs() / 2) : result;

            return Math.min(rightMinUs, Math.max(leftMinUs, result));
        }

        public void finishEditing(int firstIndex) {
            if (editing) {
                videoPlayer.pause();
                long relativeUs;
                long currentPosUs = videoPlayer.getCurrentPosition();
                // In player state 4 the clip's playback duration is used as the position;
                // otherwise the player's current position in edit mode is passed on as the offset
                // within clip firstIndex.
                if (videoPlayer.getState() == 4) {
                    relativeUs = clip.getPlaybackDurationUs();
                } else {
                    relativeUs = currentPosUs;
                }

                // Must run before the seek: setSelectedItem is what clears the editing flag.
                setSelectedItem(firstIndex);
                setPlaybackPosition(firstIndex, relativeUs, true, true);
                videoPlayer.exitEditMode();
                videoPlayer.setTracksEnabled(true);
            }
        }

        /**
         * Clears the start offset on the clip returned by stopProgressUpdate, which is the edited
         * clip; nothing happens when it is null.
         */
        void resetClipStart() {
            MediaClip clip = stopProgressUpdate();
            if (clip != null) {
                clip.setStartOffsetUs(0);
            }
        }

        @Override
        protected void setSelectedItem(int firstIndex) {
            // Selection changes pass through only while editing, and the first one ends editing.
            if (editing) {
                editing = false;
                super.setSelectedItem(firstIndex);
            }
        }

        @Override
        protected void reloadClips(List<Integer> clipIndexList) {
            super.reloadClips(clipIndexList);
            videoPlayer.setTimeOffset(0);
        }

        void showDurationTooShort(float scale) {
            // Scale 1.0 shows the plain message; scale 2.0 shows the one-second message followed
            // by "(2.0x)".
            String tips = scale == 1.0f ? context.getString(R.string.video_duration_is_least_than_1s) :
                    String.format(context.getString(R.string.video_duration_is_least_than_xs), 1.0F) +
                            String.format("(%.1fx)", scale);
            AppUtils.showToast(context, tips);
        }

        @Override
        public void onSeek(long currentUs) {
            super.onSeek(currentUs);
            // The seek position is kept so it can be saved in the bundle and preferred by
            // clampRelativeUs.
            updateProgressUi(currentUs);
        }
    }
