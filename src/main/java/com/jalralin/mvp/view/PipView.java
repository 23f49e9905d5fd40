/*
 * Bound to VideoAudioVolumePresenter, the screen takes visibility with a selected index, a time,
 * an index and a layer position, plus a path, thumbnail bytes, a range and duration text tied to
 * an AudioClip.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoAudioVolumePresenter;

public interface PipView extends BaseFragmentView<VideoAudioVolumePresenter> {
    void setPipVisible(boolean enable, int selectedIndex);

    void setPipTime(long time);

    void setPipIndex(int selectedIndex);

    void setPipLayer(int position);

    void showPipPath(String path);

    void showPipThumb(byte[] result, AudioClip audioClip);

    void showPipRange(AudioClip audioClip, long startTime, long endTime);
    void showPipDuration(String text);
}
