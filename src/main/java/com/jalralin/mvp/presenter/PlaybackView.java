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
}
