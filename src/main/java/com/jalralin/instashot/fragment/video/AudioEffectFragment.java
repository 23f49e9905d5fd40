package com.jalralin.instashot.fragment.video;

import androidx.annotation.NonNull;

import com.jalralin.instashot.store.element.AudioEffectItem;
import com.jalralin.mvp.presenter.AudioEffectPresenter;
import com.jalralin.mvp.view.AudioStoreView;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The sound effects of one pack ("Key.Selected.Store.Music" is its index among the packs), or the
 * effects used lately when no pack is given. A tap picks the effect for the effect screen.
 */
public class AudioEffectFragment extends AudioListFragment<AudioStoreView, AudioEffectPresenter> implements AudioStoreView {

    private final List<AudioEffectItem> mEffects = new ArrayList<>();

    @Override
    protected AudioEffectPresenter onCreatePresenter(@NonNull AudioStoreView view) {
        return new AudioEffectPresenter(view);
    }

    @Override
    public void showAudioEffectItems(List<AudioEffectItem> audioEffectItems) {
        mEffects.clear();
        mEffects.addAll(audioEffectItems);
        List<String[]> rows = new ArrayList<>();
        for (AudioEffectItem item : mEffects) {
            // A locked effect is marked as the filter list marks a pro filter.
            rows.add(new String[]{item.getUnlockType() != 0 ? item.name + " " + getString(R.string.pro_item)
                    : item.name, item.duration});
        }
        setRows(rows);
    }

    @Override
    public int getCurrentSelectedItem() {
        return mSelectedItem;
    }

    @Override
    protected void onItemClick(int position) {
        mPresenter.processSelectedAudio(mEffects.get(position), position);
    }
}
