/*
 * Runs the secondary audio menu of the edit screen. onAudioMenuClick throttles taps, finds the
 * selected audio clip and acts on the menu id. Copy (17), delete (18) and split (19) edit the
 * timeline in place through audioClipManager and audioPlayer, then refresh it with
 * data.updateTimeline. Replace (24) and the volume, fade, mark and trim editors (20–23) open a
 * fragment through a sticky FragmentLaunchParams carrying the clip index. getMenuStates and
 * buildEnabledStates produce one enabled flag per entry of AudioSecondaryMenuRv.MENU_ITEM_IDS, in
 * that array's order. Every click is logged under the name from getMenuActionName.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.ThrottleUtils;
import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.ClipHelper;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.video.AudioSelectionFragment;
import com.jalralin.instashot.fragment.video.EffectWallFragment;
import com.jalralin.instashot.fragment.video.VideoAudioFadeFragment;
import com.jalralin.instashot.fragment.video.VideoAudioMarkFragment;
import com.jalralin.instashot.fragment.video.VideoAudioTrimFragment;
import com.jalralin.instashot.fragment.video.VideoAudioVolumeFragment;
import com.jalralin.instashot.fragment.video.VideoRecordFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.widget.AudioSecondaryMenuRv;
import com.jalralin.mvp.delegate.PresenterDelegate;
import com.jalralin.mvp.view.EditActivityView;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class AudioMenuPresenter extends PresenterDelegate {


    AudioMenuPresenter(@NonNull Context context, @NonNull EditActivityView view, @NonNull PlaybackView data) {
        super(context, view, data);
    }

    /**
     * 复制音频片段
     */
    private void duplicateClip(AudioClip audioClip) {
        // A result of zero or more means the clip already ends at or past the end of the media
        // clips, so a copy could not follow it. For example, an end of 10,000,000 against a total
        // of 10,000,000 gives 0 and is refused.
        long remainAudioDuration = audioClip.getEndTime() - MediaClipManager.getInstance(context).getTotalDuration();
        if (remainAudioDuration >= 0) {
            AppUtils.showToast(context, view.getString(R.string.can_not_add_item));
            return;
        }
        AudioClip newAudioClip = new AudioClip(audioClip);
        // Shifts the copy by the clip's duration plus 1, so it starts just after the original.
        newAudioClip.startTime += newAudioClip.getDuration() + 1;
        // Limit for the copy's end: the timeline's total duration plus the duration of the pixels
        // between the trim handle and the screen centre.
        final long playbackTimePositionInScreenCenter =
                timeHelper.getTotalDuration() + TimelineLayout.pixelsToDuration(TimelineLayout.getScreenCenterX()
                        - TimelineLayout.getTrimHandleWidth());
        // Trims the copy by its overrun. For example, with a limit of 12,000,000 and a copy ending
        // at 12,500,000, cutEndTime drops by 500,000.
        if (newAudioClip.getEndTime() > playbackTimePositionInScreenCenter) {
            newAudioClip.cutEndTime -= newAudioClip.getEndTime() - playbackTimePositionInScreenCenter;
        }
        List<AudioClip> clips = audioClipManager.getClipsAt(newAudioClip.startTime);
        // A null list, or three or more clips already at the copy's start, refuses the copy. The
        // "3" in the toast matches this cap.
        if (clips == null || clips.size() >= 3) {
            AppUtils.showToast(context, String.format(view.getString(R.string.exceed_the_max_numbers), "3"));
            return;
        }
        // Row and column are cleared to -1 before ClipHelper.updateClipLayout places the copy.
        newAudioClip.row = -1;
        newAudioClip.column = -1;
        ClipHelper.updateClipLayout(true, newAudioClip, timeHelper.getTotalDuration());
        // Scroll target: the index of the media clip holding the copy's start, and the offset into
        // it, clamped at 0.
        int mScrollIndex = timeHelper.getClipIndex(newAudioClip.getStartTime());
        long scrollOffset = timeHelper.getClipStartTime(mScrollIndex);
        long item = Math.max(0, newAudioClip.getStartTime() - scrollOffset);
        view.scrollToClip(mScrollIndex, item, false);
        // Adding, selecting and registering the copy with the player is deferred with
        // handler.post, so it runs after the scroll request has been issued.
        handler.post(() -> {
            audioClipManager.addClip(newAudioClip);
            audioClipManager.selectClip(newAudioClip);
            audioPlayer.addAudioClip(newAudioClip);
            ClipHelper.syncToPlayer(audioPlayer, newAudioClip, timeHelper.getTotalDuration());
            data.updateTimeline(newAudioClip.getStartTime(), true, true);
        });
    }

    /**
     * 删除音频片段
     */
    private void deleteClip(AudioClip mCurrentClip2) {
        // The playhead is captured before removal so the timeline can be refreshed at the same
        // time point.
        long currentPlayTime = audioPlayer.getCurrentPosition();
        audioClipManager.removeClip(mCurrentClip2);
        audioPlayer.removeAudioClip(mCurrentClip2);
        data.updateTimeline(currentPlayTime, true, true);
    }

    /**
     * 切分音频
     */
    private void splitClip(AudioClip audioClip) {
        long currentPlayTime = this.audioPlayer.getCurrentPosition();
        // Splitting happens only when the playhead lies inside the clip; otherwise nothing happens
        // and no message is shown.
        if (currentPlayTime < audioClip.getStartTime() || currentPlayTime > audioClip.getEndTime()) {
            return;
        }

        // Both halves must be longer than 1,000,000, which the toast reports as 1.0. For example,
        // a clip starting at 2,000,000 with the playhead at 2,800,000 leaves a left half of
        // 800,000 and is refused.
        if (currentPlayTime - audioClip.startTime <= 1000000.0f
                || audioClip.getEndTime() - currentPlayTime <= 1000000.0f) {
            AppUtils.showToast(context, String.format(context.getString(R.string.clip_is_least_than_xs), 1.0f));
            return;
        }
        // The original trim end is kept because the next line overwrites it, and the right half
        // needs it.
        long oldTrimEnd = audioClip.cutEndTime;
        // Moves the left half's trim end to the playhead's offset into the source. For example,
        // with start 5,000,000, cutStartTime 1,000,000 and playhead 7,000,000, cutEndTime becomes
        // 3,000,000.
        audioClip.cutEndTime = currentPlayTime - audioClip.startTime + audioClip.cutStartTime;
        ClipHelper.updateClipLayout(true, audioClip, timeHelper.getTotalDuration());
        ClipHelper.syncToPlayer(audioPlayer, audioClip, timeHelper.getTotalDuration());
        // The right half starts 1 after the playhead and 1 after the left half's new trim end, and
        // keeps the old trim end. It takes the next column, its cached times are reset to -1, and
        // it becomes the selected clip.
        AudioClip rightClip = new AudioClip(audioClip);
        rightClip.startTime = currentPlayTime + 1;
        rightClip.cutStartTime = audioClip.cutEndTime + 1;
        rightClip.cutEndTime = oldTrimEnd;
        rightClip.column += 1;
        rightClip.cachedStartTime = -1;
        rightClip.cachedEndTime = -1;
        this.audioClipManager.addClip(rightClip);
        audioClipManager.selectClip(rightClip);
        audioPlayer.addAudioClip(rightClip);
        //更新进度条
        data.updateTimeline(currentPlayTime, true, true);

    }

    /**
     * Boxes the varargs ids into a list so that contains can be used on them in
     * buildEnabledStates.
     */
    private List<Integer> toIntegerList(int... MenuItemIds) {
        List<Integer> actions = new ArrayList<>(MenuItemIds.length);
        for (int menuItemId : MenuItemIds) {
            actions.add(menuItemId);
        }
        return actions;
    }

    public void onAudioMenuClick(MenuItem menuItem) {
        // A throttled tap gets id -1, which matches no case. The checks, entering edit mode and
        // the timeline refresh still run, and an empty action name is logged.
        int id = !ThrottleUtils.shouldRun("sclick:button-click") ? -1 : menuItem.getMenuId();
        AudioClip audioClip = audioClipManager.getSelectedClip();

        // Without a selected clip in the manager, the whole click is ignored.
        int index = audioClipManager.indexOf(audioClip);
        if (index == -1) {
            return;
        }
        if (!menuItem.isEnabled()) {
            AppUtils.showToast(context, context.getString(R.string.secondary_audio_menu_disable));
            return;
        }
        Class fragment = null;
        if (!view.isInEditMode()) {
            view.enterEditMode();
        }
        data.refreshTimeline();

        // The bundle tells whichever fragment opens which music clip it edits.
        Bundle bundle = BundleBuilder.create().build();
        bundle.putInt("Key.Selected.Music.Index", index);
        final long time = audioClip.getStartTime();
        // When the playhead is outside the selected clip, the editor cases seek both the player
        // and the view to the clip's start first. position and offset locate that start as a media
        // clip index plus an offset into it.
        boolean outside = audioPlayer.getCurrentPosition() < time
                || audioPlayer.getCurrentPosition() > audioClip.getEndTime();
        int position = timeHelper.getClipIndex(time);
        long offset = time - timeHelper.getClipStartTime(position);
        switch (id) {
            case 24:
                // The clip is looked up again by index, and the fragment opens only if it is still
                // present.
                audioClip = this.audioClipManager.getClip(index);
                if (audioClip != null) {
                    openClipFragment(audioClip, bundle);
                }
                break;
            case 20:
                if (outside) {
                    data.seekTo(position, offset, true, true);
                    this.view.scrollToClip(position, offset, false);
                }
                fragment = VideoAudioVolumeFragment.class;
                break;
            case 17:
                audioClip = this.audioClipManager.getClip(index);
                if (audioClip == null) {
                    return;
                }
                duplicateClip(audioClip);
                data.updateClipState();
                break;
            case 21:
                if (outside) {
                    data.seekTo(position, offset, true, true);
                    this.view.scrollToClip(position, offset, false);
                }
                fragment = VideoAudioFadeFragment.class;
                break;
            case 22:
                if (outside) {
                    data.seekTo(position, offset, true, true);
                    this.view.scrollToClip(position, offset, false);
                }
                fragment = VideoAudioMarkFragment.class;
                break;
            case 18:
                audioClip = this.audioClipManager.getClip(index);
                if (audioClip == null) {
                    return;
                }
                deleteClip(audioClip);
                // When the last audio clip is deleted, the audio menu closes and the main menu
                // returns. Otherwise the selection moves to a remaining clip, which the audio row
                // frames as it frames a tapped one once it has laid out without the deleted clip.
                if (audioClipManager.getClipCount() <= 0) {
                    this.view.showMainMenu(true);
                    this.view.clearSelection();
                    this.view.dismissAudioMenu();
                } else {
                    data.updateSelection();
                    handler.post(() -> audioClipManager.getDataSourceProvider().notifyClipInserted(audioClipManager.getSelectedClip()));
                }
                data.updateClipState();
                break;
            case 19:
                audioClip = this.audioClipManager.getClip(index);
                if (audioClip == null) {
                    return;
                }
                splitClip(audioClip);
                data.updateClipState();
                break;
            case 23:
                if (outside) {
                    data.seekTo(position, offset, true, true);
                    this.view.scrollToClip(position, offset, false);
                }
                fragment = VideoAudioTrimFragment.class;
                break;
        }
        // Logged for every id, including those with no action name.
        EventLogger2.logEvent(context, "audio_menu_click", getMenuActionName(id));
        if (null != fragment) {
            EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(fragment, bundle, true));
        }
    }

    /**
     * Passes 2 and this presenter to setMenuStates, with false for each listed id and true for
     * every other menu entry.
     */
    void disableMenuItems(int... MenuItemIds) {
        ((EditActivityView) this.view).setMenuStates(2, this, buildEnabledStates(MenuItemIds));
    }

    /**
     * Picks the fragment by clipType. Type 2 clears the selection, locks the track and opens
     * recording. Type 1 opens the effect wall with audio tab 2. Other types open audio selection:
     * type 3 sets audio and music tabs to 1, and type 0 uses audio tab 0 when the path contains
     * the sound directory, otherwise audio tab 1 and music tab 0. Any other type leaves the
     * preferences unchanged.
     */
    private void openClipFragment(AudioClip audioClip, Bundle bundle) {
        Class fragment;
        if (audioClip.clipType == 2) {
            audioClipManager.clearSelection();
            this.view.setTrackEditable(false);
            fragment = VideoRecordFragment.class;
        } else if (audioClip.clipType == 1) {
            fragment = EffectWallFragment.class;
            Preferences.setAudioTab(context, 2);
        } else {
            if (audioClip.clipType == 3) {
                Preferences.setAudioTab(context, 1);
                Preferences.setMusicTab(context, 1);
            } else if (audioClip.clipType == 0) {
                if (audioClip.path.contains(AppUtils.getSoundDir(context))) {
                    Preferences.setAudioTab(context, 0);
                } else {
                    Preferences.setAudioTab(context, 1);
                    Preferences.setMusicTab(context, 0);
                }
            }

            fragment = AudioSelectionFragment.class;
        }

        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(fragment, bundle, true, true));
    }

    /**
     * The result lines up index by index with MENU_ITEM_IDS. An entry is false only when its id is
     * among the arguments. Ids missing from MENU_ITEM_IDS have no effect, and duplicates change
     * nothing.
     */
    protected List<Boolean> buildEnabledStates(int... MenuItemIds) {
        List<Integer> allMenus = toIntegerList(AudioSecondaryMenuRv.MENU_ITEM_IDS);
        List<Integer> includeMenus = toIntegerList(MenuItemIds);
        List<Boolean> includeEnableMenu = new ArrayList<>();
        for (int i = 0; i < allMenus.size(); i++) {
            includeEnableMenu.add(!includeMenus.contains(allMenus.get(i)));
        }
        return includeEnableMenu;
    }

    /**
     * Only split (19) is ever disabled here, and only when position lies outside the selected
     * clip. With no selection, every entry is enabled.
     */
    public List<Boolean> getMenuStates(long position) {
        List<Integer> currentMenus = new ArrayList<>();
        int index = audioClipManager.getSelectedIndex();
        if (index != -1) {
            VideoClip audioClip = this.audioClipManager.getClip(index);

            if (audioClip != null && (position < audioClip.startTime || position > audioClip.getEndTime())) {
                currentMenus.add(Integer.valueOf(19));
            }
        }

        // Unboxes the list into an int array to match the varargs of buildEnabledStates.
        int[] disableMenus = new int[currentMenus.size()];
        for (int i = 0; i < currentMenus.size(); i++) {
            disableMenus[i] = currentMenus.get(i);
        }

        return buildEnabledStates(disableMenus);
    }

    /**
     * Ids with no case here, such as 23 or the throttled -1, give an empty string.
     */
    private String getMenuActionName(int id) {
        String action = "";
        switch (id) {
            case 20:
                action = "audio_volume";
                break;
            case 22:
                action = "audio_step";
                break;
            case 21:
                action = "audio_fade";
                break;
            case 17:
                action = "audio_copy";
                break;
            case 19:
                action = "audio_split";
                break;
            case 18:
                action = "audio_delete";
                break;
            case 24:
                action = "audio_replace";
                break;
        }
        return action;
    }
}
