/*
 * View contract for VideoCutPresenter and its trim, cut and split delegates. The presenter reads
 * selection, progress, scroll, zoom, cut mode and split state from it. It pushes back the current
 * clip, start and end fractions, playhead and indicator progress, time texts, durations and split
 * points. Progress and split positions are floats, and names ending in Us or taking timeUs carry
 * microseconds.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.widget.SplitSegment;
import com.jalralin.mvp.presenter.VideoCutPresenter;

import java.util.List;

public interface TimelineView extends BaseFragmentView<VideoCutPresenter> {

    int getSelectedIndex();

    float getCurrentProgress();

    float getScrollOffset();

    float getZoomLevel();

    void setTimelineEnabled(boolean enabled);

    int getSegmentCount();

    void setDragEnabled(boolean enabled);

    void setCursorIndex(int index);

    void setSelectedSegment(int index);

    void setSegmentPoints(List<Float> points);

    void setCurrentClip(MediaClip clip);

    void setStartFraction(float fraction);

    void setEndFraction(float fraction);

    void setDuration(long duration);

    void setCurrentIndex(int index);

    void setSeekTime(long us);

    void setSplitVisible(boolean visible);

    void setProgress(float progress);

    void clearSelection();

    void updateClip(MediaClip clip);

    void showProgressMarker(int index);

    void setPlaybackState(boolean playing, long position);

    void setSeekPosition(long positionUs, boolean seekCurrent);

    boolean isCutting();

    void setMinScale(float minScale);

    List<Float> getSegmentPoints();

    void setInteractive(boolean interactive);

    List<SplitSegment> getSplitSegments();

    @Override
    void showToast(String text);

    void setScale(float scale);

    // ---- called by VideoCutPresenter and its trim, cut and split delegates ----

    void setViewActive(boolean active);

    void showErrorDialog(int requestCode, int errorCode, String message);

    void showRestoreFailedDialog(int errorCode, String message);

    void setMediaClip(MediaClip clip);

    /**
     * Overload next to setPlaybackState(boolean, long); Java picks the overload by argument types,
     * so a single int argument lands here.
     */
    void setPlaybackState(int state);

    void setCutSetting(int setting);

    void selectOperationTab(int type);

    void setClipSpeed(float speed);

    void setOperationType(int type);

    int getOperationType();

    /** 0 trim, 1 cut, 2 split. */
    int getCutMode();

    void setEditEnabled(boolean enabled);

    void updateCutPosition(boolean isStart, long timeUs);

    float getProgress();

    float getStartProgress();

    void setStartProgress(float progress);

    void setEndProgress(float progress);

    void setPlayheadProgress(float progress);

    void setIndicatorProgress(float progress);

    void setIndicatorVisible(boolean visible);

    void setRangeChanged(boolean changed);

    void setResetEnabled(boolean enabled);

    void setClip(MediaClip clip);

    void setCutTime(boolean isStart, long timeUs);

    void setTimelinePosition(long timeUs);

    /**
     * Overload with an isDuration flag; the one-argument form carries no such flag.
     */
    void setTimelinePosition(long timeUs, boolean isDuration);

    void setClipProgress(int index, long timeUs);

    void setTimeText(String text);

    void setCurrentTimeText(String text);

    void setDurationText(String text);

    void setTotalDuration(long durationUs);

    void updateTotalDuration(String text);

    void refreshLayout();

    void refreshClips();

    void setSelectedClipIndex(int index);

    void scrollToClip(int index);

    void setSplitMode(boolean splitMode);

    void setHasSplits(boolean hasSplits);

    float getSplitProgress();

    void setSplitProgress(float progress);

    List<Float> getSplitPercents();

    void setSplitPercents(List<Float> percents);

    void resetSplits();

    void prepareSplit();

    void finishSplit();
}
