/*
 * Shows the store's effect packs as a row of tabs and puts an AudioEffectFragment for the chosen
 * tab into the list container. A pick in that list arrives as a sticky EntityLabel event on the
 * main thread. That event fills the preview panel and asks the presenter to select the file from
 * position 0. The EffectWallView methods below are how the presenter, which gets this view when it
 * is built, shows the clip's cut range, waveform, loading state and play progress. Drags of the
 * cut handles go to the presenter's helper, which returns the fraction to use.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalralin.event.EntityLabel;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.widget.AudioEditCutSeekBar;
import com.jalralin.instashot.widget.BaseAudioCutSeekBar;
import com.jalralin.mvp.presenter.EffectWallPresenter;
import com.jalralin.mvp.view.EffectWallView;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The sound effect screen of the editor: the store's effect packs as tabs (the first tab holds the
 * effects used lately), the pack's effects below, and the panel of the effect picked there, where
 * its range is cut and "Use" puts it on the timeline.
 */
public class EffectWallFragment extends VideoMvpFragment<EffectWallView, EffectWallPresenter>
        implements EffectWallView {

    /**
     * Tab row: child i is the tab of group index i - 1, since the recent tab is always added
     * first.
     */
    private LinearLayout mGroupList;
    private View mPreviewPanel;
    private TextView mAudioName;
    private TextView mAudioTime;
    private ImageView mPlayButton;
    private ImageView mFavoriteButton;
    private View mLoading;
    private AudioEditCutSeekBar mCutSeekBar;
    /**
     * The clip last passed to showEffectInfo or showEffectAt; null until then, and the Use button
     * does nothing while it is null.
     */
    private AudioClip mCurrentClip;
    /**
     * The entity of the last EntityLabel event; the Use and favourite buttons need it set.
     */
    private FavoriteAlbum mCurrentAlbum;
    /**
     * Group shown, -1 for the recent effects; addGroupTab reads it so a rebuilt tab row keeps the
     * right tab marked.
     */
    private int mSelectedGroup = -1;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_effect_wall_layout;
    }

    @Override
    protected EffectWallPresenter onCreatePresenter(@NonNull EffectWallView view) {
        return new EffectWallPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mGroupList = view.findViewById(R.id.effect_group_list);
        mPreviewPanel = view.findViewById(R.id.audio_preview_panel);
        mAudioName = view.findViewById(R.id.audio_name);
        mAudioTime = view.findViewById(R.id.audio_time);
        mPlayButton = view.findViewById(R.id.btn_play);
        mFavoriteButton = view.findViewById(R.id.btn_favorite);
        mLoading = view.findViewById(R.id.audio_loading);
        mCutSeekBar = view.findViewById(R.id.audio_cut_seekbar);
        // The views are bound before the base call, so view methods reached during it find the
        // fields set.
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_back).setOnClickListener(v -> removeFragment(EffectWallFragment.class));
        mPlayButton.setOnClickListener(v -> mPresenter.togglePlayback());
        // Use hands the shown clip and the picked entity to the helper's updateFavorite; a tap
        // before any pick does nothing, because both must be set.
        view.findViewById(R.id.btn_use_audio).setOnClickListener(v -> {
            if (mCurrentClip != null && mCurrentAlbum != null) {
                mPresenter.getHelper().updateFavorite(mCurrentClip, mCurrentAlbum);
            }
        });
        mFavoriteButton.setOnClickListener(v -> {
            if (mCurrentAlbum != null) {
                // The button itself is passed so the helper can change its icon; the third
                // argument is null as it stands.
                mPresenter.getHelper().toggleFavorite(mCurrentAlbum, mFavoriteButton, null);
            }
        });
        mCutSeekBar.setCutSeekBarListener(new AudioEditCutSeekBar.CutSeekBarListener() {
            @Override
            public void onRangeChanging(BaseAudioCutSeekBar bar, float leftFraction, float rightFraction, boolean isDrifted) {
            }

            @Override
            public float[] onRangeUpdated(BaseAudioCutSeekBar bar, float leftFraction, float rightFraction, boolean isDrifted) {
                // The range is taken as given: both fractions come back unchanged.
                return new float[]{leftFraction, rightFraction};
            }

            @Override
            public void onSeekPosition(BaseAudioCutSeekBar bar, float position) {
            }

            @Override
            public float onLeftHandleMoved(BaseAudioCutSeekBar bar, float leftFraction) {
                // The helper decides the left fraction the bar gets; the same goes for the right
                // handle below.
                return mPresenter.getHelper().updateLeftProgress(bar, leftFraction);
            }

            @Override
            public float onRightHandleMoved(BaseAudioCutSeekBar bar, float rightFraction) {
                return mPresenter.getHelper().updateRightProgress(bar, rightFraction);
            }

            @Override
            public void onCutReleased(BaseAudioCutSeekBar bar, boolean leftHandle) {
                mPresenter.getHelper().onStopDrag(bar, leftHandle);
            }

            @Override
            public void onCutPressed(BaseAudioCutSeekBar bar, boolean leftHandle) {
                mPresenter.getHelper().onStartDrag(bar, leftHandle);
            }
        });
        // Only a fresh start shows the recent group; after recreation the fragment manager
        // restores the child list fragment itself.
        if (savedInstanceState == null) {
            showGroup(-1);
        }
    }

    /**
     * Shows the effects of pack index, or the recent effects for -1.
     */
    private void showGroup(int index) {
        mSelectedGroup = index;
        // The tab of the group shown is marked; the recent effects' tab is the first.
        for (int i = 0; i < mGroupList.getChildCount(); i++) {
            // Tab i is marked when i == index + 1: index -1 marks tab 0 (recent), index 2 marks
            // tab 3.
            mGroupList.getChildAt(i).setSelected(i == index + 1);
        }
        Bundle args = new Bundle();
        // The child list reads the group index under this key, -1 meaning the recent effects.
        args.putInt("Key.Selected.Store.Music", index);
        Fragment fragment = new AudioEffectFragment();
        fragment.setArguments(args);
        // replace drops the previous group's list; commitAllowingStateLoss lets a tab tap after
        // the state is saved still switch, though that switch is not kept across recreation.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.effect_list_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Builds one tab, adds it to the end of mGroupList and returns it; the click captures index,
     * so each tab always opens its own group.
     */
    private TextView addGroupTab(String name, int index) {
        TextView tab = new TextView(mContext);
        tab.setText(name);
        tab.setTextColor(ContextCompat.getColorStateList(mContext, R.color.panel_text_color));
        tab.setSelected(index == mSelectedGroup);
        tab.setGravity(Gravity.CENTER);
        // 12 dp in pixels: at density 2.0 this gives 24 px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(v -> showGroup(index));
        mGroupList.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return tab;
    }

    /**
     * An effect picked in the pack's list.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EntityLabel label) {
        // The sticky event is removed first, even when it is then ignored, so it is handled once
        // and not delivered again when a subscriber registers later.
        EventBus.getDefault().removeStickyEvent(label);
        // Events before the presenter exists, or without an entity, are dropped.
        if (mPresenter == null || label.entity == null) {
            return;
        }
        mCurrentAlbum = label.entity;
        ViewUtils.setVisibility(mPreviewPanel, View.VISIBLE);
        mAudioName.setText(mCurrentAlbum.getName());
        mPresenter.getHelper().refreshFavoriteIconByPath(mCurrentAlbum.getFilePath(), mFavoriteButton);
        // The file is selected from position 0.
        mPresenter.selectMusic(mCurrentAlbum.getFilePath(), 0);
    }

    @Override
    public void setEffectEnabled(boolean enable) {
        // true shows the loading view, false hides it.
        ViewUtils.setVisibility(mLoading, enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEffectInfo(AudioClip selectEffect) {
        // A null clip leaves the panel as it was.
        if (selectEffect == null) {
            return;
        }
        mCurrentClip = selectEffect;
        // The 1f forces float division: duration 4000, cut 1000..3000 gives handles at 0.25 and
        // 0.75 and a time label of 2000. A zero duration gives NaN or infinity, not an exception.
        mCutSeekBar.setLeftProgress(selectEffect.cutStartTime * 1f / selectEffect.duration);
        mCutSeekBar.setRightProgress(selectEffect.cutEndTime * 1f / selectEffect.duration);
        mAudioTime.setText(TimeFormatUtils.formatPreciseTime(selectEffect.cutEndTime - selectEffect.cutStartTime));
    }

    @Override
    public void showEffectAt(AudioClip selectEffect, long currentPosition) {
        // currentPosition is not used; selectEffect must not be null here.
        mCurrentClip = selectEffect;
        mAudioTime.setText(TimeFormatUtils.formatPreciseTime(selectEffect.cutEndTime - selectEffect.cutStartTime));
    }

    @Override
    public void showEffectThumb(byte[] waveformData) {
        // A waveform's arrival ends the loading state.
        ViewUtils.setVisibility(mLoading, View.GONE);
        mCutSeekBar.setWaveform(waveformData);
    }

    @Override
    public void setEffectLoading(boolean playing) {
        // true shows the pause icon, false the play icon.
        mPlayButton.setImageResource(playing ? R.drawable.icon_audio_pause : R.drawable.icon_audio_play);
    }

    @Override
    public void setEffectStrength(float strength) {
        // The value is used as the bar's play position.
        mCutSeekBar.setPlayProgress(strength);
    }

    @Override
    public void showEffectList(List<StoreElement> effectList) {
        // Rebuilds all tabs: a list of n packs gives n + 1 tabs, recent at index -1 and pack i at
        // index i.
        mGroupList.removeAllViews();
        addGroupTab(getString(R.string.audio_tab_recent), -1);
        for (int i = 0; i < effectList.size(); i++) {
            addGroupTab(effectList.get(i).getName(), i);
        }
    }

    @Override
    public int getSelectedIndex() {
        // -1 when there are no arguments or the key is absent.
        return getArguments() != null ? getArguments().getInt("Key.Selected.Music.Index", -1) : -1;
    }

    @Override
    public void showEmptyEffects() {
        // An empty pack shows the loading view; refreshEffects hides it again.
        ViewUtils.setVisibility(mLoading, View.VISIBLE);
    }

    @Override
    public void refreshEffects() {
        ViewUtils.setVisibility(mLoading, View.GONE);
    }

    @Override
    public void hideEffects() {
        // A null waveform clears the bar's drawing.
        mCutSeekBar.setWaveform(null);
    }

    /**
     * Takes the play state: 3 playing, 2 paused.
     */
    @Override
    public void scrollToEffect(int playState) {
        // Any state other than 3 shows the play icon.
        setEffectLoading(playState == 3);
    }

    @Override
    public void requestRender() {
        refresh();
    }
}
