/*
 * Lists the audio extracted from videos, newest first. The presenter loads the whole list through
 * showConvertAudioList and adds single entries through showConvertAudio. A ConvertAudioEvent from
 * the video picker is passed to the presenter. A tap highlights the row and posts a sticky
 * EntityLabel wrapping the entry as a FavoriteAlbum, tagged with this class's name, for the music
 * screen to pick up.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.event.ConvertAudioEvent;
import com.jalralin.event.EntityLabel;
import com.jalralin.gallery.fragments.VideoFileSelectionFragment;
import com.jalralin.mvp.presenter.AudioConvertPresenter;
import com.jalralin.mvp.view.MaterialView;
import com.jalralin.room.entity.ConvertAudio;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.utils.EventBusUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The audio taken out of videos. The button above the list opens the video picker, whose
 * extraction comes back as a ConvertAudioEvent and is added on top of the list.
 */
public class AudioConvertFragment extends AudioListFragment<MaterialView, AudioConvertPresenter> implements MaterialView {

    /**
     * Same order as the rows, so a tapped position indexes the matching audio.
     */
    private final List<ConvertAudio> mAudios = new ArrayList<>();

    @Override
    protected AudioConvertPresenter onCreatePresenter(@NonNull MaterialView view) {
        return new AudioConvertPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View extract = view.findViewById(R.id.extract_audio_btn);
        extract.setVisibility(View.VISIBLE);
        extract.setOnClickListener(v -> openVideoPicker());
    }

    private void openVideoPicker() {
        // Skips when detached (no activity), and when a picker is already showing, so a second tap
        // cannot stack another one.
        if (mActivity == null || isShowFragment(VideoFileSelectionFragment.class)) {
            return;
        }
        // Added over the current screen rather than replacing it, and put on the back stack under
        // its class name, so back closes the picker and returns here.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_layout, Fragment.instantiate(mContext, VideoFileSelectionFragment.class.getName()),
                        VideoFileSelectionFragment.class.getName())
                .addToBackStack(VideoFileSelectionFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ConvertAudioEvent event) {
        // The sticky event is removed before anything else, so a later subscriber or a recreated
        // fragment does not handle the same extraction again and add a duplicate row.
        EventBus.getDefault().removeStickyEvent(event);
        // With no presenter, the event is dropped, since it has already been removed.
        if (mPresenter != null) {
            mPresenter.onConvertAudio(event);
        }
    }

    @Override
    public void showConvertAudio(ConvertAudio convertAudio) {
        // Inserting at 0 puts the newest extraction at the top of the list.
        mAudios.add(0, convertAudio);
        showRows();
    }

    @Override
    public void showConvertAudioList(List<ConvertAudio> convertAudioList) {
        mAudios.clear();
        mAudios.addAll(convertAudioList);
        showRows();
    }

    private void showRows() {
        List<String[]> rows = new ArrayList<>();
        for (ConvertAudio audio : mAudios) {
            rows.add(new String[]{audio.fileName, audio.duration});
        }
        setRows(rows);
    }

    @Override
    public int getSelectedIndex() {
        return mSelectedItem;
    }

    @Override
    protected void onItemClick(int position) {
        setSelectedItem(position);
        // Sticky, so the music screen receives the pick even if it registers after the post; the
        // class name records which list it came from.
        EventBusUtils.getInstance().postSticky(new EntityLabel(new FavoriteAlbum(mAudios.get(position)), getClass().getName()));
    }
}
