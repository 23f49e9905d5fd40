package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.filter.model.EffectItem;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.mvp.presenter.VideoEffectPresenter;
import com.jalralin.mvp.view.StoreDownloadView;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Video effects over the whole project: holding an effect of the store's effect list (type 9)
 * starts it at the playhead and plays the video; releasing ends it there. Undo/Redo step through
 * the additions and removals, Reset goes back to the effects the screen opened with and Restore
 * undoes that, Delete removes the selected effect. Apply keeps the effects (a pro feature: the
 * subscribe screen opens instead while the membership is not bought); Cancel drops them.
 */
public class VideoEffectFragment extends VideoMvpFragment<StoreDownloadView, VideoEffectPresenter>
        implements StoreDownloadView {

    private final List<StoreElement> effects = new ArrayList<>();
    private NameListAdapter effectAdapter;
    private View undoButton;
    private View redoButton;
    private View revertButton;
    private View restoreButton;
    private View deleteButton;
    private boolean adding;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_effect_layout;
    }

    @Override
    protected VideoEffectPresenter onCreatePresenter(@NonNull StoreDownloadView view) {
        return new VideoEffectPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoEffectFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        undoButton = view.findViewById(R.id.effect_undo);
        redoButton = view.findViewById(R.id.effect_redo);
        revertButton = view.findViewById(R.id.effect_revert);
        restoreButton = view.findViewById(R.id.effect_restore);
        deleteButton = view.findViewById(R.id.effect_delete);
        effectAdapter = new NameListAdapter(position -> {
        });
        effectAdapter.setItemTouchListener(this::onEffectTouch);
        RecyclerView effectList = view.findViewById(R.id.effect_list);
        effectList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        effectList.setAdapter(effectAdapter);

        undoButton.setOnClickListener(v -> {
            mPresenter.restoreLastAddEffects();
            updateHistoryButtons();
        });
        redoButton.setOnClickListener(v -> mPresenter.redoEffect());
        revertButton.setOnClickListener(v -> mPresenter.revertEffect());
        restoreButton.setOnClickListener(v -> mPresenter.restoreEffect());
        deleteButton.setOnClickListener(v -> mPresenter.resetEffects());
        view.findViewById(R.id.effect_apply).setOnClickListener(v -> mPresenter.processApply());
        view.findViewById(R.id.effect_cancel).setOnClickListener(v -> cancel());
        super.onViewCreated(view, savedInstanceState);
        updateHistoryButtons();
    }

    @Override
    public boolean interceptBackPressed() {
        cancel();
        return true;
    }

    /** Goes back to the effects the screen opened with, then closes. */
    private void cancel() {
        finishAdding();
        if (revertButton.isEnabled()) {
            mPresenter.revertEffect();
        }
        mPresenter.closeEffectPanel();
    }

    private boolean onEffectTouch(int position, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                StoreElement element = effects.get(position);
                adding = true;
                effectAdapter.setSelected(position);
                mPresenter.startAddEffect(new EffectItem(element.getKey(), 0));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishAdding();
                return true;
            default:
                return true;
        }
    }

    private void finishAdding() {
        if (adding) {
            adding = false;
            mPresenter.finishAddEffect();
            updateHistoryButtons();
        }
    }

    private void updateHistoryButtons() {
        undoButton.setEnabled(mPresenter.canUndo());
        redoButton.setEnabled(mPresenter.canRedo());
    }

    // ---- StoreDownloadView ----

    @Override
    public void showStoreElements(List<StoreElement> list) {
        effects.clear();
        effects.addAll(list);
        List<String> names = new ArrayList<>();
        for (StoreElement element : list) {
            names.add(element.getName() != null ? element.getName() : element.getKey());
        }
        effectAdapter.setNames(names);
    }

    @Override
    public void showNetworkError() {
    }

    /**
     * The presenter's answer when effects are applied without the membership: the subscribe
     * screen, and the effect screen stays open.
     */
    @Override
    public void showEmptyState() {
        SubscribeProLauncher.show(mActivity, "pro_effect");
    }

    @Override
    public void hideStoreProgress() {
    }

    @Override
    public void setDownloadEnabled(boolean enabled) {
    }

    /** Whether an effect is there to delete: Delete takes off the framed one, so it needs one framed. */
    @Override
    public void setRefreshing(boolean refreshing) {
        deleteButton.setEnabled(refreshing && FilterHelper.getInstance(mContext).getSelectedClip() != null);
        updateHistoryButtons();
    }

    @Override
    public void setPaymentVisible(boolean vis) {
    }

    @Override
    public void showSelectedVideo(EffectClip effectClip) {
        refresh();
    }

    @Override
    public void setSeekPosition(int clipIndex, long positionUs) {
        updateItemTime(clipIndex, positionUs);
    }

    @Override
    public void onAddEffectFinished() {
        effectAdapter.setSelected(-1);
    }

    @Override
    public void setRestoreEnabled(boolean enabled) {
        restoreButton.setEnabled(enabled);
    }

    @Override
    public void setRevertEnabled(boolean enabled) {
        revertButton.setEnabled(enabled);
    }

    @Override
    public void clearSelection() {
        effectAdapter.setSelected(-1);
    }
}
