/*
 * For VideoImportPresenter: visibility, seek and time values as longs, start and end offsets as
 * floats, player size and zoom, a MediaClip's details, progress and error dialogs, audio
 * disabling, and three state queries for playing, editing and muted.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.presenter.VideoImportPresenter;

public interface TrackEditView extends BaseFragmentView<VideoImportPresenter> {
    void setTrackVisible(boolean visible);

    void seekToTime(long time);

    /**
     * Pairs a stop flag with a range duration in one call.
     */
    void setTrackPosition(boolean stop, long rangeDuration);

    void setCurrentTime(long duration);

    void setStartOffset(float result);

    void setPlayerSize(int width, int height);

    void setEndOffset(float result);

    void setSelected(boolean selected);

    void showClipInfo(MediaClip selectedClip);

    boolean isPlayingState();

    void setZoomScale(float zoomScale);

    boolean isEditing();

    boolean isMuted();

    void setDuration(long duration);

    void showProgressBar(boolean show);

    void setAudioDisabled(boolean disabled);

    void setTotalDuration(long durationUs);

    void scrollToClip(int index, long offsetUs);

    void showErrorDialog(int errorCode, String hint);
}
