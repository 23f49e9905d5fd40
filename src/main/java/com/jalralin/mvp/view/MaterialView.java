/*
 * View contract for AudioConvertPresenter: it shows one converted audio or a list of them, and
 * reports the selected index.
 */
package com.jalralin.mvp.view;

import com.jalralin.framework.mvp.IMvpView;
import com.jalralin.mvp.presenter.AudioConvertPresenter;
import com.jalralin.room.entity.ConvertAudio;

import java.util.List;

public interface MaterialView extends IMvpView<AudioConvertPresenter> {
    void showConvertAudio(ConvertAudio convertAudio);

    void showConvertAudioList(List<ConvertAudio> convertAudioList);
    int getSelectedIndex();
}
