/*
 * Declares what an editing presenter exposes to collaborators: playback position and state,
 * seeking, the current and added clips, duration, the player, the timeline view and audio
 * settings. No behavior is defined here; implementers supply it.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.AudioSettings;
import com.jalralin.mvp.view.TimelineView;

public interface PresenterContract2 {
    long getPosition();

    VideoClip2 getMediaClip();

    void setPlayState(int state);

    MediaClip getCurrentClip();

    AudioSettings getTrackManager();

    void addMediaClip(VideoClip2 clip2);

    void seekPlayer(long time, boolean focus, boolean progress);

    VideoPlayer getVideoPlayer();

    MediaClip getClipInfo();

    void setDuration(long time);

    void setCurrentClip(MediaClip clip);

    TimelineView getTimelineView();

    boolean isSeeking();

    long getSeekPositionUs();

    AudioSettings getPlayerController();
}
