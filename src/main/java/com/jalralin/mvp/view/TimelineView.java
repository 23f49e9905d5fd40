package com.jalralin.mvp.view;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.widget.SplitSegment;
import com.jalralin.mvp.presenter.VideoCutPresenter;

import java.util.List;

/**
 * View contract for the cut presenter, covering segments, split points, progress and scale.
 * setSeekTime and setSeekPosition take microseconds, and setDuration takes a long.
 */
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
}
