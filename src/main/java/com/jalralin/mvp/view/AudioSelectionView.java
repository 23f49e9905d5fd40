/*
 * Describes a screen bound to AudioSelectionPresenter, a BaseVideoPresenter as BaseFragmentView
 * demands. It takes a volume, an AudioClip's details and position, a waveform as raw bytes, and
 * playing and loading state, and it shows a StoreElement list whose selected index it reports and
 * can scroll to.
 */
package com.jalralin.mvp.view;

import androidx.fragment.app.FragmentActivity;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.AudioSelectionPresenter;

import java.util.List;

public interface AudioSelectionView extends BaseFragmentView<AudioSelectionPresenter> {
    void setVolume(float volume);

    void showAudioInfo(AudioClip audioClip);

    void showAudioAt(AudioClip audioClip, long currentPosition);

    void setAudioEnabled(boolean enable);

    void showWaveform(byte[] waveformData);

    void hideWaveform();

    void setPlaying(boolean playing);

    void showLoading();

    /**
     * Hands out the androidx FragmentActivity the screen runs in, typed as FragmentActivity rather
     * than a plain Activity.
     */
    FragmentActivity getActivity();

    int getSelectedIndex();

    void scrollToIndex(int selectedIndex);

    void showAudioStoreList(List<StoreElement> elementList);

    void notifyDataChanged();
}
