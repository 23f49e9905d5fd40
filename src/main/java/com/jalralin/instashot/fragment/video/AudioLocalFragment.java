package com.jalralin.instashot.fragment.video;

import androidx.annotation.NonNull;

import com.jalralin.event.EntityLabel;
import com.jalralin.instashot.data.AudioFileInfo;
import com.jalralin.mvp.presenter.AudioLocalPresenter;
import com.jalralin.mvp.view.PlaylistView;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The music on the device (from MediaStore). A tap picks the song for the music screen.
 */
public class AudioLocalFragment extends AudioListFragment<PlaylistView, AudioLocalPresenter> implements PlaylistView {

    private final List<AudioFileInfo> mPlaylist = new ArrayList<>();

    @Override
    protected AudioLocalPresenter onCreatePresenter(@NonNull PlaylistView view) {
        return new AudioLocalPresenter(view);
    }

    @Override
    public void showPlaylist(List<AudioFileInfo> list) {
        mPlaylist.clear();
        mPlaylist.addAll(list);
        List<String[]> rows = new ArrayList<>();
        for (AudioFileInfo info : list) {
            rows.add(new String[]{info.getName(), TimeFormatUtils.formatTimeMillis(info.getDuration())});
        }
        setRows(rows);
    }

    @Override
    public void updateItemRange(int index, int count) {
        notifyRow(index);
    }

    @Override
    protected void onItemClick(int position) {
        setSelectedItem(position);
        EventBusUtils.getInstance().postSticky(new EntityLabel(new FavoriteAlbum(mPlaylist.get(position)), getClass().getName()));
    }
}
