package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.instashot.adapter.AudioWallAdapter;
import com.jalralin.instashot.store.element.StoreAudioInfo;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.AlbumWallPresenter;
import com.jalralin.mvp.view.AudioWallView;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The store's music albums and the tracks built into the app. A tap on an album opens its songs in
 * place of the wall; a tap on a track picks it for the music screen.
 */
public class AlbumWallFragment extends AudioListFragment<AudioWallView, AlbumWallPresenter> implements AudioWallView {

    private final List<AudioWallAdapter.WallItem> mItems = new ArrayList<>();

    @Override
    protected AlbumWallPresenter onCreatePresenter(@NonNull AudioWallView view) {
        return new AlbumWallPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner slot under the albums: the activity's banner goes in once one loads.
        mPresenter.getContainerPresenter().showInContainer(view.findViewById(R.id.ad_layout), null);
    }

    @Override
    public void showAudioWall(List<StoreElement> playlistTuples) {
        mItems.clear();
        List<String[]> rows = new ArrayList<>();
        for (StoreElement element : playlistTuples) {
            mItems.add(new AudioWallAdapter.WallItem(2, element));
            // A track shows its length; an album, which opens its songs, says so.
            rows.add(new String[]{element.getName(), element instanceof StoreAudioInfo
                    ? ((StoreAudioInfo) element).duration : getString(R.string.audio_album)});
        }
        setRows(rows);
    }

    @Override
    public List<AudioWallAdapter.WallItem> getAudioItems() {
        return mItems;
    }

    @Override
    protected void onItemClick(int position) {
        StoreElement element = mItems.get(position).getElement();
        if (element instanceof StoreAudioInfo) {
            mPresenter.processSelectedMediaItem((StoreAudioInfo) element, position);
            return;
        }
        Fragment parent = getParentFragment();
        if (parent == null || getView() == null || !(getView().getParent() instanceof android.view.View)) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("Key.Selected.Store.Music", position);
        Fragment details = new AlbumDetailsFragment();
        details.setArguments(args);
        parent.getChildFragmentManager().beginTransaction()
                .replace(((android.view.View) getView().getParent()).getId(), details)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
