/*
 * Gives EffectWallPresenter a screen that shows an AudioClip's effect details and position,
 * thumbnail bytes, strength and loading state, plus a StoreElement list with a selected index it
 * reports and can scroll to.
 */
package com.jalralin.mvp.view;

import androidx.fragment.app.FragmentActivity;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.EffectWallPresenter;

import java.util.List;

public interface EffectWallView extends FragmentContractView<EffectWallPresenter> {
    void setEffectEnabled(boolean enable);

    void showEffectInfo(AudioClip selectEffect);

    void showEffectAt(AudioClip selectEffect, long currentPosition);

    void showEffectThumb(byte[] waveformData);

    void setEffectLoading(boolean loading);

    void setEffectStrength(float strength);

    void showEffectList(List<StoreElement> effectList);

    int getSelectedIndex();

    void showEmptyEffects();

    void refreshEffects();

    void hideEffects();

    void scrollToEffect(int selectedIndex);

    @Override
    FragmentActivity getActivity();
}
