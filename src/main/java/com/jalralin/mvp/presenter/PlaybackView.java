package com.jalralin.mvp.presenter;

import java.util.List;

/**
 * Callbacks a playback screen implements. Positions and times are long timeline values.
 */
public interface PlaybackView {
    void setProgress(long time);
    void updateTimeline(long time, boolean fast, boolean forceSeek);
    void refreshTimeline();
    void updatePlayButton();
    void setPlaybackPosition(int resetOthers, long playbackPosition, boolean applyToPlayer, boolean afterScroll);
    void setSelectedItem(int index);
    void showEditMenu();
    void onClipRemoved(int timelineUpdateFlags);
    void showEmptyState();
    void setSelectedClip(int index, int timelineUpdateFlags);
    void setSelectedIndexes(List<Integer> indexes);
    long getCurrentPosition();
    void showTimeline();
    void refreshUi();
    void onPlaybackCompleted();
    void resetPlayer();

    /**
     * Seeks to offsetUs in clip clipIndex (-1: offsetUs is a timeline time).
     */
    void seekTo(int clipIndex, long offsetUs, boolean seekVideo, boolean changeState);

    /**
     * The audio clips changed: the player and the screen follow.
     */
    void updateClipState();

    /**
     * Selects the audio clip under the playhead (else the first one) after the selected one went.
     */
    void updateSelection();
}
