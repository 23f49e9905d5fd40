package com.jalralin.mvp.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.mvp.delegate.ReceiverDelegate;
import com.jalralin.instashot.videoengine.SaveParams;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.VideoEditPresenter2;
import com.jalralin.track.seekbar.TimelineSeekBar;

import java.util.List;

/**
 * View contract for the edit activity driven by VideoEditPresenter2. It covers the timeline, tabs,
 * tracks, playback controls, save and undo state, and prompts. updateMediaUri and seekToPosition
 * take durations in milliseconds. getIntent and isFinishing expose the hosting activity's state.
 */
public interface EditActivityView extends BaseView<VideoEditPresenter2> {
    AppCompatActivity getActivity();

    boolean isFinishing();

    void setTimelineEnabled(boolean enabled);

    void setPlaybackControls(boolean earphoneMode, boolean playing);

    View getPlayerContainer();

    void setTabSelected(int selectTab);

    int getTabCount();

    void updateMediaUri(Uri uri, int storageTarget, int durationMs);

    void setPlaybackSpeed(float multiplier);

    void setEmptyStateVisible(boolean visible);

    void setPlayButtonEnabled(boolean enabled);

    boolean isPlaying();

    void seekToPosition(int position, long durationMs, boolean fromUser);

    void updateTrackVisibility(int trackIndex, ReceiverDelegate delegate, List<Boolean> visibilityList);

    void setItemVisible(int trackIndex, boolean visible, boolean enabled);

    TimelineSeekBar getTimelineSeekBar();

    void hideTimeline();

    void setSelectedTab(int index);

    void setCurrentTime(long time);

    void setTrackHeight(int trackHeight);

    boolean isDraftSaving();

    void showPrompt(boolean error, String message, int duration);

    void setTypeface(Typeface typeface);

    void dismissSaveDialog();

    void setSaveEnabled(boolean enabled);

    int getViewIndex(View view);

    void refreshCurrentTab();

    int getClipCount();

    void updatePosition(long proposedItemStartTime);

    long[] getClipDurations();

    void hideTip();

    Resources getLocalizedResources();

    String getString(int resId);

    void hideAudioSeekBar();

    void setProgressMax(int progressMax);

    void showAdLoading();

    void setTrackVisible(boolean visible);

    void showStartPage();

    void showSaveState(Bundle setupDescriptor);

    void showAudioPanel();

    void setUndoEnabled(boolean enabled);

    void showMediaPath(String path);

    void setRedoEnabled(boolean enabled);

    void refreshPreview();

    void showVideoInfo(VideoFileInfo statisticsInfo);

    void hideEditPanel();

    void showTrackIndex(int selectTrackIndex);

    void refreshTrackLayout();

    void clearSelection();

    void showEmptyState();

    void showEditPanel();

    void hideAudioPanel();

    void showCropView();

    boolean isBackPressedHandled();

    Intent getIntent();

    // ---- menus (VideoMenuPresenter, VideoSecondaryMenuPresenter, MainMenuPresenter) ----

    /**
     * Closes every popup and tip that covers the menus.
     */
    void dismissPopups();

    /**
     * False while the menus cannot open a screen (e.g. a screen is still being closed).
     */
    boolean isReadyForMenu();

    /**
     * Shows the main menu again, with no submenu.
     */
    void resetMenu();

    /**
     * Drops pending delayed UI actions (scrolls, tips) before a screen opens.
     */
    void cancelPendingActions();

    /**
     * Leaves text/sticker item editing (the item menu) without removing the item.
     */
    void hideItemEditing();

    void hideBottomPanel();

    void showMainMenu(boolean show);

    void showSubMenu(boolean show);

    void showMenuBackButton(boolean show);

    void requestRecordAudioPermission();

    void dismissAudioMenu();

    boolean isClipSelected();

    void showSelectClipTip();

    /**
     * The clip selected on the timeline, -1 when none is.
     */
    int getSelectedClipIndex();

    void resetSecondaryMenu();

    void refreshMenu();

    // ---- timeline (clip menu) ----

    void updateCurrentTimeText(String text);

    void updateTotalTimeText(String text);

    /**
     * Scrolls the timeline so the playhead is offsetUs into clip clipIndex.
     */
    void scrollToClip(int clipIndex, long offsetUs, boolean smooth);

    void refreshTimeline();

    void refreshClips();

    void selectClip(int clipIndex);

    void highlightClip(int clipIndex);

    void onClipAdded(int clipIndex, boolean isImage, boolean select);

    /**
     * {clip index, offset in that clip (µs)} of the playhead, where the clip menu splits; null when
     * there is none.
     */
    long[] getSplitPosition();

    /**
     * While locked the timeline ignores scrolls from the user.
     */
    void setTimelineLocked(boolean locked);

    // ---- graphic items (ItemOperationPresenter, GraphicItemPresenter) ----

    /**
     * Redraws the items over the video.
     */
    void requestRender();

    void setFooterVisible(boolean visible);

    void setToolbarEnabled(boolean enabled);

    void resetUi();

    void setTopMargin(int marginDp);

    void updateEmojiState(int emojiCount);

    boolean isEditPanelShowing();

    /**
     * Shows the secondary menu of an item type (4 text, 8 sticker) with one enabled flag per entry.
     */
    void updateSecondaryMenu(int itemType, ReceiverDelegate presenter, List<Boolean> menuStates);

    // ---- editor screen (VideoEditPresenter2) ----

    /**
     * Files of the project are gone: requestCode 4108 for a clip, 4109 for music; errorCode the
     * presenter's check code.
     */
    void showMissingMediaDialog(int requestCode, int errorCode, String message);

    /**
     * The menu shown over the timeline: 2 audio, 4 text, 8 sticker, 32 effect, 128 record; 0 the
     * main menu.
     */
    int getCurrentMenu();

    /**
     * Closes the menus whose bits are set in mask (same values as getCurrentMenu).
     */
    void hideMenus(int mask);

    void showNoSpaceDialog(long neededMb);

    /**
     * The export failed; with report the message offers to send a report.
     */
    void showSaveErrorDialog(boolean report, String message, int errorCode);

    /**
     * A clip could not be opened.
     */
    void showLoadError(int errorCode, String message);

    /**
     * The draft was saved: back to the home screen.
     */
    void showMainScreen();

    void showRetrySave();

    /**
     * Opens the gallery over the editor to add clips; args hold the Key.Current/Append.Clip.Index
     * and Key.Player.Current.Position (null on a new project).
     */
    void showVideoSelection(Bundle args);

    /**
     * The export finished into params.outputPath.
     */
    void showResultPage(SaveParams params);

    // ---- editing timeline (VideoEditPresenter) ----

    void selectClip(int clipIndex, boolean blank, boolean animate);

    void setMenuMode(int mode);

    void invalidateItems();

    void refreshAudioTrack();

    void setItemMenuVisible(boolean visible);

    void setEditBarVisible(boolean visible);

    void setRecordMode(boolean recording);

    long[] getCurrentScrollInfo();

    void setPlaybackPosition(long positionUs);

    void dismissHints();

    void setAudioToolsVisible(boolean visible);

    void setAnimating(boolean animating);

    void setSelectedItem(com.jalralin.graphicproc.graphicsitems.BaseItem item);

    void setTrackControlsEnabled(boolean enabled);

    boolean isVoiceRecording();

    int getTrackType(View host);

    boolean isTimelineEnabled();

    void onTimelineScrolled(int scrollX);

    void scrollToOffset(int offsetPx);

    void updateItemTrimState(boolean init);

    void updateTimelineLayout();

    void updateTrimIndicator(boolean visible, boolean left);

    // ---- audio menu (AudioMenuPresenter); defaults until the editor screen implements them ----

    /**
     * True while the timeline is in item-editing mode (an audio clip selected, its menu shown).
     */
    default boolean isInEditMode() {
        return false;
    }

    default void enterEditMode() {
    }

    /**
     * Shows the audio clip menu (menuType 2) with one enabled flag per AudioSecondaryMenuRv entry.
     */
    default void setMenuStates(int menuType, com.jalralin.mvp.presenter.AudioMenuPresenter presenter, List<Boolean> menuStates) {
    }

    /**
     * False while a screen (the voice-over) must keep the audio clips from being selected or moved.
     */
    default void setTrackEditable(boolean editable) {
    }
}
