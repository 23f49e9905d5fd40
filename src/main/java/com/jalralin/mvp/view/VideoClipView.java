/*
 * For VideoAudioFadePresenter: progress, volume and speed as ints, seek and time values as longs,
 * a path, a range and thumbnail bytes tied to an AudioClip, duration text and a seeking flag.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoAudioFadePresenter;

public interface VideoClipView extends BaseFragmentView<VideoAudioFadePresenter> {
    void setVideoProgress(int progress);

    void setVideoVolume(int volume);

    void seekVideo(long position);

    void showVideoPath(String path);

    void setVideoTime(long duration);

    void setVideoDuration(long duration);

    void setVideoSpeed(int speed);

    void showVideoRange(AudioClip mediaClipInfo, long startTime, long endTime);

    void showVideoThumb(byte[] waveformData, AudioClip mediaClipInfo);
    void setDurationText(String text);
    void setSeeking(boolean seeking);
}
