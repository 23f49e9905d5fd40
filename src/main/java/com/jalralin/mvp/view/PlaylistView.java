/*
 * Built on ProgressView for AudioLocalPresenter, it shows a list of AudioFileInfo and applies a
 * range update given as a start index and a count.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.contract.ProgressView;
import com.jalralin.instashot.data.AudioFileInfo;
import com.jalralin.mvp.presenter.AudioLocalPresenter;

import java.util.List;

public interface PlaylistView extends ProgressView<AudioLocalPresenter> {
    void showPlaylist(List<AudioFileInfo> list);

    void updateItemRange(int index, int count);
}
