/*
 * View contract through which AudioEffectPresenter shows a list of audio effect items and reads
 * the currently selected item.
 */
package com.jalralin.mvp.view;

import com.jalralin.framework.mvp.IMvpView;
import com.jalralin.instashot.store.element.AudioEffectItem;
import com.jalralin.mvp.presenter.AudioEffectPresenter;

import java.util.List;

public interface AudioStoreView extends IMvpView<AudioEffectPresenter> {
    void showAudioEffectItems(List<AudioEffectItem> audioEffectItems);
    int getCurrentSelectedItem();
}
