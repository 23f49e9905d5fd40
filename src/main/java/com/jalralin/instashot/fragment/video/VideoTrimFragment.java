/*
 * Acts as the TimelineView of VideoCutPresenter for one clip. Every seek bar maps 0 to 1000 onto a
 * 0 to 1 fraction. A handle drag goes to presenter.seekTo, and the fraction it accepts is stored
 * and snapped back onto the bar. The presenter drives the screen through the setters: playhead,
 * start, end and split fractions, time texts, mode and button state. Split points live in
 * splitPercents, and getSplitSegments turns them into ordered pieces. The seek bar listeners are
 * attached after super.onViewCreated, so bar moves made during it reach no listener.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.widget.SplitSegment;
import com.jalralin.mvp.presenter.VideoCutPresenter;
import com.jalralin.mvp.view.TimelineView;
import com.jalralin.utils.DlgUtils;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Trims a video clip, cuts a range out of its middle, or splits it: the clip index arrives as
 * "Key.Selected.Clip.Index". Three tabs pick the mode (0 trim, 1 cut, 2 split). In trim and cut
 * mode two handles (start and end seek bars, progress 0 to 1 over the clip) mark the range kept or
 * removed; in split mode one handle marks the split point. A third bar scrubs the preview. Apply
 * makes the change, Cancel and Back leave the clip as it was.
 */
public class VideoTrimFragment extends VideoMvpFragment<TimelineView, VideoCutPresenter>
        implements TimelineView {

    /**
     * All four bars share this maximum, giving a resolution of 0.001; progress 250 is the fraction
     * 0.25.
     */
    private static final int SEEK_MAX = 1000;

    /**
     * The array index equals the operation type: 0 trim, 1 cut, 2 split.
     */
    private final TextView[] tabs = new TextView[3];
    private SeekBar startSeekBar;
    private SeekBar endSeekBar;
    private SeekBar splitSeekBar;
    private SeekBar positionSeekBar;
    private TextView durationText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private View applyButton;
    private View resetButton;
    private TextView playButton;

    /**
     * getOperationType, getCutMode and getSelectedIndex all return this.
     */
    private int operationType;
    /**
     * Fraction of the playhead bar, also returned by getCurrentProgress and getScrollOffset.
     */
    private float progress;
    private float startProgress;
    /**
     * Start at the ends of the clip and the middle until the presenter or a drag sets them.
     */
    private float endProgress = 1f;
    private float splitProgress = 0.5f;
    private float indicatorProgress;
    /**
     * Final and handed out by reference from getSplitPercents and getSegmentPoints, so changes
     * made through those lists show up here.
     */
    private final List<Float> splitPercents = new ArrayList<>();

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_trim_layout;
    }

    @Override
    protected VideoCutPresenter onCreatePresenter(@NonNull TimelineView view) {
        return new VideoCutPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoTrimFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabs[0] = view.findViewById(R.id.trim_tab_trim);
        tabs[1] = view.findViewById(R.id.trim_tab_cut);
        tabs[2] = view.findViewById(R.id.trim_tab_split);
        startSeekBar = view.findViewById(R.id.trim_start_seekbar);
        endSeekBar = view.findViewById(R.id.trim_end_seekbar);
        splitSeekBar = view.findViewById(R.id.trim_split_seekbar);
        positionSeekBar = view.findViewById(R.id.trim_position_seekbar);
        durationText = view.findViewById(R.id.trim_duration_text);
        currentTimeText = view.findViewById(R.id.trim_current_time);
        totalTimeText = view.findViewById(R.id.trim_total_time);
        applyButton = view.findViewById(R.id.trim_apply);
        resetButton = view.findViewById(R.id.trim_reset);
        // One SEEK_MAX for every bar lets one conversion, value / SEEK_MAX, serve them all.
        startSeekBar.setMax(SEEK_MAX);
        endSeekBar.setMax(SEEK_MAX);
        splitSeekBar.setMax(SEEK_MAX);
        positionSeekBar.setMax(SEEK_MAX);
        // Tab clicks land in onClick's last branch, which matches the view against this array.
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        applyButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        view.findViewById(R.id.trim_cancel).setOnClickListener(this);
        playButton = view.findViewById(R.id.trim_play);
        playButton.setOnClickListener(this);
        // The presenter is created in super and sets the views up at once.
        super.onViewCreated(view, savedInstanceState);
        // The split bar is registered with start true, so it reaches seekTo and updateCutState as
        // a start handle.
        startSeekBar.setOnSeekBarChangeListener(new HandleListener(true));
        endSeekBar.setOnSeekBarChangeListener(new HandleListener(false));
        splitSeekBar.setOnSeekBarChangeListener(new HandleListener(true));
        positionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    // For example, value 437 gives 0.437 before it goes to setCutFraction.
                    progress = value / (float) SEEK_MAX;
                    mPresenter.setCutFraction(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mPresenter.startProgressSeeking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPresenter.stopSeeking();
            }
        });
    }

    /**
     * A handle: the presenter keeps the range at one second or more and answers the progress it
     * accepted, which the handle snaps to.
     */
    private class HandleListener implements SeekBar.OnSeekBarChangeListener {
        private final boolean start;

        /**
         * start picks which handle's fraction to store and is passed on to seekTo and
         * updateCutState.
         */
        HandleListener(boolean start) {
            this.start = start;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            // For example, a drag to 300 whose range the presenter limits to 0.28 stores 0.28 and
            // snaps the bar to 280. That setProgress comes back here with fromUser false and
            // returns early, so there is no loop.
            float accepted = mPresenter.seekTo(value / (double) SEEK_MAX, start, false);
            // Checked before start because the split bar also carries start true; without this its
            // value would overwrite startProgress.
            if (seekBar == splitSeekBar) {
                splitProgress = accepted;
            } else if (start) {
                startProgress = accepted;
            } else {
                endProgress = accepted;
            }
            int snapped = Math.round(accepted * SEEK_MAX);
            // The bar is moved only when the accepted value differs, so drags the presenter
            // accepts are not re-set.
            if (snapped != value) {
                seekBar.setProgress(snapped);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mPresenter.startSeeking();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mPresenter.updateCutState(start);
        }
    }

    /**
     * Apply closes only when hasRestorableWorkspace is true. Cancel clears the selection before
     * onCloseCut. A tab click updates the local mode first, then tells the presenter.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.trim_apply) {
            if (mPresenter.hasRestorableWorkspace()) {
                removeFragment(VideoTrimFragment.class);
            }
        } else if (id == R.id.trim_cancel) {
            cancelEditing();
            mPresenter.onCloseCut();
        } else if (id == R.id.trim_reset) {
            mPresenter.completeCut();
        } else if (id == R.id.trim_play) {
            mPresenter.togglePlay();
        } else {
            for (int i = 0; i < tabs.length; i++) {
                // Tapping the tab already selected changes nothing.
                if (v == tabs[i] && i != operationType) {
                    setOperationType(i);
                    mPresenter.setOperationType(i);
                }
            }
        }
    }

    /**
     * Whether Back is consumed is whatever onCloseCut answers.
     */
    @Override
    public boolean interceptBackPressed() {
        cancelEditing();
        return mPresenter.onCloseCut();
    }

    @Override
    public void cancelEditing() {
        mPresenter.clearSelection();
    }

    /** Play takes the stop look and reads Pause while the clip plays, as the editor's Play does. */
    @Override
    public void setBackgroundRes(int id) {
        // Any resource other than icon_video_stop labels the button Play.
        super.setBackgroundRes(id);
        playButton.setBackgroundResource(id);
        playButton.setText(id == R.drawable.icon_video_stop ? R.string.editor_pause : R.string.editor_play);
    }

    /**
     * The value is rounded, for example 0.2496 gives 250; SeekBar clamps anything outside 0 to
     * SEEK_MAX.
     */
    private void setSeekBarProgress(SeekBar seekBar, float value) {
        if (seekBar != null) {
            seekBar.setProgress(Math.round(value * SEEK_MAX));
        }
    }

    // ---- TimelineView ----

    @Override
    public void setViewActive(boolean active) {
        // Only the root view's enabled flag changes; View.setEnabled does not pass it to the
        // children.
        if (getView() != null) {
            getView().setEnabled(active);
        }
    }

    /**
     * Both error callbacks show the same dialog, built from message and errorCode.
     */
    @Override
    public void showErrorDialog(int requestCode, int errorCode, String message) {
        DlgUtils.postErrorDialogWithWrapper(mActivity, false, message, errorCode, getReportViewClickWrapper());
    }

    @Override
    public void showRestoreFailedDialog(int errorCode, String message) {
        DlgUtils.postErrorDialogWithWrapper(mActivity, false, message, errorCode, getReportViewClickWrapper());
    }

    @Override
    public void setMediaClip(MediaClip clip) {
        setClip(clip);
    }

    /**
     * A null clip is ignored; otherwise the label shows the total length of every clip from
     * MediaClipManager, not the given clip's. setMediaClip, setCurrentClip and updateClip all end
     * here.
     */
    @Override
    public void setClip(MediaClip clip) {
        if (clip != null) {
            setTotalDuration(MediaClipManager.getInstance(mContext).getTotalDuration());
        }
    }

    @Override
    public void setCurrentClip(MediaClip clip) {
        setClip(clip);
    }

    @Override
    public void updateClip(MediaClip clip) {
        setClip(clip);
    }

    @Override
    public void setPlaybackState(int state) {
    }

    @Override
    public void setPlaybackState(boolean playing, long position) {
    }

    @Override
    public void setCutSetting(int setting) {
    }

    /**
     * Only the tab at type is selected; a type outside 0 to 2 leaves none selected.
     */
    @Override
    public void selectOperationTab(int type) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null) {
                tabs[i].setSelected(i == type);
            }
        }
    }

    @Override
    public void setClipSpeed(float speed) {
    }

    /**
     * Split mode (2) shows the split bar instead of the two handles, and only trim (0) shows
     * Reset; for example, type 1 shows the handles and hides Reset and the split bar.
     */
    @Override
    public void setOperationType(int type) {
        operationType = type;
        selectOperationTab(type);
        ViewUtils.setVisible(startSeekBar, type != 2);
        ViewUtils.setVisible(endSeekBar, type != 2);
        ViewUtils.setVisible(splitSeekBar, type == 2);
        ViewUtils.setVisible(resetButton, type == 0);
    }

    @Override
    public int getOperationType() {
        return operationType;
    }

    @Override
    public int getCutMode() {
        return operationType;
    }

    @Override
    public void setEditEnabled(boolean enabled) {
        if (applyButton != null) {
            applyButton.setEnabled(enabled);
        }
    }

    @Override
    public void updateCutPosition(boolean isStart, long timeUs) {
        setCutTime(isStart, timeUs);
    }

    @Override
    public float getProgress() {
        return progress;
    }

    /**
     * Moving the bar from code reports fromUser false, so the playhead listener does not echo it
     * to setCutFraction.
     */
    @Override
    public void setProgress(float progress) {
        this.progress = progress;
        setSeekBarProgress(positionSeekBar, progress);
    }

    @Override
    public float getCurrentProgress() {
        return progress;
    }

    @Override
    public float getStartProgress() {
        return startProgress;
    }

    /**
     * Stores the fraction and moves the bar; the handle listener ignores this move because it is
     * not from the user.
     */
    @Override
    public void setStartProgress(float progress) {
        startProgress = progress;
        setSeekBarProgress(startSeekBar, progress);
    }

    @Override
    public void setEndProgress(float progress) {
        endProgress = progress;
        setSeekBarProgress(endSeekBar, progress);
    }

    @Override
    public void setStartFraction(float fraction) {
        setStartProgress(fraction);
    }

    @Override
    public void setEndFraction(float fraction) {
        setEndProgress(fraction);
    }

    @Override
    public void setPlayheadProgress(float progress) {
        setProgress(progress);
    }

    @Override
    public void setIndicatorProgress(float progress) {
        indicatorProgress = progress;
    }

    @Override
    public void setIndicatorVisible(boolean visible) {
    }

    @Override
    public void setRangeChanged(boolean changed) {
    }

    @Override
    public void setResetEnabled(boolean enabled) {
        if (resetButton != null) {
            resetButton.setEnabled(enabled);
        }
    }

    /**
     * The time of a handle, from the start of the clip.
     */
    @Override
    public void setCutTime(boolean isStart, long timeUs) {
    }

    /**
     * The length the clip will have.
     */
    @Override
    public void setTimelinePosition(long timeUs) {
    }

    @Override
    public void setTimelinePosition(long timeUs, boolean isDuration) {
        // Only calls marked isDuration change the duration label.
        if (isDuration && durationText != null) {
            durationText.setText(TimeFormatUtils.formatPreciseTime(timeUs));
        }
    }

    @Override
    public void setClipProgress(int index, long timeUs) {
    }

    @Override
    public void setTimeText(String text) {
        setCurrentTimeText(text);
    }

    @Override
    public void setCurrentTimeText(String text) {
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    @Override
    public void setDurationText(String text) {
        updateTotalDuration(text);
    }

    /**
     * durationUs is formatted with formatPreciseTime before it reaches the total time label.
     */
    @Override
    public void setTotalDuration(long durationUs) {
        updateTotalDuration(TimeFormatUtils.formatPreciseTime(durationUs));
    }

    /**
     * The null check covers calls made before onViewCreated has found the view.
     */
    @Override
    public void updateTotalDuration(String text) {
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    @Override
    public void setDuration(long duration) {
        setTotalDuration(duration);
    }

    @Override
    public void refreshLayout() {
    }

    @Override
    public void refreshClips() {
        refresh();
    }

    @Override
    public void setSelectedClipIndex(int index) {
    }

    @Override
    public void scrollToClip(int index) {
    }

    /**
     * The flag is not read; the split bar is only re-synced to the stored splitProgress.
     */
    @Override
    public void setSplitMode(boolean splitMode) {
        setSeekBarProgress(splitSeekBar, splitProgress);
    }

    @Override
    public void setHasSplits(boolean hasSplits) {
    }

    @Override
    public float getSplitProgress() {
        return splitProgress;
    }

    @Override
    public void setSplitProgress(float progress) {
        splitProgress = progress;
        setSeekBarProgress(splitSeekBar, progress);
    }

    @Override
    public List<Float> getSplitPercents() {
        return splitPercents;
    }

    @Override
    public void setSplitPercents(List<Float> percents) {
        // The list is copied, not kept; null leaves no split points.
        splitPercents.clear();
        if (percents != null) {
            splitPercents.addAll(percents);
        }
    }

    @Override
    public void resetSplits() {
        splitPercents.clear();
    }

    /**
     * The split point under the handle counts when no other point was set.
     */
    @Override
    public void prepareSplit() {
        // Points at 0 or 1 would split at an end of the clip, so they are not added; for example,
        // splitProgress 0.5 with no points gives [0.5].
        if (splitPercents.isEmpty() && splitProgress > 0f && splitProgress < 1f) {
            splitPercents.add(splitProgress);
        }
    }

    @Override
    public void finishSplit() {
        splitPercents.clear();
    }

    /**
     * The pieces between the split points, in order.
     */
    @Override
    public List<SplitSegment> getSplitSegments() {
        // Points are sorted on a copy; those not above the previous cut or not below 1 are
        // skipped, so duplicates and ends add nothing. For example, [0.7, 0.3, 0.3, 1.0] gives (0,
        // 0.3), (0.3, 0.7), (0.7, 1). No points give the single piece (0, 1).
        List<Float> points = new ArrayList<>(splitPercents);
        Collections.sort(points);
        List<SplitSegment> segments = new ArrayList<>();
        float start = 0f;
        for (float point : points) {
            if (point > start && point < 1f) {
                segments.add(new SplitSegment(start, point));
                start = point;
            }
        }
        segments.add(new SplitSegment(start, 1f));
        return segments;
    }

    @Override
    public List<Float> getSegmentPoints() {
        return splitPercents;
    }

    @Override
    public void setSegmentPoints(List<Float> points) {
        setSplitPercents(points);
    }

    @Override
    public int getSegmentCount() {
        // Equals the number of distinct points strictly inside 0 and 1, plus one.
        return getSplitSegments().size();
    }

    @Override
    public int getSelectedIndex() {
        return operationType;
    }

    @Override
    public float getScrollOffset() {
        return progress;
    }

    @Override
    public float getZoomLevel() {
        // The zoom level is fixed at 1.
        return 1f;
    }

    @Override
    public void setTimelineEnabled(boolean enabled) {
    }

    @Override
    public void setDragEnabled(boolean enabled) {
    }

    @Override
    public void setCursorIndex(int index) {
    }

    @Override
    public void setSelectedSegment(int index) {
    }

    @Override
    public void setCurrentIndex(int index) {
    }

    @Override
    public void setSeekTime(long us) {
    }

    @Override
    public void setSplitVisible(boolean visible) {
        // Shows or hides the split bar whatever the current operation type is.
        ViewUtils.setVisible(splitSeekBar, visible);
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void showProgressMarker(int index) {
    }

    @Override
    public void setSeekPosition(long positionUs, boolean seekCurrent) {
    }

    @Override
    public boolean isCutting() {
        // This screen always reports that it is not cutting.
        return false;
    }

    @Override
    public void setMinScale(float minScale) {
    }

    @Override
    public void setScale(float scale) {
    }
}
