/*
 * Connects the transition picker to VideoTransitionPresenter: picking a transition, None, the
 * length seek bar, play, Apply, Apply to all and Back each become presenter calls, and the
 * presenter drives the screen back through the ExportView methods. The row list is rebuilt from
 * the TransitionPackage items of the store elements the presenter hands over, keeping the current
 * choice when it is still present. A RemoveProEvent resets the choice to None, seeks to the start
 * and runs the presenter's pending transition. The export members of ExportView do nothing or
 * return defaults, except getExportConfig, which returns the chosen transition.
 */
package com.jalralin.instashot.transition.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.event.RemoveProEvent;
import com.jalralin.instashot.fragment.video.VideoMvpFragment;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.fragment.StoreTransitionDetailFragment;
import com.jalralin.instashot.transition.TransitionPackage;
import com.jalralin.instashot.transition.adapter.VideoTransitionAdapter;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.mvp.presenter.VideoTransitionPresenter;
import com.jalralin.mvp.view.ExportView;
import com.jalralin.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The transition from clip "Key.Selected.Clip.Index" into the next: the two clips play around
 * the transition while a transition of the store's packs (type 10) and its length are chosen.
 * Apply keeps it, Apply to all gives it to every clip; a locked transition opens the store's
 * transition page instead, and the store's "remove pro" answer (RemoveProEvent) applies no transition.
 */
public class VideoTransitionFragment extends VideoMvpFragment<ExportView, VideoTransitionPresenter>
        implements ExportView {

    private VideoTransitionAdapter adapter;
    private SeekBar durationSeekBar;
    private TextView playButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private View applyAllButton;
    private View noneButton;
    private int selectedPackagePosition;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_transition_layout;
    }

    @Override
    protected VideoTransitionPresenter onCreatePresenter(@NonNull ExportView view) {
        return new VideoTransitionPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoTransitionFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are looked up and listeners set before super.onViewCreated, so they are already in
        // place if the presenter calls back into this view during that call.
        durationSeekBar = view.findViewById(R.id.transition_duration_seekbar);
        playButton = view.findViewById(R.id.transition_play);
        currentTimeText = view.findViewById(R.id.transition_current_time);
        totalTimeText = view.findViewById(R.id.transition_total_time);
        applyAllButton = view.findViewById(R.id.transition_apply_all);
        noneButton = view.findViewById(R.id.transition_none);
        adapter = new VideoTransitionAdapter(mContext);
        adapter.setOnItemClickListener((a, v, position) -> {
            // The row is highlighted first, and then the presenter gets the transition's id
            // through isInvalidIndex; the position comes from the click, so it indexes the current
            // data.
            setSelectedItemPosition(position);
            mPresenter.isInvalidIndex(adapter.getData().get(position).getId());
        });
        RecyclerView list = view.findViewById(R.id.transition_list);
        list.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user reach the presenter; setProgress from the presenter also
                // fires this listener, but with fromUser false, so it does not loop back.
                if (fromUser) {
                    mPresenter.onProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.transition_none).setOnClickListener(v -> {
            // None uses -1, which clears the adapter highlight and selects noneButton; playback
            // then seeks to the start.
            setSelectedItemPosition(-1);
            mPresenter.onSeekToStart();
        });
        playButton.setOnClickListener(v -> mPresenter.startPlaybackIfPaused());
        // Apply calls the same presenter method, hasRestorableWorkspace, that Back calls.
        view.findViewById(R.id.transition_apply).setOnClickListener(v -> mPresenter.hasRestorableWorkspace());
        applyAllButton.setOnClickListener(v -> mPresenter.applyTransitionToAllClips());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean interceptBackPressed() {
        // Returning true keeps Back from leaving the screen directly; it goes through the same
        // presenter call as Apply.
        mPresenter.hasRestorableWorkspace();
        return true;
    }

    /**
     * Answer of the store's pro dialog: go on without a transition.
     */
    @Subscribe
    public void onEvent(RemoveProEvent event) {
        // Skipped while there is no presenter; the choice is cleared before runPendingTransition,
        // so getSelectedTransition returns null during that run.
        if (mPresenter != null) {
            setSelectedItemPosition(-1);
            mPresenter.onSeekToStart();
            mPresenter.runPendingTransition();
        }
    }

    // ---- ExportView ----

    @Override
    public MediaClipInfo getSelectedTransition() {
        return adapter.getSelectedItem();
    }

    @Override
    public void showSubscribeProDialog() {
        // A locked transition opens the store's transition page through a sticky launch event
        // rather than a dialog.
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(StoreTransitionDetailFragment.class, null, true, true));
    }

    @Override
    public void requestRender() {
        refresh();
    }

    @Override
    public void setStoreElements(List<StoreElement> list) {
        // The choice is taken before setNewData replaces the rows, and indexOf finds it again
        // through MediaClipInfo.equals: an item chosen at 2 that is now at 4 stays chosen at 4,
        // and an item that is gone gives -1, so None is selected.
        MediaClipInfo selected = adapter.getSelectedItem();
        List<MediaClipInfo> items = new ArrayList<>();
        for (StoreElement element : list) {
            // Other element kinds are skipped; the packs are flattened in list order into one row
            // list.
            if (element instanceof TransitionPackage) {
                items.addAll(((TransitionPackage) element).items);
            }
        }
        adapter.setNewData(items);
        setSelectedItemPosition(selected != null ? items.indexOf(selected) : -1);
    }

    @Override
    public void setTimelineEnabled(boolean enabled) {
        setInteractive(enabled);
    }

    @Override
    public void setCurrentPosition(long positionUs) {
        setTimestamp(positionUs);
    }

    @Override
    public void setPlayIcon(int resId) {
        playButton.setBackgroundResource(resId);
        // The icon goes on the play button and is also passed to the inherited setBackgroundRes.
        setBackgroundRes(resId);
    }

    @Override
    public void refreshPreview() {
        refresh();
    }

    @Override
    public void setProgress(int value) {
        durationSeekBar.setProgress(value);
    }

    @Override
    public void setSeekBarEnabled(boolean enabled) {
        durationSeekBar.setEnabled(enabled);
    }

    @Override
    public void setSeekBarMax(int max) {
        durationSeekBar.setMax(max);
    }

    @Override
    public void setSelectedPackagePosition(int position) {
        selectedPackagePosition = position;
    }

    /** Marks the transition at position as the chosen one, or None for -1. */
    @Override
    public void setSelectedItemPosition(int position) {
        adapter.setSelectedPosition(position);
        // noneButton is selected exactly when no transition is, so the two never show as chosen at
        // the same time.
        noneButton.setSelected(position < 0);
    }

    @Override
    public void setApplyToAllVisible(boolean visible) {
        applyAllButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getDefaultPackagePosition() {
        // Always answers the first package, 0.
        return 0;
    }

    @Override
    public void showErrorReport(boolean report, String message, int errorCode) {
        // Only the message is shown; the report flag and the error code have no use on this
        // screen.
        showMessage(message);
    }

    @Override
    public void seekTimelineTo(int clipIndex, long positionUs) {
        // Hands the clip index and the time in microseconds to the inherited updateItemTime.
        updateItemTime(clipIndex, positionUs);
    }

    @Override
    public void updateTimeline() {
        refresh();
    }

    @Override
    public void setCurrentTimeText(String text) {
        currentTimeText.setText(text);
    }

    @Override
    public void setTotalTimeText(String text) {
        totalTimeText.setText(text);
    }

    // The export members of ExportView have nothing to show on this screen.

    @Override
    public void showExportList(List<StoreElement> list) {
    }

    @Override
    public void setExportIndex(int checkedId) {
    }

    @Override
    public void setExportEnabled(boolean successful) {
    }

    @Override
    public void setExportLoading(boolean loading) {
    }

    @Override
    public void hideExportPanel() {
    }

    @Override
    public void setExportProgress(int progress) {
    }

    @Override
    public void showExportResult(boolean success, String path, int duration) {
    }

    @Override
    public void setExportFormat(int format) {
    }

    @Override
    public MediaClipInfo getExportConfig() {
        // The export config on this screen is the chosen transition, or null while None is
        // selected.
        return getSelectedTransition();
    }

    @Override
    public int getExportQuality() {
        // This screen offers no quality choice, so it answers 0.
        return 0;
    }
}
