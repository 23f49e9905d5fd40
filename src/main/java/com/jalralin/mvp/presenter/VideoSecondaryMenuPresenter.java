/*
 * Handles the clip editing menu of the video editor. onMenuItemClick pauses playback, picks the
 * clip (the selected one, or the one under the playhead) and either opens an editing screen or
 * changes the clip list in place. Screens are opened by posting a sticky FragmentLaunchParams on
 * the event bus, with a bundle that holds the clip index and the player position. Split, copy and
 * delete update mediaClipManager and videoPlayer in turn so their clip indexes stay aligned. They
 * then update the timeline, the time texts and the clip strip, with a timeline refresh posted 100
 * ms later. updateMenuStates builds the enable flags for the menu entries.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.baseutils.utils.ElapsedTimer;
import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.mvp.delegate.ReceiverDelegate;
import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.instashot.common.FixedTimeToPxDiff;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.video.ImageTrimFragment;
import com.jalralin.instashot.fragment.video.VideoCropFragment;
import com.jalralin.instashot.fragment.video.VideoRotateFragment;
import com.jalralin.instashot.fragment.video.VideoSortFragment;
import com.jalralin.instashot.fragment.video.VideoSpeedFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.jalralin.instashot.fragment.video.VideoVolumeFragment;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.mvp.view.EditActivityView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.TimeFormatUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoSecondaryMenuPresenter extends ReceiverDelegate<EditActivityView, PlaybackView> {
    /**
     * Enable flags for the menu entries. The list is filled with nine true values on first use and
     * is then reused and returned by every call.
     */
    private List<Boolean> menuStates = new ArrayList();
    /**
     * Held here as well as in the superclass and used for the timeline position, clip selection
     * and empty-state updates.
     */
    private final PlaybackView playbackView;
    /**
     * Notified of both halves of every split in splitClip.
     */
    private final FixedTimeToPxDiff timeDiffCalculator;

    public VideoSecondaryMenuPresenter(@NonNull Context context,
                                       @NonNull EditActivityView editActivityView,
                                       @NonNull PlaybackView playbackView) {
        super(context, editActivityView, playbackView);
        this.playbackView = playbackView;
        this.timeDiffCalculator = new FixedTimeToPxDiff(context);
    }

    /**
     * True when there is no player or it is playing; crop, speed and copy then do nothing.
     */
    private boolean isPlayerUnavailable() {
        VideoPlayer player = videoPlayer;
        return player == null || player.isStarted();
    }

    /**
     * Returns false when playback is running or no clip is selected, and false for an unknown id
     * after resetting the menu. It returns true for a handled id, and also when handling throws.
     */
    public boolean onMenuItemClick(MenuItem menuItem) {
        view.hideTip();
        if (videoPlayer.isStarted()) {
            return false;
        }
        if (!view.isClipSelected()) {
            view.showSelectClipTip();
            return false;
        }

        boolean isHandled = true;
        Bundle inputData = new Bundle();
        int index = view.getSelectedClipIndex();
        // A -1 selection index falls back to the clip under the current playhead position.
        if (index == -1) {
            index = mediaClipManager.getClipIndex(videoPlayer.getCurrentPosition());
        }
        inputData.putInt("Key.Selected.Clip.Index", index);
        inputData.putLong("Key.Player.Current.Position", videoPlayer.getCurrentPosition());
        try {
            videoPlayer.pause();
            view.dismissPopups();
            switch (menuItem.getMenuId()) {
                case 33:
                    cropClip(inputData);
                    break;
                case 34:
                    rotateClip(inputData);
                    break;
                case 35:
                // Both ids open the trim screen; trimClip picks the image or the video variant.
                case 36:
                    trimClip(inputData);
                    break;
                case 37:
                    splitClip();
                    break;
                case 38:
                    speedClip(inputData);
                    break;
                case 39:
                    copyClip();
                    break;
                case 40:
                    deleteClip();
                    break;
                case 41:
                    MediaClip clip = mediaClipManager.getClip(index);
                    // Clips at 10x speed or faster get a toast instead of the volume screen.
                    if (clip.getSpeed() >= 10.0f) {
                        AppUtils.showToastOnUiThread(view.getActivity(), context.getResources().getString(R.string.speed_exceeding_10x_loss_audio));
                    } else {
                        showVolumeFragment(inputData);
                    }
                    break;
                case 42:
                    sortClips(inputData);
                    break;
                default:
                    view.resetSecondaryMenu();
                    isHandled = false;
                    break;
            }
            return isHandled;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public void showVolumeFragment(Bundle bundle) {
        EventLogger2.logEvent(context, "video_secondary_menu_click", "video_volume");
        // A sticky post stays on the bus, so the fragment still receives the parameters if it
        // subscribes after the post.
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoVolumeFragment.class, bundle, Boolean.valueOf(true)));
    }

    public void cropClip(Bundle bundle) {
        if (isPlayerUnavailable()) {
            return;
        }
        EventLogger2.logEvent(context, "video_secondary_menu_click", "video_crop");
        // Marks the clip as the one being edited and closes any open sort screen before the crop
        // screen opens.
        mediaClipManager.setSelectedClip(mediaClipManager.getClip(view.getSelectedClipIndex()));
        view.removeFragment(VideoSortFragment.class);
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoCropFragment.class, bundle, Boolean.valueOf(true)));
    }

    public void rotateClip(Bundle bundle) {
        EventLogger2.logEvent(context, "video_secondary_menu_click", "video_rotate");
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoRotateFragment.class, bundle, Boolean.valueOf(true)));
    }

    public void sortClips(Bundle bundle) {
        videoPlayer.pause();
        // The sort screen receives the view's selection under a key separate from the clip index.
        bundle.putInt("Key.Selected.Clip.Menu.Index", view.getSelectedClipIndex());
        EventLogger2.logEvent(context, "video_secondary_menu_click", "video_sort");
        mediaClipManager.setSelectedClip(mediaClipManager.getClip(view.getSelectedClipIndex()));
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoSortFragment.class, bundle, Boolean.valueOf(true)));
    }

    public void speedClip(Bundle bundle) {
        if (isPlayerUnavailable()) {
            return;
        }
        EventLogger2.logEvent(context, "video_secondary_menu_click", "video_speed");
        mediaClipManager.setSelectedClip(mediaClipManager.getClip(view.getSelectedClipIndex()));
        view.removeFragment(VideoSortFragment.class);
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoSpeedFragment.class, bundle, Boolean.valueOf(true)));
    }

    public void trimClip(Bundle bundle) {
        // A missing clip is reported to Crashlytics and no screen is opened.
        MediaClip clip = mediaClipManager.getClip(view.getSelectedClipIndex());
        if (clip == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Clip is null"));
            return;
        }
        EventLogger2.logEvent(context, "video_secondary_menu_click", clip.isImage() ? "video_duration" : "video_trim");
        mediaClipManager.setSelectedClip(clip);
        view.removeFragment(VideoSortFragment.class);
        // Image clips open the duration screen and video clips the trim screen; the analytics
        // label follows the same choice.
        Class targetFragment = clip.isImage() ? ImageTrimFragment.class : VideoTrimFragment.class;
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(targetFragment, bundle, Boolean.valueOf(true)));
    }

    public void deleteClip() {
        // The last remaining clip can never be deleted.
        if (mediaClipManager.getClipCount() < 2) {
            AppUtils.showToast(context, context.getString(R.string.delete_video_disable));
            return;
        }

        EventLogger2.logEvent(context, "video_secondary_menu_click", "video_delete");
        int index = view.getSelectedClipIndex();
        long currentPosition = videoPlayer.getCurrentPosition();
        videoPlayer.pause();
        // Project length once the clip is gone, e.g. a total of 8,000,000 µs minus a 5,000,000 µs
        // clip gives 3,000,000 µs.
        long trimmedDuration = mediaClipManager.getTotalDuration() - mediaClipManager.getClip(index).getDuration();
        // When the playhead lies in the part about to disappear, the view moves to the new end
        // first. With the playhead at 6,000,000 µs and a new end of 3,000,000 µs, the time text
        // shows 3 s and the strip scrolls to that offset inside the clip that covers it.
        if (currentPosition >= trimmedDuration) {
            int clipIndex = mediaClipManager.getClipIndex(trimmedDuration);
            view.updateCurrentTimeText(TimeFormatUtils.formatPreciseTime(trimmedDuration));
            long delta = trimmedDuration - mediaClipManager.getClipStartTime(clipIndex);
            view.scrollToClip(clipIndex, delta, false);
        }

        // The clip is removed from the model and from the player at the same index, keeping the
        // two lists aligned.
        mediaClipManager.removeClip(index);
        videoPlayer.removeClip(index);
        playbackView.setSelectedClip(index - 1, index + 1);
        // The timeline refresh runs 100 ms later, after the removal has been applied.
        handler.postDelayed(() -> {
            ((EditActivityView) view).refreshTimeline();
        }, 100L);

        // When the first clip is removed, the new first clip sets the project ratio.
        if (index == 0) {
            mediaClipManager.setRatio((float) mediaClipManager.getClip(0).getRatio());
        }

        // The playhead stays where it was unless that is past the new end, in which case it is
        // clamped to the end.
        if (currentPosition <= mediaClipManager.getTotalDuration()) {
            playbackView.updateTimeline(currentPosition, false, true);
        } else {
            playbackView.updateTimeline(mediaClipManager.getTotalDuration(), false, true);
        }

        view.updateTotalTimeText(TimeFormatUtils.formatPreciseTime(mediaClipManager.getTotalDuration()));
        view.refreshClips();
        playbackView.showEmptyState();
    }

    /**
     * Inserts a clone just after the selected clip and selects it. It stops silently when the clip
     * or the clone is missing, or when the player is missing or playing.
     */
    public void copyClip() {
        EventLogger2.logEvent(context, "video_secondary_menu_click", "video_copy");
        int index = view.getSelectedClipIndex();
        MediaClip clip = mediaClipManager.getClip(index);
        if (clip == null) {
            return;
        }
        MediaClip clone = clip.cloneClip();
        if (clone == null || isPlayerUnavailable()) {
            return;
        }

        videoPlayer.pause();
        // The scroll target is the clip's duration minus its transition length, e.g. a 4,000,000
        // µs clip with a 500,000 µs transition scrolls to 3,500,000 µs.
        long trimStartDelta = clone.getTransition().getDuration();
        view.scrollToClip(index, clone.getDuration() - trimStartDelta, false);
        int newClipIndex = index + 1;
        mediaClipManager.addClip(newClipIndex, clone);

        // Times the insertion; the elapsed time is logged as "addClip time".
        ElapsedTimer.getInstance().start();
        // The clip before the copied one has its properties sent to the player again when its
        // transition is enabled.
        if (index != 0) {
            MediaClip previousClip = mediaClipManager.getClip(index - 1);
            if (previousClip != null && previousClip.getTransition().isEnabled()) {
                videoPlayer.updateClipProperty(index - 1, previousClip.getClipProperty());
            }
        }

        if (clone.getTransition().isEnabled()) {
            videoPlayer.updateClipProperty(index, clone.getClipProperty());
        }

        videoPlayer.addClip(clone, index);
        view.selectClip(newClipIndex);
        view.updateTotalTimeText(TimeFormatUtils.formatPreciseTime(mediaClipManager.getTotalDuration()));
        // 10 µs past the copy's start puts the playhead inside the copy instead of on its boundary
        // with the original.
        long seekPosition = mediaClipManager.getClipPosition(newClipIndex) + 10;
        playbackView.updateTimeline(seekPosition, true, true);
        ElapsedTimer.getInstance().logElapsed("addClip time");
        view.updateCurrentTimeText(TimeFormatUtils.formatPreciseTime(videoPlayer.getCurrentPosition()));
        handler.postDelayed(() -> {
            ((EditActivityView) view).refreshTimeline();
        }, 100L);

        view.onClipAdded(newClipIndex, mediaClipManager.getClip(newClipIndex).isImage(), true);
        view.refreshClips();
        playbackView.showEmptyState();
    }

    /**
     * Splits the selected clip at the playhead into a left part, which keeps the original object,
     * and a right part, which is a clone; a split that would leave less than 1 s on either side is
     * refused.
     */
    public void splitClip() {
        try {
            videoPlayer.pause();
            EventLogger2.logEvent(context, "video_secondary_menu_click", "video_split");
            int index = view.getSelectedClipIndex();
            MediaClip originalClip = mediaClipManager.getClip(index);
            // splitRange[0] is compared with the selected index and splitRange[1] is the offset in
            // timeline µs. If the two indexes differ, the offset becomes 0 and
            // isInvalidSplitPosition rejects it.
            long[] splitRange = view.getSplitPosition();
            if (splitRange == null || originalClip == null) {
                return;
            }
            long selectedDuration = splitRange[1];
            if (splitRange[0] != index) {
                selectedDuration = 0;
            }

            if (isInvalidSplitPosition(selectedDuration, originalClip)) {
                return;
            }

            // The timeline offset is converted to source time using the clip speed. A start of
            // 2,000,000 µs and an offset of 1,500,000 µs at 2x give a split point of 5,000,000 µs
            // in the source.
            long splitPointInOriginalClip =
                    (long) (originalClip.getStartTime() + selectedDuration * originalClip.getSpeed());

            // The clone is taken before the original is trimmed, so rightClip.getEndTime() below
            // is still the original end.
            originalClip.backupState();
            MediaClip rightClip = originalClip.cloneClip();
            originalClip.getTransition().reset();

            // The left part becomes the source range from its start to the split point.
            mediaClipManager.updateClipTime(originalClip, originalClip.getStartTime(), splitPointInOriginalClip, false);
            timeDiffCalculator.onClipSplit(originalClip, index + 1, false);

            int leftClipIndex = index;
            long splitCostTime = mediaClipManager.getTransitionTime(leftClipIndex);
            view.scrollToClip(leftClipIndex, originalClip.getDuration() + splitCostTime, true);

            originalClip.setCutStartTime(originalClip.getStartTime());
            originalClip.setCutEndTime(splitPointInOriginalClip);

            // The clip before the split has its properties sent to the player again when its
            // transition is enabled.
            if (index != 0) {
                MediaClip leftClip = mediaClipManager.getClip(index - 1);
                if (leftClip.getTransition().isEnabled()) {
                    VideoClipProperty leftProperty = leftClip.getClipProperty();
                    videoPlayer.updateClipProperty(index - 1, leftProperty);
                }
            }

            VideoClipProperty originalProperty = originalClip.getClipProperty();
            videoPlayer.updateClipProperty(leftClipIndex, originalProperty);

            int rightClipIndex = index + 1;
            // The right part is added to the model at index+1, trimmed to run from the split point
            // to the original end, and then added to the player at the same index.
            mediaClipManager.addClip(rightClipIndex, rightClip);
            timeDiffCalculator.onClipSplit(rightClip, rightClipIndex, true);
            mediaClipManager.updateClipTime(rightClip, splitPointInOriginalClip, rightClip.getEndTime(), true);
            rightClip.setCutStartTime(splitPointInOriginalClip);
            rightClip.setCutEndTime(rightClip.getEndTime());
            videoPlayer.addClip(rightClip, rightClipIndex);

            playbackView.setSelectedIndexes(Arrays.asList(index - 1, index + 2));

            // Position the right part in timeline
            playbackView.setPlaybackPosition(rightClipIndex, 100L, true, true);
            view.scrollToClip(rightClipIndex, 100L, true);

            // The timeline stays locked until the posted refresh unlocks it 100 ms later.
            view.setTimelineLocked(true);

            // Update total duration
            view.updateTotalTimeText(TimeFormatUtils.formatPreciseTime(mediaClipManager.getTotalDuration()));
            view.selectClip(rightClipIndex);
            view.highlightClip(rightClipIndex);
            view.refreshMenu();
            playbackView.showEmptyState();

            handler.postDelayed(() -> {
                ((EditActivityView) view).refreshTimeline();
                ((EditActivityView) view).setTimelineLocked(false);
            }, 100L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true and shows a toast when either side of splitPosition is shorter than 1 s of
     * timeline time. Integer division by 1,000,000 µs turns each side into whole seconds. A
     * 3,400,000 µs clip split at 900,000 gives 0 and 2 and is refused; split at 1,200,000 it gives
     * 1 and 2 and is allowed.
     */
    public boolean isInvalidSplitPosition(long splitPosition, MediaClip mediaClip) {
        float speed;
        long durationBeforeSplitPoint;
        long durationAfterSplitPoint;
        String text;
        mediaClipManager.getClipPosition(view.getSelectedClipIndex());
        speed = mediaClip.getSpeed();
        long MIN_DURATION_BETWEEN_TWO_CLIPS = TimeUnit.SECONDS.toMicros(1L);
        durationBeforeSplitPoint = splitPosition / MIN_DURATION_BETWEEN_TWO_CLIPS;
        durationAfterSplitPoint = (mediaClip.getDuration() - splitPosition) / MIN_DURATION_BETWEEN_TWO_CLIPS;
        if (durationBeforeSplitPoint >= 1 && durationAfterSplitPoint >= 1) {
            return false;
        }
        // At speed 1.0 a plain message is shown; otherwise the 1 s limit is formatted into the
        // message, followed by the speed, e.g. "(2.0x)".
        text = speed == 1.0f ? view.getLocalizedResources().getString(R.string.video_duration_is_least_than_1s)
                : String.format(view.getLocalizedResources().getString(R.string.video_duration_is_least_than_xs), 1.0f) +
                String.format("(%.1fx)", speed);
        AppUtils.showToast(context, text);
        return true;
    }

    /**
     * Slot 0 follows canMoveOrTrim and slots 1 and 2 its inverse. Slot 4 is false only when there
     * is exactly one clip, and the last slot is true only when there is more than one. The other
     * slots stay true.
     */
    public List<Boolean> updateMenuStates(boolean canMoveOrTrim) {
        int i = 0;
        if (this.menuStates.isEmpty()) {
            while (i < 9) {
                this.menuStates.add(true);
                i++;
            }
        }

        if (this.menuStates.size() > 0) {
            this.menuStates.set(0, canMoveOrTrim);
            this.menuStates.set(this.menuStates.size() - 1, mediaClipManager.getClipCount() > 1);
        }

        if (this.menuStates.size() > 3) {
            this.menuStates.set(1, !canMoveOrTrim);
            this.menuStates.set(2, !canMoveOrTrim);
        }

        if (this.menuStates.size() > 6) {
            this.menuStates.set(4, mediaClipManager.getClipCount() != 1 ? true : false);
        }
        return this.menuStates;
    }
}
