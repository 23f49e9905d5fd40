package com.jalralin.mvp.presenter;

import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.VideoClip2;

/**
 * Playback contract used by the presenters. Times named with "Us" are taken to be microseconds.
 * Its listener types are VideoPlayerListeners'.
 */
public interface IVideoPlayer extends VideoPlayerListeners {
    void setPositionListener(PositionListener listener);

    void setRectListener(RectListener listener);

    void pause();

    long getCurrentPosition();

    void start();

    boolean isPlaying();

    void seekTo(long timeUs);

    void setClip(AudioClip audioClip);

    void setTimelineClip(VideoClip2 clip, int itemCount);

    void setClipProperty(int clipIndex, VideoClipProperty property);

    /**
     * updateProperty chooses whether the clip's property is also refreshed along with its
     * position.
     */
    void updateClipPosition(int indexAt, long timeUs, boolean updateProperty);

    void updateClipAt(VideoClip2 clip, int idx);

    void setCurrentItem(int item);

    void release();

    void stop();

    void setSize(int width, int height);
}
