package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.AudioSettings;
import com.jalralin.mvp.view.TimelineView;

/**
 * Presenter operations for playback position, state and seeking, clip and audio selection, total
 * duration and the timeline view.
 */
public interface PresenterContract2 {
    long getCurrentPosition();

    VideoClip2 getVideoClip();

    void setState(int state);

    MediaClip getCurrentClip();

    AudioSettings getSelectedAudioSettings();

    void setVideoClip(VideoClip2 clip2);

    void seekTo(long time, boolean focus, boolean progress);

    VideoPlayer getVideoPlayer();

    MediaClip getSelectedClip();

    void updatePosition(long time);

    void setMediaClip(MediaClip clip);

    TimelineView getTimelineView();

    boolean isPlaying();

    long getTotalDuration();

    AudioSettings getAudioSettings();
}
