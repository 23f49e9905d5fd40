/*
 * Lists the songs the presenter loads from the device, as rows of name and length, keeping the
 * AudioFileInfo objects in row order. A tap highlights the row and posts a sticky EntityLabel
 * wrapping the song as a FavoriteAlbum, tagged with this class's name, which the music screen
 * picks up. The pick button is made visible here and launches the system picker for audio files.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.event.EntityLabel;
import com.jalralin.instashot.data.AudioFileInfo;
import com.jalralin.mvp.presenter.AudioLocalPresenter;
import com.jalralin.mvp.view.PlaylistView;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.IntentUtils;
import com.jalralin.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The music on the device (from MediaStore). A tap picks the song for the music screen. The button
 * above the list asks the system's picker for a music file (request 4096), which the editor
 * loads and hands back to the music screen.
 */
public class AudioLocalFragment extends AudioListFragment<PlaylistView, AudioLocalPresenter> implements PlaylistView {

    /**
     * Row order, so a tapped position indexes the matching song.
     */
    private final List<AudioFileInfo> mPlaylist = new ArrayList<>();

    @Override
    protected AudioLocalPresenter onCreatePresenter(@NonNull PlaylistView view) {
        return new AudioLocalPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View pick = view.findViewById(R.id.pick_audio_btn);
        pick.setVisibility(View.VISIBLE);
        // The request code 4096 is what identifies this picker's result when it returns to the
        // activity.
        pick.setOnClickListener(v -> IntentUtils.startGalleryPicker(mActivity, "audio/*", 4096));
    }

    @Override
    public void showPlaylist(List<AudioFileInfo> list) {
        mPlaylist.clear();
        mPlaylist.addAll(list);
        List<String[]> rows = new ArrayList<>();
        for (AudioFileInfo info : list) {
            // The duration is treated as seconds and scaled to milliseconds for formatting: 185
            // becomes 185000.
            rows.add(new String[]{info.getName(), TimeFormatUtils.formatTimeMillis(info.getDuration() * 1000L)});
        }
        setRows(rows);
    }

    @Override
    public void updateItemRange(int index, int count) {
        // Refreshes the row at index; an index outside the list refreshes every row, through
        // notifyRow.
        notifyRow(index);
    }

    @Override
    protected void onItemClick(int position) {
        setSelectedItem(position);
        // Sticky, so the music screen gets the pick even if it subscribes later; removing it there
        // keeps it from being handled twice.
        EventBusUtils.getInstance().postSticky(new EntityLabel(new FavoriteAlbum(mPlaylist.get(position)), getClass().getName()));
    }
}
