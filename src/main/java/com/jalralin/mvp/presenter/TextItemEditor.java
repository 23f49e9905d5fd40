package com.jalralin.mvp.presenter;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.instashot.videoengine.VideoClip;

/**
 * Playback view plus the clip, time-mapping and selection calls used while editing items.
 */
public interface TextItemEditor extends PlaybackView {
    void setClip(VideoClip clip);
    long updateClipPosition(int clipIndex, long position, boolean updateTime);
    long toGlobalTime(int clipIndex, long position);
    void setSelectedItem(BaseItem item);
    void setEnabled(boolean enabled);
    void release();

    void pause();

    /**
     * Seeks to offsetUs in clip clipIndex (-1: offsetUs is a timeline time).
     */
    void seekToClip(int clipIndex, long offsetUs, boolean seekVideo, boolean changeState);

    void seekToTime(long timeUs, boolean seekVideo, boolean changeState);

    /**
     * The timeline time of offsetUs in clip clipIndex.
     */
    long getTimelinePosition(int clipIndex, long offsetUs);

    /**
     * As getTimelinePosition; with snapToEnd a time within 10 ms of the end becomes the end.
     */
    long getSeekPosition(int clipIndex, long offsetUs, boolean snapToEnd);

    /**
     * The playhead moves to timeUs while the user drags (no seek yet).
     */
    void onSeekPositionChanged(long timeUs);

    /**
     * While seeking, the playback position updates leave the clip times alone.
     */
    void setSeeking(boolean seeking);

    void onAudioDeselected();

    void onItemDeselected();

    void cancelPendingAction();

    void stopVoiceRecord();

    void onTimelineTapped();

    void onDragFinished();

    /**
     * Shows the menu of an audio clip picked on the timeline.
     */
    void openItemEditor(VideoClip clip);

    /**
     * Shows the menu of a text or sticker item picked on the timeline.
     */
    void showItemEditor(BaseItem item);

    /**
     * Leaves only clip clipIndex in the player (to trim it over its whole source).
     */
    void prepareClip(int clipIndex);

    /**
     * Puts every clip back into the player after prepareClip.
     */
    void restoreClip(int clipIndex);

    /**
     * Hands the clips from..to (inclusive) to the player again.
     */
    void updateClipsRange(int from, int to);

    /**
     * Hands the audio clips to the player again.
     */
    void updateAudioClips();
}
