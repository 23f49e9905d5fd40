/*
 * Loads the device's local audio files each time the screen resumes and shows them as one
 * playlist. A MediaLoaderTask with an AudioFileProvider reports back through onLoadFinished, which
 * joins the grouped lists in key order. A selected index is kept across instance-state saves: it
 * is written from the view's progress, read back with -1 for none, and passed to the view in
 * onCreate and after each load. The store-element hooks do nothing.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.gallery.provider.AudioFileProvider;
import com.jalralin.gallery.provider.MediaLoaderTask;
import com.jalralin.instashot.data.AudioFileInfo;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.PlaylistView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AudioLocalPresenter extends BaseAudioPresenter<PlaylistView> implements MediaLoaderTask.Callback {
    /**
     * -1 means no index was restored. Only onRestoreInstanceState sets it, from the key written in
     * onSaveInstanceState.
     */
    private int selectedItemIndex = -1;

    public AudioLocalPresenter(@NonNull PlaylistView view) {
        super(view);
    }

    @Override
    public String getTag() {
        return "AudioLocalPresenter";
    }

    @Override
    public void onLoadFinished(TreeMap<String, List<AudioFileInfo>> result) {
        if (result == null) {
            return;
        }

        List<AudioFileInfo> playlist = new ArrayList<>();
        // TreeMap iterates in sorted key order, so the groups are concatenated in that order. For
        // example, "A"→[a1,a2] and "B"→[b1] give [a1,a2,b1].
        for (Map.Entry<String, List<AudioFileInfo>> entry : result.entrySet()) {
            playlist.addAll(entry.getValue());
        }
        mView.showPlaylist(playlist);
        mView.updateItemRange(selectedItemIndex, 0);
    }

    @Override
    public void processResume() {
        super.processResume();
        // A fresh loader starts on every resume, so the playlist is rebuilt each time the screen
        // returns.
        new MediaLoaderTask(mContext, new AudioFileProvider(), this).start();
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        if (selectedItemIndex != -1) {
            mView.showMessage(selectedItemIndex);
        }
        mView.setViewType(2);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentSelectedItem", mView.getProgress());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // -1 when the key is absent, which onCreate and updateItemRange treat as no selection.
        selectedItemIndex = savedInstanceState.getInt("mCurrentSelectedItem", -1);
    }

    @Override
    public void onStoreElementsLoaded(int type, List<StoreElement> elements) {
    }

    @Override
    protected int getElementPosition(StoreElement element) {
        return 0;
    }

    public void clearDownloadState() {
    }
}
