/*
 * Hosts five song lists as child fragments that share one container and are swapped by the tab
 * buttons, plus a preview panel for the song picked in any of them. Each list posts a sticky
 * EntityLabel; onEvent shows the panel, refreshes the favourite icon and asks the presenter to
 * load that file with the current tab index. The presenter then calls back showAudioInfo,
 * showWaveform, setPlaying and the loading methods to fill the panel. Handle moves on the cut bar,
 * the Use button and the favourite button all go through the presenter's startProgressUpdate()
 * helper. Use acts only once both a clip and an album are known.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.utils.ViewUtils;
import com.jalralin.event.EntityLabel;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.widget.AudioEditCutSeekBar;
import com.jalralin.instashot.widget.BaseAudioCutSeekBar;
import com.jalralin.mvp.presenter.AudioSelectionPresenter;
import com.jalralin.mvp.view.AudioSelectionView;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.utils.TimeFormatUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The music screen of the editor: tabs with the store's albums, the device's music, the audio
 * extracted from videos, the favourites and the recent music; the song picked in one of them
 * (an EntityLabel) plays in the panel below, where its range is cut and "Use" puts it on the
 * timeline at the playhead, or in place of the clip "Key.Selected.Music.Index" when replacing.
 */
public class AudioSelectionFragment extends VideoMvpFragment<AudioSelectionView, AudioSelectionPresenter>
        implements AudioSelectionView {

    /**
     * TABS and TAB_IDS are parallel: index i in each is the same tab, and that index is what
     * showTab, mCurrentTab and onMusicSelected use. Reordering one without the other pairs buttons
     * with the wrong lists.
     */
    private static final Class<?>[] TABS = {AlbumWallFragment.class, AudioLocalFragment.class,
            AudioConvertFragment.class, AudioFavoriteFragment.class, RecentAlbumFragment.class};
    private static final int[] TAB_IDS = {R.id.tab_album, R.id.tab_local, R.id.tab_convert,
            R.id.tab_favorite, R.id.tab_recent};

    private View mPreviewPanel;
    private TextView mAudioName;
    private TextView mAudioTime;
    private ImageView mPlayButton;
    private ImageView mFavoriteButton;
    private View mLoading;
    private AudioEditCutSeekBar mCutSeekBar;
    private AudioClip mCurrentClip;
    private FavoriteAlbum mCurrentAlbum;
    /**
     * -1 means no tab is shown yet, so the first showTab call never returns early.
     */
    private int mCurrentTab = -1;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_audio_selection_layout;
    }

    @Override
    protected AudioSelectionPresenter onCreatePresenter(@NonNull AudioSelectionView view) {
        return new AudioSelectionPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mPreviewPanel = view.findViewById(R.id.audio_preview_panel);
        mAudioName = view.findViewById(R.id.audio_name);
        mAudioTime = view.findViewById(R.id.audio_time);
        mPlayButton = view.findViewById(R.id.btn_play);
        mFavoriteButton = view.findViewById(R.id.btn_favorite);
        mLoading = view.findViewById(R.id.audio_loading);
        mCutSeekBar = view.findViewById(R.id.audio_cut_seekbar);
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_back).setOnClickListener(v -> removeFragment(AudioSelectionFragment.class));
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int tab = i;
            view.findViewById(TAB_IDS[i]).setOnClickListener(v -> showTab(tab));
        }
        mPlayButton.setOnClickListener(v -> mPresenter.togglePlayback());
        view.findViewById(R.id.btn_use_audio).setOnClickListener(v -> {
            // mCurrentClip arrives from the presenter after loading, and mCurrentAlbum arrives
            // from onEvent; until both are set, Use does nothing.
            if (mCurrentClip != null && mCurrentAlbum != null) {
                mPresenter.startProgressUpdate().updateFavorite(mCurrentClip, mCurrentAlbum);
            }
        });
        mFavoriteButton.setOnClickListener(v -> {
            if (mCurrentAlbum != null) {
                mPresenter.startProgressUpdate().toggleFavorite(mCurrentAlbum, mFavoriteButton, null);
            }
        });
        mCutSeekBar.setCutSeekBarListener(new CutListener());

        // On a fresh start, a saved audio tab of 0 opens the albums (tab 0). Otherwise a saved
        // music tab of 1 opens the extracted audio (tab 2), and any other value opens the device's
        // music (tab 1). For example, audio tab 1 with music tab 1 gives tab 2. The favourites and
        // recent tabs are never opened first.
        if (savedInstanceState == null) {
            int audioTab = Preferences.getAudioTab(mContext);
            showTab(audioTab == 0 ? 0 : (Preferences.getMusicTab(mContext) == 1 ? 2 : 1));
        } else {
            // After recreation, the child manager has already restored the shown list. Its class
            // is matched to recover mCurrentTab and the highlighted button instead of replacing
            // the list. If nothing matches, mCurrentTab stays -1 and no button is highlighted.
            Fragment shown = getChildFragmentManager().findFragmentById(R.id.audio_list_container);
            for (int i = 0; i < TABS.length; i++) {
                boolean current = TABS[i].isInstance(shown);
                if (current) {
                    mCurrentTab = i;
                }
                view.findViewById(TAB_IDS[i]).setSelected(current);
            }
        }
    }

    /**
     * The cut bar's handles move the range through the presenter's AudioCutPresenter.
     */
    private class CutListener implements AudioEditCutSeekBar.CutSeekBarListener {
        @Override
        public void onRangeChanging(BaseAudioCutSeekBar bar, float leftFraction, float rightFraction, boolean isDrifted) {
        }

        @Override
        public float[] onRangeUpdated(BaseAudioCutSeekBar bar, float leftFraction, float rightFraction, boolean isDrifted) {
            // Returns the fractions unchanged.
            return new float[]{leftFraction, rightFraction};
        }

        @Override
        public void onSeekPosition(BaseAudioCutSeekBar bar, float position) {
        }

        @Override
        public float onLeftHandleMoved(BaseAudioCutSeekBar bar, float leftFraction) {
            // The bar receives the fraction the presenter returns, not the raw one it reported.
            return mPresenter.startProgressUpdate().updateLeftProgress(bar, leftFraction);
        }

        @Override
        public float onRightHandleMoved(BaseAudioCutSeekBar bar, float rightFraction) {
            return mPresenter.startProgressUpdate().updateRightProgress(bar, rightFraction);
        }

        @Override
        public void onCutReleased(BaseAudioCutSeekBar bar, boolean leftHandle) {
            mPresenter.startProgressUpdate().onStopDrag(bar, leftHandle);
        }

        @Override
        public void onCutPressed(BaseAudioCutSeekBar bar, boolean leftHandle) {
            mPresenter.startProgressUpdate().onStartDrag(bar, leftHandle);
        }
    }

    private void showTab(int tab) {
        // Tapping the tab already shown does not recreate its list.
        if (tab == mCurrentTab) {
            return;
        }
        mCurrentTab = tab;
        for (int i = 0; i < TAB_IDS.length; i++) {
            getView().findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
        // replace removes the previous list, and no back-stack entry is added, so back leaves the
        // screen rather than stepping through tabs.
        Fragment fragment = Fragment.instantiate(mContext, TABS[tab].getName());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.audio_list_container, fragment, TABS[tab].getName())
                .commitAllowingStateLoss();
    }

    /**
     * A song picked in one of the lists.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EntityLabel label) {
        // Removed first so the pick is handled once, and a recreated screen does not replay the
        // last song.
        EventBus.getDefault().removeStickyEvent(label);
        // A label without an entity, or one arriving with no presenter, is dropped, since it has
        // already been removed.
        if (mPresenter == null || label.entity == null) {
            return;
        }
        mCurrentAlbum = label.entity;
        ViewUtils.setVisibility(mPreviewPanel, View.VISIBLE);
        mAudioName.setText(mCurrentAlbum.getName());
        mPresenter.startProgressUpdate().refreshFavoriteIconByPath(mCurrentAlbum.getFilePath(), mFavoriteButton);
        // The tab index tells the presenter which list the song came from.
        mPresenter.onMusicSelected(mCurrentAlbum.getFilePath(), mCurrentTab);
    }

    @Override
    public void setVolume(float volume) {
        mCutSeekBar.setPlayProgress(volume);
    }

    @Override
    public void showAudioInfo(AudioClip audioClip) {
        if (audioClip == null) {
            return;
        }
        mCurrentClip = audioClip;
        // The cut start and end divided by the duration give the handle fractions: with a duration
        // of 10000, a cut of 2000 to 8000 puts the handles at 0.2 and 0.8, and the time shows the
        // span of 6000.
        mCutSeekBar.setLeftProgress(audioClip.cutStartTime * 1f / audioClip.duration);
        mCutSeekBar.setRightProgress(audioClip.cutEndTime * 1f / audioClip.duration);
        mAudioTime.setText(TimeFormatUtils.formatPreciseTime(audioClip.cutEndTime - audioClip.cutStartTime));
    }

    @Override
    public void showAudioAt(AudioClip audioClip, long currentPosition) {
        // Unlike showAudioInfo, this updates only the clip and the shown length; the handles are
        // not moved.
        mCurrentClip = audioClip;
        mAudioTime.setText(TimeFormatUtils.formatPreciseTime(audioClip.cutEndTime - audioClip.cutStartTime));
    }

    @Override
    public void setAudioEnabled(boolean enable) {
        ViewUtils.setVisibility(mLoading, enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showWaveform(byte[] waveformData) {
        // The loading view is hidden when the waveform arrives.
        ViewUtils.setVisibility(mLoading, View.GONE);
        mCutSeekBar.setWaveform(waveformData);
    }

    @Override
    public void hideWaveform() {
        mCutSeekBar.setWaveform(null);
    }

    @Override
    public void setPlaying(boolean playing) {
        mPlayButton.setImageResource(playing ? R.drawable.icon_audio_pause : R.drawable.icon_audio_play);
    }

    @Override
    public void showLoading() {
        ViewUtils.setVisibility(mLoading, View.VISIBLE);
    }

    @Override
    public int getSelectedIndex() {
        // -1 when there are no arguments or the key is absent.
        return getArguments() != null ? getArguments().getInt("Key.Selected.Music.Index", -1) : -1;
    }

    /**
     * Takes the play state: 3 playing, 2 paused.
     */
    @Override
    public void scrollToIndex(int playState) {
        // Any state other than 3 shows the play icon.
        setPlaying(playState == 3);
    }

    @Override
    public void showAudioStoreList(List<StoreElement> elementList) {
    }

    @Override
    public void notifyDataChanged() {
        // A data change ends the loading state.
        ViewUtils.setVisibility(mLoading, View.GONE);
    }

    public AudioClip getCurrentClip() {
        // Null until the presenter first reports a clip through showAudioInfo or showAudioAt.
        return mCurrentClip;
    }
}
