package com.jalralin.mvp.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.mvp.delegate.ReceiverDelegate;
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
}
