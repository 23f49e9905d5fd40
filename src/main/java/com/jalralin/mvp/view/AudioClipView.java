/*
 * Describes a screen tied to VideoAudioMarkPresenter, which must extend BaseVideoPresenter because
 * BaseFragmentView requires it. The screen takes clip times as longs, a clip path, thumbnail bytes
 * paired with an AudioClip, duration text, a seeking flag and a start-to-end range for a clip.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoAudioMarkPresenter;

public interface AudioClipView extends BaseFragmentView<VideoAudioMarkPresenter> {
    void setClipEnabled(boolean enable);

    void seekClip(long time);

    void setClipTime(long time);

    void showClipPath(String path);

    void showClipThumb(byte[] result, AudioClip audioClip);

    void hideVideoPanel();
    void setDurationText(String text);
    void setSeeking(boolean seeking);

    void showClipRange(AudioClip videoClip, long startTime, long endTime);
}
